/*
 * Base screen class that the app's activities extend. It keeps the window full-screen and
 * immersive, reapplies font scaling, starts and stops background music, and decides from stored
 * preferences and a downloaded ad-frequency config whether banner and interstitial ads appear.
 * Network calls made through getApiCaller report back to this class, which picks the handler by
 * endpoint tag. Ad config and the app-ad list are saved to SharedPrefManager, and showAds and
 * getAppAdItem read them back later. Purchase state comes from a BillingUtility created in
 * attachBaseContext and cancelled in onDestroy. Membership, parent-section and ad links open only
 * after a ParentalLockDialog succeeds. Companion functions read JSON content files from the assets
 * directory into models.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.Membership.MembershipActivity
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.InterstitialAdHelper
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchModel
import com.prirara.funracecaractivitygames.models.AdsFrequencyModel
import com.prirara.funracecaractivitygames.models.AppAd
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.ParentModel
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizQuestionModel
import com.prirara.funracecaractivitygames.models.ScreenModel
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.models.VideoModuleCategory
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.network.CallApi
import com.prirara.funracecaractivitygames.network.IResponse
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.BillingUtility
import com.prirara.funracecaractivitygames.utility.GoogleAnalyticsTrackers
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import java.lang.reflect.Type

open class BaseActivity : AppCompatActivity(), IDialogSingle, IResponse, IAdClickListener {

    /**
     * Replaced on every getApiCaller call, so only the most recently created CallApi is kept here.
     */
    private var apiCaller: CallApi? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var tracker: Tracker
    /**
     * Listener told about a finished purchase by afterProductPurchased; while it is null, the
     * purchase flag is still saved but stopInterstitialAd is left unchanged.
     */
    var itemPurchased: IItemPurchased? = null
    /**
     * Created in attachBaseContext, which runs before onCreate, so it is already set when any
     * lifecycle method or purchase check reads it.
     */
    lateinit var billingUtility: BillingUtility
    /**
     * Stays null until interstitialAds runs; checkInterstitialAds and checkForInterstitialAd both
     * tolerate the null.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Blocks checkInterstitialAds from showing an ad. checkForAds, checkForInterstitialAd and
     * afterProductPurchased set it to true, and nothing in this class sets it back to false.
     */
    var stopInterstitialAd = false
    /**
     * Holds the icon file name last chosen by setMuteUnMuteImage.
     */
    private var muteUnmute: String? = ""
    /**
     * Filled by setAppAds with only the ads whose bundleId differs from this app's packageName.
     */
    var mAppAds = arrayListOf<AppAd>()

    /**
     * Every screen's full-screen setup, run on each ordinary launch. requestWindowFeature must
     * come before super.onCreate and any content is set, or the window rejects it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("TLA_LOG", "onCreate() called")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFullScreenUI()
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a fresh CallApi bound to this activity as its IResponse, so every result comes back
     * to onSuccess, onError or onFailed here, keyed by the tag that was passed to callService. The
     * default loading text is read from resources at call time.
     */
    fun getApiCaller(
        context: Context,
        loadingMessage: String = getString(R.string.please_wait)
    ): CallApi {
        apiCaller = CallApi(context, this)
        apiCaller?.setLoadingMessage(loadingMessage)
        return apiCaller!!
    }

    /**
     * Does nothing when the URL is null or empty, or when MusicUtility says music is not allowed.
     * onPause stops the service, so music started here lasts only until this screen pauses.
     */
    fun setBackgroundMusic(backgroundSoundUrl: String?) {
        if (backgroundSoundUrl != null && backgroundSoundUrl.isNotEmpty()) {
            if (MusicUtility(this).isMusicAllowed) {
                BackgroundSoundService.startMe(
                    this,
                    backgroundSoundUrl
                )
            }
        }
    }

    /**
     * Reapplies the immersive flags each time focus changes in either direction, for example after
     * a dialog closes, so the bars hide again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUI()
    }

    /**
     * Android calls this only for configuration changes that the activity declares it handles
     * itself; all other changes recreate the activity and run onCreate instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("TLA_LOG", "onConfigurationChanged() called")
        super.onConfigurationChanged(newConfig)
        setFontScale(newConfig)
        hideSystemUI()
    }

    /**
     * Passes a copy to adjustFontScale, so whatever it does to its argument does not reach the
     * caller's object, which in onResume and onPause is resources.configuration itself.
     */
    private fun setFontScale(newConfig: Configuration) {
        Log.d("TLA_LOG", "setFontScale() called")
        val config = Configuration(newConfig)
        AppUtility.adjustFontScale(this, config)
        Log.d("TLA_LOG", "Scaled density: ${resources.displayMetrics.scaledDensity}")
    }

    private fun setFullScreenUI() {
        //Hiding SupportActionBar.
        supportActionBar?.hide()
        hideStatusBar()
        //Hiding the navigation bar for Android API 19 and higher.
        hideSystemUI()
    }


    /**
     * Passing FLAG_FULLSCREEN as both the value and the mask turns on only that flag and leaves
     * the other window flags as they are.
     */
    private fun hideStatusBar() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * The LAYOUT_* flags lay out the content as if the bars were already gone, so it does not jump
     * when they hide. HIDE_NAVIGATION and FULLSCREEN hide the bars, and IMMERSIVE_STICKY lets a
     * swipe show them briefly before they hide again. Below KitKat nothing is changed. This is
     * called from onCreate, on focus change, on configuration change, in onResume and before
     * finishing from the exit dialog.
     */
    fun hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Must run before anything reads firebaseAnalytics; reading the lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    fun firebaseAnalyticsInstance() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Stores the app tracker in the tracker field as well as returning it; the !! throws if
     * getTracker gives null.
     */
    fun getGoogleAnalyticsTracker(): Tracker {
        tracker = GoogleAnalyticsTrackers.getInstance(this)
            .getTracker(GoogleAnalyticsTrackers.TrackerName.APP_TRACKER)!!
        return tracker
    }

    /**
     * The screen name is set on the tracker itself, so it also applies to later hits sent through
     * it. Campaign parameters come from the stored referrer_url preference.
     */
    fun sendReferrerData(tracker: Tracker, screenName: String) {
        tracker.setScreenName(screenName)
        val referrerUrl =
            SharedPrefManager.getInstance(this).getStringByKey("referrer_url")
        tracker.send(
            HitBuilders.ScreenViewBuilder()
                .setCampaignParamsFromUrl(referrerUrl)
                .build()
        )
    }

    /**
     * Runs before onCreate. It turns Crashlytics collection on for every screen and wires the
     * billing callback to afterProductPurchased, so purchases recorded by BillingUtility update
     * the stored flag on whichever screen is attached.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
        billingUtility = BillingUtility(this) {
            afterProductPurchased()
        }
    }

    /**
     * Ends with a slash so callers can append a file name directly; if filesDir is /x/files, this
     * returns /x/files/.
     */
    fun fileDirectoryPath(): String {
        return "${filesDir.absolutePath}/"
    }

    fun setOnIItemPurchased(itemPurchased: IItemPurchased) {
        this.itemPurchased = itemPurchased
    }

    /**
     * When the is_background_music preference is true, the unmute icon is shown, otherwise the
     * mute icon. A name missing from the manifest falls back to a fixed file name, and the image
     * is loaded from the Assets folder under AssetsHelper's directory.
     */
    fun setMuteUnMuteImage(muteUnMuteImageView: ImageView, muteUnMuteObject: Manifest) {
        if (SharedPrefManager.getInstance(this).getBooleanByKey("is_background_music")) {
            muteUnmute =
                muteUnMuteObject.globalUnmuteIcon ?: "global-unmute-icon.png"
            GlideApp.with(this)
                .load("${AssetsHelper(this).fileDirectoryPath()}Assets/$muteUnmute")
                .into(muteUnMuteImageView)
        } else {
            muteUnmute = muteUnMuteObject.globalMuteIcon ?: "global-mute-icon.png"
            GlideApp.with(this)
                .load("${AssetsHelper(this).fileDirectoryPath()}Assets/$muteUnmute")
                .into(muteUnMuteImageView)
        }
    }

    /**
     * Releases the billing connection that attachBaseContext set up for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingUtility.cancel()
    }

    /**
     * Uses the narrower landscape_10 margin while ads or lock screens apply, and landscape_20
     * otherwise. Any exception, such as a layout without list_horizontal, is printed and
     * swallowed, so the list keeps its current margins.
     */
    fun setCategoryListMargin(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0
    ) {
        try {
            val layoutMargin: Int = if (isToShowLockScreenNdAdds()) {
                R.dimen.landscape_10
            } else {
                R.dimen.landscape_20
            }
            LandscapeHelper(this).setViewMargin(
                findViewById<RecyclerView>(R.id.list_horizontal),
                left,
                top,
                right,
                layoutMargin
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the ad that checkForAds prepared, but only if it exists, has finished loading and has
     * not been stopped; otherwise the call does nothing.
     */
    fun checkInterstitialAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded && !stopInterstitialAd) {
                mInterstitialAd!!.show()
            }
        }
    }

    /**
     * Each call makes a new interstitial through InterstitialAdHelper, on the application context,
     * which starts loading it. The listener is cleared when no interstitial id is configured.
     */
    private fun interstitialAds() {
        mInterstitialAd = InterstitialAdHelper.getInstance(applicationContext)
        if (Constants.isInterstitialIdAvailabe()) {
            mInterstitialAd?.adListener = object : AdListener() {}
        } else mInterstitialAd?.adListener = null
    }

    /**
     * True when nothing is purchased, or when the free_installer flag is set and the user is not
     * logged in. For example, purchased plus free installer plus logged out gives true, while
     * purchased without the free-installer flag gives false.
     */
    fun isToShowLockScreenNdAdds(): Boolean {
        return !SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")
                || (SharedPrefManager.getInstance(this)
            .getBooleanByKey("is_free_installer_app") && !SharedPrefManager.getInstance(
            this
        ).getBooleanByKey("is_logged_in"))
    }

    fun isItemPurchased(): Boolean {
        return SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")
    }

    /**
     * A banner needs both the purchase or login gate and a passing showAds check; otherwise the
     * container is hidden.
     */
    fun checkForBannerAd(adSubType: AdSubType) {
        if (isToShowLockScreenNdAdds() && showAds(
                AdType.BANNER,
                adSubType
            )
        ) {
            bannerAds()
        } else {
            removeBanner()
        }
    }

    /**
     * Unlike checkForAds, this builds the interstitial and calls show() immediately on a passing
     * roll. It ignores isLoaded and stopInterstitialAd, so the ad only appears if the instance
     * that interstitialAds() has just made is already loaded.
     */
    fun checkForInterstitialAd(adSubType: AdSubType) {
        if (isToShowLockScreenNdAdds()) {
            interstitialAds()
            if (showAds(
                    AdType.INTERSTITIAL,
                    adSubType
                )
            ) {
                mInterstitialAd?.show()
            }
        } else {
            stopInterstitialAd = true
        }
    }

    /**
     * Makes two independent checks. The banner is shown at once, but the interstitial is only
     * created and starts loading, and is shown later by checkInterstitialAds. A failing
     * interstitial check, or users past the gate, set stopInterstitialAd instead.
     */
    fun checkForAds(bannerSubType: AdSubType, interSubType: AdSubType) {
        if (isToShowLockScreenNdAdds()) {
            if (showAds(AdType.BANNER, bannerSubType)) {
                bannerAds()
            } else {
                removeBanner()
            }

            if (showAds(AdType.INTERSTITIAL, interSubType)) {
                interstitialAds()
            } else {
                stopInterstitialAd = true
            }
        } else {
            removeBanner()
            stopInterstitialAd = true
        }
    }

    /**
     * The screen's layout must contain R.id.banner, because the non-null FrameLayout calls here
     * throw otherwise. Clearing the old children first keeps repeated calls to a single AdView.
     * The unit id comes from Constants.getAdMob for a fixed key, and a null bannerID hides the
     * container instead.
     */
    private fun bannerAds() {
        findViewById<FrameLayout>(R.id.banner).removeAllViews()
        if (Constants.getAdMob("com.prirara.mathaddition").bannerID != null) {
            // Create an ad.
            val adView = AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = Constants.getAdMob("com.prirara.mathaddition").bannerID
            findViewById<FrameLayout>(R.id.banner).addView(adView)
            findViewById<FrameLayout>(R.id.banner).visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())
            adView.adListener = object : AdListener() {}
        } else {
            removeBanner()
        }
    }

    /**
     * Hides the banner but keeps its views and space until a later bannerAds call shows it again.
     */
    fun removeBanner() {
        // Checks for the container first, so layouts without a banner view pass through this
        // without error.
        if (findViewById<FrameLayout>(R.id.banner) != null) {
            findViewById<FrameLayout>(R.id.banner).visibility = View.INVISIBLE
        }
    }

    /**
     * Always saves is_item_purchased, which makes isToShowLockScreenNdAdds false unless the user
     * is a logged-out free installer. Stopping interstitials and notifying the listener happen
     * only when a listener is registered.
     */
    fun afterProductPurchased() {
        Log.d("IAP", "afterProductPurchased()")
        SharedPrefManager.getInstance(this)
            .setBooleanForKey("is_item_purchased", true)
        itemPurchased?.let {
            stopInterstitialAd = true
            it.OnItemSuccessfullyPurchased()
        }
    }

    /**
     * Reads BillingUtility's own purchase state rather than the is_item_purchased preference that
     * isItemPurchased returns.
     */
    fun hasPreviouslyPurchased(): Boolean {
        return billingUtility.isPurchasedApp
    }

    /**
     * Called by the single button of the LevelLockDialog that onResume shows. It plays the
     * selection sound and opens MembershipActivity only after the parental lock succeeds, the same
     * path as buyMembership.
     */
    override fun onSingleClick(dialogInterface: DialogInterface) {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val intent = Intent(this@BaseActivity, MembershipActivity::class.java)
                startActivity(intent)
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    fun buyMembership() {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val intent = Intent(this@BaseActivity, MembershipActivity::class.java)
                startActivity(intent)
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    fun getAppAds() {
        appAddRequest()
    }

    fun getAdsFrequency() {
        adsFrquencyRequest()
    }

    /**
     * The config file name is built from packageName. The tag "adsconfig/" must match the branch
     * in onSuccess that stores the result through setAdFreq.
     */
    fun adsFrquencyRequest() {
        val call = ApiClient.getApiClient()
            .getAdsFrequency("https://ads-config.example/adsconfig/$packageName-android-ads.json")
        getApiCaller(this).callService(call, "adsconfig/")
    }

    /**
     * Picks uniformly from the stored app ads; with three stored entries the index is 0, 1 or 2. A
     * missing or empty list gives a default AppAd().
     */
    fun getAppAdItem(): AppAd {
        val response =
            SharedPrefManager.getInstance(this).getCollectionFromSharedPref(
                "app_ads",
                AppAd::class.java
            )

        return if (!response.isNullOrEmpty()) {
            val randomIndex = (response.indices).random()
            response[randomIndex]
        } else {
            AppAd()
        }
    }

    /**
     * A null response is saved as an empty string under ad_frequency_json, the key that showAds
     * reads.
     */
    fun setAdFreq(response: String?) {
        SharedPrefManager.getInstance(this)
            .saveObjectInSharedPref(response ?: "", "ad_frequency_json")
    }


    /**
     * The tag "appads-android.php" routes the response to setAppAds in onSuccess.
     */
    fun appAddRequest() {
        val call = ApiClient.getApiApAddClient().getAppAds()
        getApiCaller(this).callService(call, "appads-android.php")
    }

    /**
     * TypeToken.getParameterized supplies the ArrayList<AppAd> element type that generic erasure
     * would otherwise lose for Gson. An empty or null result leaves both mAppAds and the stored
     * list unchanged. Malformed JSON makes Gson throw, and nothing here catches it.
     */
    private fun setAppAds(response: String?) {
        val type: Type = TypeToken.getParameterized(ArrayList::class.java, AppAd::class.java).type
        val ads = Gson().fromJson<ArrayList<AppAd>>(response, type)

        if (!ads.isNullOrEmpty()) {
            mAppAds.clear()
            for (appAd in ads) {
                if (!appAd.bundleId.equals(packageName)) {
                    Log.d("AppAds", "Bundle Id: ${appAd.bundleId}")
                    mAppAds.add(appAd)
                }
            }
            SharedPrefManager.getInstance(this).saveCollectionTOSharedPref(mAppAds, "app_ads")
        }
    }

    /**
     * The link opens only after the parental lock succeeds; a null url throws at that point
     * because of the !!.
     */
    override fun onAdClick(url: String?) {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                AppUtility.openIntent(this@BaseActivity, url!!)
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    fun isSubscribeApp(): Boolean {
        return SharedPrefManager.getInstance(this).getBooleanByKey("is_subscribe_app")
    }

    fun isUrduApp(): Boolean {
        return SharedPrefManager.getInstance(this).getBooleanByKey("is_urdu_app")
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. AlertDialog closes itself on the
     * button press, and the callback, when given, runs with that dialog.
     */
    fun showSimpleAlertDialog(title: String, msg: String, callback: ((dialog: DialogInterface) -> Unit)?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ -> callback?.invoke(dialog) }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * No only cancels the dialog; Yes runs the callback.
     */
    fun showYesNoAlertDialog(title: String = "", msg: String, callback: (dialog: DialogInterface) -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.yes)
            ) { dialog, _ -> callback(dialog) }
            .setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.cancel() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Variant that hands both answers to the caller; neither button does anything beyond its
     * callback and AlertDialog's own dismissal.
     */
    fun showYesNoAlertDialog(
        title: String = "",
        msg: String,
        callbackNo: (dialog: DialogInterface) -> Unit,
        callbackYes: (dialog: DialogInterface) -> Unit
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.yes)
            ) { dialog, _ -> callbackYes(dialog) }
            .setNegativeButton(
                getString(R.string.no)
            ) { dialog, _ -> callbackNo(dialog) }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * A non-empty dialogMessage is used as it stands. An empty one falls back to
     * exit_dialoge_message formatted with exitText. Yes cancels the dialog, re-hides the bars and
     * finishes, and if building the dialog throws, the screen finishes at once without asking.
     */
    fun showExitDialog(exitText: String, dialogMessage: String = "") {
        try {
            val exitTitle = getString(R.string.exit_dialoge_title)
            val exitMessage = dialogMessage.ifEmpty { getString(R.string.exit_dialoge_message, exitText) }
            showYesNoAlertDialog(
                exitTitle,
                exitMessage
            ) { dialog ->
                dialog.cancel()
                hideSystemUI()
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideSystemUI()
            finish()
        }
    }

    /**
     * Tells the App about the interaction only after assets have been copied. The level-lock
     * dialog appears once per set flag, because the flag is cleared right after showing; its
     * single-button click comes back to onSingleClick.
     */
    override fun onResume() {
        super.onResume()
        setFontScale(resources.configuration)
        hideSystemUI()

        if (SharedPrefManager.getInstance(this).getBooleanByKey("is_assets_copied")) {
            (application as App).onUserInteracted()
        }
        if (SharedPrefManager.getInstance(this)
                .getBooleanByKey("is_to_show_lock_dialog")) {
            val levelLockDialog = LevelLockDialog()
            levelLockDialog.setIDialogSingle(this)
            levelLockDialog.show(supportFragmentManager, "SubCategory Activity")
            SharedPrefManager.getInstance(this)
                .setBooleanForKey("is_to_show_lock_dialog", false)
        }
    }

    /**
     * Stops the background music service on every pause, including moves between this app's own
     * screens.
     */
    override fun onPause() {
        setFontScale(resources.configuration)
        BackgroundSoundService.stopMe(this)
        super.onPause()
    }

    /**
     * Chooses MainActivityLand only when the root manifest's appOrientation is exactly
     * "Landscape", and MainActivity otherwise. With clearStack, the task flags make the new main
     * screen the only activity. Without it, this screen finishes and the start still goes ahead,
     * because the activity stays alive until its lifecycle winds down.
     */
    fun openMainActivity(clearStack: Boolean = false) {
        val rootManifest =
            rootManifest(this)
        val intent = if (rootManifest.appOrientation != null &&
            rootManifest.appOrientation == "Landscape"
        ) {
            Intent(this, MainActivityLand::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        if (clearStack) intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        else finish()
        startActivity(intent)
    }

    fun setParentSectionImage(iv: ImageView) {
        val fileName = "icon-parent.png"
        iv.setImageFromFile(fileName, true)
    }

    /**
     * Opens the parent section only after the parental lock succeeds, after playing the selection
     * sound.
     */
    fun openParentSection() {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val intent = Intent(this@BaseActivity, ParentSectionActivity::class.java)
                startActivity(intent)
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    /**
     * Only the two ad endpoints are handled. Responses for any other tag are just logged.
     */
    override fun onSuccess(response: String?, calledapi: String?) {
        Log.d("ApiTAG", "onSuccess() -> End point: [$calledapi] = $response")
        when (calledapi) {
            "adsconfig/" -> {
                setAdFreq(response)
                Log.d("body ad frequency", "$response")
            }
            "appads-android.php" -> {
                setAppAds(response)
            }
        }
    }

    /**
     * Shows a toast only for the login and module-version tags, using the error text or a generic
     * message when it is null or empty; other errors are only logged.
     */
    override fun onError(error: String?, calledapi: String?) {
        Log.e("ApiTAG", "onError() -> End point: [$calledapi] = $error")
        when (calledapi) {
            "Account/AppUserLogin", "moduleVersion.json" -> {
                if (!error.isNullOrEmpty()) {
                    AppUtility.showToast(this, error)
                } else {
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                }
            }
        }
    }

    /**
     * Transport failures are only logged, whatever the endpoint.
     */
    override fun onFailed(e: Throwable?, calledapi: String?) {
        Log.e("ApiTAG", "onFailed() -> End point: [$calledapi] = ${e?.message}")
    }

    /**
     * With no stored config, banners are allowed and interstitials get the zero-probability roll
     * in showAd. With a config, adsEnabled set to false blocks everything, while a null value
     * counts as enabled. A banner needs banner == true plus the flag for its subtype. An
     * interstitial needs its section flag plus a passing showAd roll; for example, a quiz next
     * button with probability 0.5 passes draws 0 to 4, which is 5 of 11.
     */
    fun showAds(adType: AdType, adSubType: AdSubType): Boolean {
        val adFreq =
            SharedPrefManager.getInstance(this).getObjectFromSharedPref("ad_frequency_json",  AdsFrequencyModel::class.java)

        if (adFreq != null) {
            if (adFreq.adsEnabled != false) {
                when (adType) {
                    AdType.BANNER -> {
                        if (adFreq.banner == true) {
                            return when (adSubType) {
                                AdSubType.ACTIVITY_BANNER -> {
                                    (adFreq.activityListingBanner == true)
                                }
                                AdSubType.CATEGORY_BANNER -> {
                                    (adFreq.categoryListingBanner == true)
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                        return false
                    }

                    AdType.INTERSTITIAL -> {
                        return when (adSubType) {
                            AdSubType.CATEGORY_INTER -> {
                                // For the category and activity listings, a missing probability
                                // becomes 0f and so takes showAd's zero-probability roll. The
                                // quiz, matching, blanks and HTML branches below instead return
                                // false when their probability is null.
                                if (adFreq.categoryListing == true && showAd(adFreq.categoryListingProbablity ?: 0f)) {
                                    true
                                } else false
                            }
                            AdSubType.ACTIVITY_INTER -> {
                                if (adFreq.activityListing == true && showAd(adFreq.activityListingProbablity ?: 0f)) {
                                    true
                                } else false
                            }
                            AdSubType.QUIZ_NEXT -> {
                                if (adFreq.quiz?.nextButton == true && adFreq.quiz?.nextButtonProbablity != null) {
                                    if (showAd(adFreq.quiz?.nextButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.QUIZ_PREV -> {
                                if (adFreq.quiz?.previousButton == true && adFreq.quiz?.previousButtonProbablity != null) {
                                    if (showAd(adFreq.quiz?.previousButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }

                            AdSubType.QUIZ_LEARN -> {
                                if (adFreq.quiz?.learnButton == true && adFreq.quiz?.learnButtonProbablity != null) {
                                    if (showAd(adFreq.quiz?.learnButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.QUIZ_SCORE -> {
                                if (adFreq.quiz?.scoreButton == true && adFreq.quiz?.scoreButtonProbablity != null) {
                                    if (showAd(adFreq.quiz?.scoreButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.QUIZ_RESULT -> {
                                if (adFreq.quiz?.result == true && adFreq.quiz?.resultProbablity != null) {
                                    if (showAd(adFreq.quiz?.resultProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.MATCHING_NEXT -> {
                                if (adFreq.matching?.nextButton == true && adFreq.matching?.nextButtonProbablity != null) {
                                    if (showAd(adFreq.matching?.nextButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.BLANKS_COMPLETED -> {
                                if (adFreq.blanks?.completed == true && adFreq.blanks?.completedProbablity != null) {
                                    if (showAd(adFreq.blanks?.completedProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.BLANKS_LEARN -> {
                                if (adFreq.blanks?.learnButton == true && adFreq.blanks?.learnButtonProbablity != null) {
                                    if (showAd(adFreq.blanks?.learnButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.BLANKS_QUIZ -> {
                                if (adFreq.blanks?.quizButton == true && adFreq.blanks?.quizButtonProbablity != null) {
                                    if (showAd(adFreq.blanks?.quizButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.BLANKS_SCORE -> {
                                if (adFreq.blanks?.scoreButton == true && adFreq.blanks?.scoreButtonProbablity != null) {
                                    if (showAd(adFreq.blanks?.scoreButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.BLANKS_NEXT -> {
                                if (adFreq.blanks?.nextButton == true && adFreq.blanks?.nextButtonProbablity != null) {
                                    if (showAd(adFreq.blanks?.nextButtonProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            AdSubType.HTML -> {
                                if (adFreq.html?.interstitial == true && adFreq.html?.interstitialProbablity != null) {
                                    if (showAd(adFreq.html?.interstitialProbablity ?: 0f)) {
                                        true
                                    } else false
                                } else false
                            }
                            else -> {
                                false
                            }
                        }
                    }
                    else -> {
                        return false
                    }
                }
            } else return false
        } else return if (adType != AdType.BANNER) showAd(0f) else true
    }

    /**
     * Gives true roughly in proportion to probability by drawing an integer 0..10 and comparing it
     * with probability * 10. For 0.3 the threshold is 3, so draws 0, 1 and 2 pass, 3 of 11
     * outcomes. A probability of 1.0 lets 10 of 11 draws pass, never all 11, and anything above
     * 1.0 passes every draw.
     */
    private fun showAd(probability: Float): Boolean {
        // A probability of zero or below passes on even draws, 0, 2, 4, 6, 8 and 10, which is 6 of
        // 11 outcomes.
        if (probability <= 0) {
            return (0..10).random() % 2 == 0
        }

        val randomNumber = (0..10).random()
        print("Probability of ads: $probability")
        Log.d("Random number on next", "$randomNumber")
        print("Random Number: $randomNumber")

        return randomNumber < probability * 10
    }

    fun consumeProduct() {

    }

    /**
     * Readers that map JSON files under AssetsHelper's directory to models through
     * AppUtility.readJson and readJsonList. Any Context works, so they run without an activity
     * instance. For example, moduleCategory("abc", "12", ctx) reads the directory followed by
     * Module/abc/12.json.
     */
    companion object {
        fun moduleManifest(path: String, context: Context): ModuleManifest {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}Module/$path/manifest.json",
                ModuleManifest::class.java
            )
        }

        fun moduleCategory(path: String, moduleId: String, context: Context): ModuleCategory {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}Module/$path/$moduleId.json",
                ModuleCategory::class.java
            )
        }

        fun moduleQuizCategory(
            path: String,
            moduleId: String,
            context: Context
        ): List<ModuleQuizCategory> {
            return AppUtility.readJsonList(
                "${AssetsHelper(context).fileDirectoryPath()}Module/$path/$moduleId.json",
                ModuleQuizCategory::class.java
            )
        }

        /**
         * Reads manifest.json at the top of the asset directory; openMainActivity uses it to
         * choose the screen orientation.
         */
        fun rootManifest(context: Context): Manifest {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}manifest.json",
                Manifest::class.java
            )
        }

        fun moduleContent(path: String, context: Context): ModuleContent {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}$path",
                ModuleContent::class.java
            )
        }

        fun moduleBlank(path: String, context: Context): ModuleBlankCategory {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}$path",
                ModuleBlankCategory::class.java
            )
        }

        fun videoCategories(path: String, context: Context): List<VideoModuleCategory> {
            return AppUtility.readJsonList(
                AssetsHelper(context).fileDirectoryPath() + path,
                VideoModuleCategory::class.java
            )
        }

        fun activityMatch(path: String, context: Context): ActivityMatchModel {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}$path",
                ActivityMatchModel::class.java
            )
        }

        fun quizCategories(path: String, context: Context): List<QuizCategory> {
            return AppUtility.readJsonList(
                AssetsHelper(context).fileDirectoryPath() + path,
                QuizCategory::class.java
            )
        }

        /**
         * A null path is put into the string as the text "null", so the read targets a file
         * literally named that.
         */
        fun quizQustionsAnswers(path: String?, context: Context): ArrayList<QuizQuestionModel> {
            return AppUtility.readJsonList(
                "${AssetsHelper(context).fileDirectoryPath()}$path",
                QuizQuestionModel::class.java
            )
        }

        fun resultScreen(context: Context): ScreenModel {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}/screen.json",
                ScreenModel::class.java
            )
        }

        fun userManifest(context: Context): UserModel {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}user.json",
                UserModel::class.java
            )
        }

        fun blankQuestions(path: String, context: Context): FillInTheBlankModel {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}$path",
                FillInTheBlankModel::class.java
            )
        }

        fun parentModel(context: Context): ParentModel {
            return AppUtility.readJson(
                "${AssetsHelper(context).fileDirectoryPath()}/parent.json",
                ParentModel::class.java
            )
        }

    }

}
