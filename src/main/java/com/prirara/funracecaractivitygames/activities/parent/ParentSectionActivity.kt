package com.prirara.funracecaractivitygames.activities.parent

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.prirara.funracecaractivitygames.BuildConfig
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class ParentSectionActivity : BaseActivity() {

    /******************************    Variables & Constants    *****************************/
    var mRootManifest: Manifest? = null

    private var reviewInfo: ReviewInfo? = null
    val LOG_TAG = "InAppReviewTAG"

    /*******************************    Activity Overrides   ********************************/
    // Set the content view and initialize the UI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_section)

        firebaseAnalyticsInstance()

        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            false,
            firebaseAnalytics
        )

        // Apply the screen orientation
        setOrientation()
    }

    // Set screen orientation
    private fun setOrientation() {
        // The manifest is read on every orientation pass; a null manifest or a null appOrientation
        // falls through to portrait.
        mRootManifest = rootManifest(this@ParentSectionActivity)
        when (resources.configuration.orientation) {
            // Already in landscape: the layout can show at once, and requestedOrientation still
            // pins the screen to the manifest's value (portrait unless appOrientation is exactly
            // "Landscape").
            Configuration.ORIENTATION_LANDSCAPE -> {
                val mainHierarchyContainer =
                    findViewById<LinearLayout>(R.id.layout_parent_section_activity)
                requestedOrientation =
                    if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation == "Landscape") {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                mainHierarchyContainer.visibility = View.VISIBLE
            }
            else -> {
                val mainHierarchyContainer = findViewById<LinearLayout>(R.id.layout_parent_section_activity)
                mainHierarchyContainer.visibility = View.INVISIBLE
                // When the device is not in landscape, the container stays invisible if the app is
                // landscape-only, so the portrait layout is never shown while the rotation is
                // pending; onConfigurationChanged makes it visible again once the new orientation
                // arrives.
                requestedOrientation =
                    if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation == "Landscape") {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        mainHierarchyContainer.visibility = View.VISIBLE
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
            }
        }
    }

    // Handle orientation change, if required
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Handle orientation change, if required
        val mainHierarchyContainer = findViewById<LinearLayout>(R.id.layout_parent_section_activity)
        // The container is always made visible here, whatever the new orientation, which undoes
        // the INVISIBLE set in setOrientation after a forced rotation.
        mainHierarchyContainer.visibility = View.VISIBLE
    }

    // Init parent section activity layout
    private fun init() {
        // Back button
        val backIV = findViewById<ImageView>(R.id.backIv)
        backIV.setImageFromFile("${fileDirectoryPath()}Assets/back_btn.png")

        backIV.setOnClickListener {
            // Trigger music on selection
            MusicUtility(this@ParentSectionActivity).onSelection()

            onBackPressed()
        }

        // Components' background init
        // Background
        val bgLayout = findViewById<LinearLayout>(R.id.layout_bg)
        // Every background comes from an image file on disk; the findViewById results are
        // null-checked, so layouts missing a view are skipped.
        bgLayout?.setBackgroundFromFile("background_bg.png", true)

        // Login button background
        val loginBtn = findViewById<Button>(R.id.btnLogin)
        loginBtn?.setBackgroundFromFile("btn_1.png", true)

        // Rate us button background
        val rateUsBtn = findViewById<Button>(R.id.btnRateUs)
        rateUsBtn?.setBackgroundFromFile("btn_1.png", true)

        // Share button background
        val shareAppBtn = findViewById<Button>(R.id.btnShare)
        shareAppBtn?.setBackgroundFromFile("btn_1.png", true)

        // Feedback button background
        val feedbackBtn = findViewById<Button>(R.id.btnFeedback)
        feedbackBtn?.setBackgroundFromFile("btn_1.png", true)

        // View All button background
        val viewAllBtn = findViewById<Button>(R.id.btnViewAll)
        viewAllBtn?.setBackgroundFromFile("btn_1.png", true)

        // Follow Us button background
        val followUsBtn = findViewById<Button>(R.id.btnFollowUs)
        followUsBtn?.setBackgroundFromFile("btn_1.png", true)

        // Privacy Policy button background
        val privacyBtn = findViewById<Button>(R.id.btnPrivacy)
        privacyBtn?.setBackgroundFromFile("btn_1.png", true)

        val typeFace = Styles().fontStyle("Raleway-Bold.ttf", this@ParentSectionActivity)
        // If the font cannot be loaded, the views keep their default typeface.
        typeFace?.let {
            // Header Title Text
            val headerTitleTV = findViewById<TextView>(R.id.tvHeaderTitle)
            headerTitleTV?.typeface = it
            loginBtn?.typeface = it
            rateUsBtn?.typeface = it
            shareAppBtn?.typeface = it
            feedbackBtn?.typeface = it
            viewAllBtn?.typeface = it
            followUsBtn?.typeface = it
            privacyBtn?.typeface = it
        }

        // Either flag hides View All and turns the login button into a website or app-listing
        // link; otherwise the button opens login. init runs from onResume, so a purchase made
        // elsewhere shows up on return.
        if (SharedPrefManager.getInstance(this@ParentSectionActivity).getBooleanByKey(
                "is_paid_app"
            ) || isItemPurchased()
        ) {
            viewAllBtn?.visibility = View.GONE

            loginBtn?.let {
                // Dynamically set the text
                if (Constants.isSamsungStoreApp(this@ParentSectionActivity)) {
                    it.text = getString(R.string.visit_website)

                    // Add a click listener for Samsung Store
                    // Open website
                    it.setOnClickListener {
                        visitWebsite()
                    }
                } else {
                    it.text = getString(R.string.view_all_apps)

                    // Open the listing of all apps
                    it.setOnClickListener {
                        viewAll()
                    }
                }
            }
        } else {
            loginBtn?.let {
                it.text = getString(R.string.login)

                // Login button click action
                it.setOnClickListener {
                    // Login
                    login()
                }
            }
        }

        // Set correct spaces for View All and Follow Us
        // Buttons based on their visibility
        checkViewAllFollowUsButtonsSpacing()

        // Get in-app {Review} status value from Shared Preferences
        val isInAppReviewed = SharedPrefManager.getInstance(this@ParentSectionActivity).getBooleanByKey(
            "is_in_app_reviewed"
        )

        // Once "is_in_app_reviewed" is true the button is disabled, dimmed to half alpha and
        // relabelled, so the click listener set below cannot fire.
        rateUsBtn?.let { it ->
            // Enable Rate us button if the user has not reviewed in-app before.
            // Otherwise, disable Rate us button
            it.isEnabled = !isInAppReviewed

            // Set the Rate us button as per the {Review} status
            it.alpha = if (it.isEnabled) 1.0F else 0.5F

            //Update the text on Rate us button accordingly
            it.text = getString(
                if (isInAppReviewed) R.string.rated
                else R.string.rate_us
            )

            // Rate us button click action
            it.setOnClickListener {
                // Rate us
                rateUs()
            }
        }

        // Share button click action
        shareAppBtn?.let {
            it.setOnClickListener {
                share()
            }
        }

        // Feedback button click action
        feedbackBtn?.let {
            it.setOnClickListener {
                feedback()
            }
        }

        // View All button click action
        viewAllBtn?.let {
            it.setOnClickListener {
                viewAll()
            }
        }

        // Follow Us button click action
        followUsBtn?.let {
            it.setOnClickListener {
                followUs()
            }
        }

        // Private Policy button click action
        privacyBtn?.let {
            it.setOnClickListener {
                privacyPolicy()
            }
        }
    }

    // Function to set spaces for Spaces lying between View All
    // And Follow Us Buttons based on the visibility of View All button
    private fun checkViewAllFollowUsButtonsSpacing() {
        val viewAllBtn = findViewById<Button>(R.id.btnViewAll)
        // Exactly one of the two spaces is shown: with View All gone, the Follow Us space takes
        // over so the remaining buttons stay evenly spaced.
        if (viewAllBtn != null && viewAllBtn.visibility == View.GONE) {
            val spaceViewAll = findViewById<Space>(R.id.spaceViewAll)
            spaceViewAll?.visibility = View.GONE

            val spaceFollowUs = findViewById<Space>(R.id.spaceFollowUs)
            spaceFollowUs?.visibility = View.VISIBLE
        } else {
            val spaceViewAll = findViewById<Space>(R.id.spaceViewAll)
            spaceViewAll?.visibility = View.VISIBLE

            val spaceFollowUs = findViewById<Space>(R.id.spaceFollowUs)
            spaceFollowUs?.visibility = View.GONE
        }
    }

    // Function to access Login & Registration activity
    private fun login() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Open login screen
        LoginActivity.navigateToMe(this@ParentSectionActivity, LoginActivity.LoginType.LOGIN.ordinal)
    }

    // Function to take users to PlayStore to
    // Review/Rate the app if we support old devices
    // OR Request in-app review if the API level is higher then 20
    private fun rateUs() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Below API 21 (LOLLIPOP) the store page is opened directly instead of the in-app review
        // flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Review/Rate this app from PlayStore
            openAppInStore()
        } else {
            // New Rating through In-App-Review {SDK 21 or above}
            showInAppReview()
        }
    }

    // Function to open this app's page in the store
    private fun openAppInStore() {
        // Review this app
        // open your app on Google Play store using the Google Play Store app if installed, otherwise it should be opened in a browser
        try {
            // The market URL needs a store app to handle it; if none exists,
            // ActivityNotFoundException falls back to the web URL. The second startActivity is not
            // guarded.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_market_url, packageName))))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_store_url, packageName))))
        }
    }

    // Function to show in-app review dialog.
    private fun showInAppReview() {
        val manager = ReviewManagerFactory.create(this@ParentSectionActivity)
        // A completed but unsuccessful request does nothing here; only the failure listener falls
        // back to the store page.
        manager.requestReviewFlow()
            .addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // Launch the in-app review flow
                    reviewInfo = request.result
                    // launchReviewFlow gives no sign of whether the dialog was shown or a review
                    // was written, so nothing is stored or updated after it.
                    reviewInfo?.let { info ->
                        manager.launchReviewFlow(this@ParentSectionActivity, info)
                    }
                }
            }
            .addOnFailureListener { e ->
                val msg = "In-app review request failed, reason: $e"
                // Failures open the store page by default, because shouldOpenAppStore defaults to
                // true.
                failureActionForInAppReview(msg)
            }
    }

    // Need to open app store if any failure
    // Occurs in in-app review process
    // {Important} for older devices and for
    // apps available in other stores.
    private fun failureActionForInAppReview(message: String, shouldOpenAppStore: Boolean = true) {
        Log.d(LOG_TAG, message)
        if (shouldOpenAppStore) {
            openAppInStore()
        }
    }

    // Function to share this app link
    // To launch an android built-in share intent chooser
    private fun share() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Set this app package inside the string template
        val appURL = getString(R.string.google_play_store_url, packageName)

        // Share the utility to share this app
        val appUtility = AppUtility()
        appUtility.shareUtility(this@ParentSectionActivity, appURL)
    }

    // Function to feedback or report issues via email
    private fun feedback() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Show Alert Dialog
        val message = getString(R.string.issues_and_feedback_message)
        val title = getString(R.string.issues_and_feedback_title)
        // The positive-button callback cancels the dialog before the email is composed.
        showYesNoAlertDialog(title, message, {
            it.cancel()
            // Takeout Email components and compose Email
            email()
        })
    }

    // Function to create and send actual email via Email app
    private fun email() {
        val appName = getString(R.string.app_name)
        val appInfo = "$appName ($packageName)"

        // Device manufacturer
        val manufacturer = Build.MANUFACTURER.replaceFirstChar(Char::uppercaseChar)
        // Device model
        val deviceModel = Build.MODEL
        // Device Android version
        val androidVersion = Build.VERSION.RELEASE
        // Device API Level
        val apiLevel = Build.VERSION.SDK_INT
        // For example: "Samsung – SM-T500 (Android 11, API Level 30)".
        val deviceInfo = "$manufacturer – $deviceModel (Android $androidVersion, API Level $apiLevel)"

        val recipientEmails = arrayOf(getString(R.string.support_email))

        // The subject is automatically prefilled
        val subject = "Issue/Feedback – $appInfo"

        // Body, users can append a description of what they need help with, by typing below the prefilled message
        val versionName = BuildConfig.VERSION_NAME
        val versionCode = BuildConfig.VERSION_CODE
        // The message is automatically prefilled
        val emailMessage =
            getString(R.string.feedback_email_template, appInfo, "$versionName ($versionCode)", deviceInfo)

        // Compose an email
        AppUtility.composeEmail(this@ParentSectionActivity, recipientEmails, subject, emailMessage)
    }

    // Function to open the website page listing all Android apps
    private fun viewAll() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Open the WebView Activity
        val backTitle = getString(R.string.back)
        val webURL = "https://www.kidsgames.example/apps-bundles/apps-listing-android.html"
        WebViewActivity.navigateToMe(this@ParentSectionActivity, webURL, backTitle)
    }

    // Function to open the official website
    @SuppressLint("QueryPermissionsNeeded")
    private fun visitWebsite() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        val uri = Uri.parse("https://www.kidsgames.example/")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    // Function to Open Privacy Policy page
    private fun privacyPolicy() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Open the WebView Activity
        val backTitle = getString(R.string.back)
        val webURL = "https://www.kidsgames.example/privacy-policy-2/"
        WebViewActivity.navigateToMe(
            this@ParentSectionActivity, webURL, backTitle
        )
    }

    // Function to Open Follow Us page
    // To access social media links
    private fun followUs() {
        // Trigger music on selection
        MusicUtility(this@ParentSectionActivity).onSelection()

        // Open the WebView Activity
        val backTitle = getString(R.string.back)
        val webURL = "https://www.kidsgames.example/follow-us"
        WebViewActivity.navigateToMe(this@ParentSectionActivity, webURL, backTitle)
    }

    /***************************     Activity Lifecycle Overrides    **************************/
    // Hide the system UI and init the components
    override fun onResume() {
        // init is called on every resume, not in onCreate, so labels, listeners and the rate state
        // are rebuilt each time the screen returns to the front.
        super.onResume()

        // Hide the system UI
        hideSystemUI()

        // Init the Components on the Parent section page
        init()
    }

    // Overriding onBackPressed
    override fun onBackPressed() {
        // Remove the last item from the Firebase Screen Hierarchy, whichever back was used
        FirebaseAnalyticsTracking.removeLastItem()

        // finish() after super.onBackPressed() makes sure this activity is closed even when the
        // default handling did not finish it.
        super.onBackPressed()

        // Close the current activity
        finish()
    }
}
