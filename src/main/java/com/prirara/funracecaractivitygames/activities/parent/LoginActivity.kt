/*
 * Shows either a login form or a registration form, picked by an integer extra that navigateToMe
 * puts on the intent. onCreate sets the layout, tracks the screen, locks the orientation from the
 * root manifest, and then calls init, which wires the listeners and reveals the register-only
 * views when needed. A button tap first runs isValid, which copies the trimmed field text into
 * mEmail, mPass, mFirstName and mLastName. loginRequest or registerRequest then reads those
 * fields, so validation must come first. Replies arrive in onSuccess keyed by the endpoint string
 * given to callService, and back navigation is refused in register mode.
 */
package com.prirara.funracecaractivitygames.activities.parent

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.Membership.AlmostDoneActivity
import com.prirara.funracecaractivitygames.helper.ErrorTextWatcher
import com.prirara.funracecaractivitygames.helper.Validator
import com.prirara.funracecaractivitygames.models.LoginModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    companion object {
        private const val ARG_TYPE = "arg_type"

        /**
         * type should be a LoginType ordinal, 0 for LOGIN and 1 for REGISTER, because init casts
         * the extra straight to Int and compares it with those ordinals.
         */
        fun navigateToMe(context: Context, type: Int) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(ARG_TYPE, type)
            context.startActivity(intent)
        }
    }

    // Set by setOrientation from rootManifest; only its appOrientation is read here.
    var mRootManifest: Manifest? = null
    // Holds a LoginType ordinal and stays 0, meaning LOGIN, until init reads the intent extra.
    var type: Int = 0
    // These four hold the trimmed input stored by isValid, and the request builders read them
    // instead of the views.
    var mEmail : String = ""
    var mPass : String = ""
    var mFirstName : String = ""
    var mLastName : String = ""

    // Only the ordinals are used, so reordering the constants would swap the meaning of every type
    // extra already sent.
    enum class LoginType () {
        LOGIN,
        REGISTER
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        setOrientation()
        init()
    }
    private fun setOrientation() {

        mRootManifest =  rootManifest(this)
        val newOrientation = resources.configuration.orientation
        // The match is case-sensitive, so a value such as "landscape" fails both checks and the
        // screen is locked to portrait.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE && mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals("Landscape", ignoreCase = false)) {
            this.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
            findViewById<LinearLayout>(R.id.layout_login_activity).visibility = View.VISIBLE
        } else {
            // Stays hidden until the rotation to landscape triggers onConfigurationChanged
            findViewById<LinearLayout>(R.id.layout_login_activity).visibility = View.INVISIBLE
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals("Landscape", ignoreCase = false)) {
                this.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
            } else {
                findViewById<LinearLayout>(R.id.layout_login_activity).visibility = View.VISIBLE
                this.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            }

        }
    }
    // When this runs, it reveals the layout that setOrientation left invisible while it waited for
    // the rotation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<LinearLayout>(R.id.layout_login_activity).visibility = View.VISIBLE
    }
    private fun init() {
        AppUtility.setUpTouchUI(findViewById<LinearLayout>(R.id.layout_login_activity), this)

        // The extra is required, because a missing value gives null and the non-null cast then
        // fails before any view is set up.
        type = intent.extras?.get(ARG_TYPE) as Int

        // This needs type to be set already, which is why it follows the extra read.
        setLayoutAccordingToType()

        // Only email and password get error watchers; the name fields rely on isValid alone.
        etEmail.addTextChangedListener(ErrorTextWatcher(this@LoginActivity, findViewById(R.id.tvEmailErrorView)))
        etPassword.addTextChangedListener(ErrorTextWatcher(this@LoginActivity, findViewById(R.id.tvPasswordErrorView)))

        // Clicks and focus changes on both inputs report interaction to App.
        etEmail.setOnClickListener {
            (application as App).onUserInteracted()
        }
        etPassword.setOnClickListener {
            (application as App).onUserInteracted()
        }
        etEmail.setOnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }
        etPassword.setOnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }
        // The selection sound plays before going back, and onBackPressed then decides whether
        // leaving is allowed.
        backIv.setOnClickListener {
            MusicUtility(this@LoginActivity).onSelection()
            onBackPressed()
        }
        // isValid both checks the input and stores it, so the request always uses the current
        // text.
        btnLogin.setOnClickListener {
            if (isValid()) {
                loginRequest()
            }
        }

        btnRegister.setOnClickListener {
            if (isValid()) {
                registerRequest()
            }
        }

        // Turns the forgot-password string into a tappable link that opens the reset page outside
        // the app.
        AppUtility.createHyperLink(this, this@LoginActivity.getString(R.string.forgot_your_password), findViewById(R.id.tvForgotPassword)) {
            AppUtility.openIntent(this@LoginActivity, "https://app.example-host.example/user/forgotpassword")
        }
    }

    private fun setLayoutAccordingToType() {
        // Only register mode changes views here; login mode keeps the layout's defaults. It hides
        // the back arrow and login button and shows the register title, the name fields and the
        // register button.
        if(type == LoginType.REGISTER.ordinal) {
            findViewById<ImageView>(R.id.backIv).visibility = View.GONE
            findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_register_fields).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_registerBtn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_login).visibility = View.GONE
            rl_loginBtn.visibility = View.GONE
        }
    }

    // The checks stop at the first failure in this order: first name, last name, empty email,
    // badly formed email, empty password. For example, a registration with an empty first name and
    // a bad email shows only the first-name error.
    private fun isValid(): Boolean {
        mEmail = etEmail.text.toString().trim()
        mPass = etPassword.text.toString().trim()
        mFirstName = etFirstName.text.toString().trim()
        mLastName = etLastName.text.toString().trim()

        // Name fields are read in both modes but are checked only when registering.
        if (type == LoginType.REGISTER.ordinal) {
            if (mFirstName.isEmpty()) {
                Validator.showError(etEmail,
                        getString(R.string.error_first_name),
                        findViewById(R.id.tvFirstNameErrorView))
                return false
            } else if (mLastName.isEmpty()) {
                Validator.showError(etEmail,
                        getString(R.string.error_last_name),
                        findViewById(R.id.tvLastNameErrorView))
                return false
            }
        }
        if (mEmail.isEmpty()) {
            Validator.showError(etEmail,
                    getString(R.string.error_email_required),
                    findViewById(R.id.tvEmailErrorView))
            return false
        } else if (!Validator.isEmailValid(mEmail)) {
            Validator.showError(etEmail,
                    getString(R.string.error_email_invalid),
                    findViewById(R.id.tvEmailErrorView))
            return false
        } else if (mPass.isEmpty()) {
            Validator.showError(etPassword,
                    getString(R.string.error_pass_required),
                    findViewById(R.id.tvPasswordErrorView))
            return false
        }
        return true
    }

    private fun loginRequest() {

        // The endpoint string passed to callService below is also the key that onSuccess matches.
        val loginCall = ApiClient.getApiClient().loginUser(
            mEmail,
            mPass,
            "android",
            "com.example.mathaddition"
        )
        // The loader text is passed to the caller alongside the call; registerRequest does the
        // same with its own text.
        getApiCaller(this@LoginActivity, getString(R.string.loader_login))
            .callService(loginCall, "Account/AppUserLogin")
    }

    private fun registerRequest() {
        val registerCall = ApiClient.getApiClient().registerUser(
            mFirstName,
            mLastName,
            "gender",
            mEmail,
            mPass,
            "android",
            "com.example.mathaddition"
        )
        getApiCaller(this@LoginActivity, getString(R.string.loader_register))
            .callService(registerCall, "Account/RegisterUser")
    }

    override fun onSuccess(body: String?, endPoint: String?) {
        // Endpoints other than these two are ignored.
        when (endPoint) {
            "Account/RegisterUser" -> {
                // A successful registration opens AlmostDoneActivity without reading the body.
                startActivity(Intent(this, AlmostDoneActivity::class.java))
            }
            "Account/AppUserLogin" -> {
                setLogin(body)
            }
        }

    }

    private fun setLogin(body: String?) {
        // Gson returns null for a null body, and the let block then skips everything. The checks
        // run in order: success, verified, paid, then user id above 0. For example, isSuccess
        // true, verified, paid and applicationUserId 0 matches no branch, so no dialog appears.
        val response = Gson().fromJson(body, LoginModel::class.java)
        response?.let {
            if (it.isSuccess == true) {
                if (!it.isVerified!!) {
                    showSimpleAlertDialog(getString(R.string.error), getString(R.string.email_not_verified), null)
                } else if (!it.isPaid!!) {
                    showSimpleAlertDialog(getString(R.string.error), getString(R.string.account_not_paid), null)
                } else if (it.isPaid!! && it.applicationUserId!! > 0) {
                    // Both flags are saved before the dialog appears, so they persist even if the
                    // dialog is never tapped.
                    SharedPrefManager.getInstance(this@LoginActivity).setBooleanForKey("is_logged_in",true)
                    SharedPrefManager.getInstance(this@LoginActivity).setBooleanForKey("is_item_purchased", true)
                    // Inside this lambda, it is the lambda's own parameter, which shadows the
                    // response; it is cancelled before the main screen opens.
                    showSimpleAlertDialog(getString(R.string.success), getString(R.string.login_successful)) {
                        it.cancel()
                        openMainActivity(true)
                    }
                }
            } else {
                // A failed response with a null or empty error gives the user no feedback.
                if (it.error != null && it.error!!.isNotEmpty()) {
                    showSimpleAlertDialog(getString(R.string.error), it.error!!, null)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // System UI is hidden again on every resume, not only the first one.
        hideSystemUI()
    }

    // Back navigation is only allowed in login mode
    override fun onBackPressed() {
        // In register mode the whole body is skipped, so the press does nothing. In login mode,
        // the last tracking item is removed before the activity closes.
        if(type == LoginType.LOGIN.ordinal) {
            FirebaseAnalyticsTracking.removeLastItem()
            super.onBackPressed()
            finish()
        }
    }

}
