/*
 * Runs the launch splash screen and prepares the app's assets before opening the main screen. For
 * package names in the expansion list, it checks that the expansion zip is on disk. If it is
 * missing, it starts the Play downloader service and shows progress through the IDownloaderClient
 * callbacks. If it is present, it unpacks the zip's contents into the files directory, either now
 * or when the download completes. Otherwise, or once verified, startApp writes purchase-type
 * flags, checks the Play install referrer once, copies or reuses assets, plays the splash sound
 * and opens the main screen after SPLASH_TIMER. SharedPrefManager keys "app_version",
 * "is_assets_copied" and "is_xapk_files_verified" carry state between launches, so the order in
 * which they are read and written matters.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Messenger
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.android.vending.expansion.zipfile.ZipResourceFile
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub
import com.prirara.funracecaractivitygames.BuildConfig
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.expansion.AppDownloaderService
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.DecompressZip
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import org.jetbrains.anko.doAsync

/**
 * Implements IDownloaderClient so the downloader stub can deliver service connection, state
 * changes and progress to this activity.
 */
class SplashActivity : BaseActivity(), IDownloaderClient {
    /**
     * Single background thread used only to start the install-referrer connection off the main
     * thread.
     */
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
    private val INSTALL_TRACK_TAG = "InstallTracking"
    /**
     * Created in init and bound to the main thread; navigateToMainActivity posts its delayed work
     * here, and onDestroy removes all of it. Until init runs it is null, so those posts are
     * skipped.
     */
    var handler: Handler? = null

    private val PERMISSION_REQUEST_CODE = 1

    /**
     * Delay in milliseconds before the main screen opens; tapping the cover sets it to 0, and the
     * subscribe path overwrites it with 1500.
     */
    var SPLASH_TIMER = 3000L
    var mp: MediaPlayer? = null
    /**
     * Assigned in startApp before init, because doesFileExist, checkForAppUpdate and
     * deleteZipAndNavigateToMain build their paths from it; checkForAppUpdate deletes nothing
     * while it is empty.
     */
    var zipName: String = ""
    /**
     * Cleared when the sound first starts, on a handled configuration change, and when the delayed
     * navigation runs, so playSound starts the sound at most once per activity instance.
     */
    var canPlaySplashSound = true
    /**
     * Set only by the non-subscribe branch of navigateToMainActivity, after the cover image is
     * requested; it gates the tap-to-skip listener.
     */
    var isAnimatedSplashLoaded = false
    /**
     * Filled in initExpansionAPKWork and dereferenced with !! by isExpansionFilesDelivered and
     * verifyXAPKFiles, so those must only run after it is set.
     */
    internal var xAPKS: Array<XAPKFile>? = null
    internal val XAPK_TAG = "ExpansionAPK"
    internal var mCancelValidation: Boolean = false
    internal val SMOOTHING_FACTOR = 0.005f
    private var mPB: ProgressBar? = null
    private var mStatusText: TextView? = null
    private var mProgressFraction: TextView? = null
    private var mProgressPercent: TextView? = null
    private var mAverageSpeed: TextView? = null
    private var mTimeRemaining: TextView? = null
    private var mDashboard: View? = null
    private var mCellMessage: View? = null
    private var mPauseButton: Button? = null
    private var mWiFiSettingsButton: Button? = null
    private var mMainViewSplash: View? = null
    private var mMainXAPKView: View? = null

    /**
     * Created in initializeDownloadUI only, so onStart and onStop bind to the downloader service
     * just for expansion apps.
     */
    private var mDownloaderClientStub: IStub? = null

    /**
     * Last downloader state shown; setState compares against it so the status text changes only on
     * a real transition.
     */
    private var mState: Int = 0

    /**
     * Mirrors the pause button label: true means the next tap asks the service to continue.
     */
    private var mStatePaused: Boolean = false

    /**
     * Set in onServiceConnected; the button handlers use safe calls, so taps before the service
     * connects do nothing.
     */
    private var mRemoteService: IDownloaderService? = null

    /**
     * The theme is applied before super.onCreate so the window uses it. Fresco is initialized
     * before setContentView, because the layout contains a SimpleDraweeView. initExpansionAPKWork
     * then chooses between the download flow and startApp.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        setContentView(R.layout.activity_splash)
        initExpansionAPKWork()
    }

    /**
     * One expected expansion file: whether it is the main or patch file, the version used in its
     * file name, and the byte size that Helpers.doesFileExist checks against.
     */
    internal class XAPKFile(val isMain: Boolean, val fileVersion: Int, val fileSize: Long) {
    }

    /**
     * Order matters here. checkForFreeInstallerApp reads the is_paid_app flag that
     * checkForFreeAndPaidApps has just written, and zipName must be set before init, which may
     * navigate straight away.
     */
    internal fun startApp() {
        showSplashView()
        checkInstallReferrer()
        checkForFreeAndPaidApps(applicationContext.packageName)
        checkForFreeInstallerApp()
        checkForSubscribeApp()
        zipName = Constants.getZipFile(applicationContext.packageName)
        init()
        clickListener()
        playSound("splash.mp3")
        getAppAds()
        getAdsFrequency()
    }

    private fun clickListener() {
        // Skipping works only once the animated splash is loaded. It stops the sound, zeroes the
        // timer and reruns navigateToMainActivity, so the newly posted open has no delay.
        findViewById<ImageView>(R.id.backgroungCover).setOnClickListener {
            if (isAnimatedSplashLoaded) {
                mp?.stop()
                SPLASH_TIMER = 0
                navigateToMainActivity()
            }
        }
    }

    /**
     * The status text comes from Helpers' mapping of the downloader state to a string resource.
     */
    private fun setState(newState: Int) {
        if (mState != newState) {
            mState = newState
            mStatusText?.setText(Helpers.getDownloaderStringResourceIDFromState(newState))
        }
    }

    /**
     * The label shows the action the next tap performs: paused = true shows the resume text, and
     * false shows the pause text.
     */
    private fun setButtonPausedState(paused: Boolean) {
        mStatePaused = paused
        val stringResourceID =
            if (paused) R.string.text_button_resume else R.string.text_button_pause
        mPauseButton?.setText(stringResourceID)
    }

    /**
     * Returns false at the first file that is missing or has the wrong size; it returns true only
     * when every listed file matches, and also for an empty array.
     */
    private fun isExpansionFilesDelivered(): Boolean {
        for (xf in xAPKS!!) {
            val fileName =
                Helpers.getExpansionAPKFileName(this, xf.isMain, xf.fileVersion)
            if (!Helpers.doesFileExist(this, fileName, xf.fileSize, false)) return false
        }
        return true
    }

    /**
     * There are three outcomes for expansion apps. Missing files start the download; present and
     * already verified files go to startApp; present but unverified files are unpacked by
     * initExpansionAPKWorkTask in the background. Packages not in the expansion list go straight
     * to startApp.
     */
    private fun initExpansionAPKWork() {
        mMainViewSplash = findViewById(R.id.relativeLayoutSplash)
        mMainXAPKView = findViewById(R.id.xAPKMainLayout)

        if (isExpansionFileApp()) {

            initializeDownloadUI()

            val expansionModel = Constants.getExpansionModelFromList(packageName)

            // The !! throws if Constants has no expansion model for this package.
            val xapk_file_size = expansionModel?.getXAPKFileSize()!!
            // Only one main expansion file is expected, with file version 13; this matches the
            // version code that isAppUpdated stores under "app_version", so both must change together.
            xAPKS = arrayOf(XAPKFile(
                true,
                13,
                xapk_file_size))

            // storedAppVersion is read before checkForAppUpdate, because that call overwrites
            // "app_version" with the current version code. -1 therefore still marks a fresh
            // install or cleared data, and either case forces re-verification.
            val storedAppVersion =
                SharedPrefManager.getInstance(this).getIntegerByKey("app_version", -1)
            if (checkForAppUpdate() || storedAppVersion == -1) {
                Log.d(XAPK_TAG, "XPAK Verify bit set to false due app update (for loading new assets).")
                SharedPrefManager.getInstance(this).setBooleanForKey("is_xapk_files_verified", false)
            }

            if (!isExpansionFilesDelivered()) {
                showXAPKView()
                try {
                    val launchIntent = intent
                    // Relaunches this activity with the same action and categories when the user
                    // taps the download notification; CLEAR_TOP brings back an existing instance
                    // in the task instead of stacking a new one.
                    val intentToLaunchThisActivityFromNotification = Intent(
                        this, javaClass
                    )
                    intentToLaunchThisActivityFromNotification.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intentToLaunchThisActivityFromNotification.action = launchIntent.action

                    if (launchIntent.categories != null) {
                        for (category in launchIntent.categories) {
                            intentToLaunchThisActivityFromNotification.addCategory(category)
                        }
                    }

                    // Build PendingIntent used to open this activity from
                    // Notification
                    val pendingIntent = PendingIntent.getActivity(
                        this, 0,
                        intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Request to start the download
                    val startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                        this, pendingIntent,
                        AppDownloaderService::class.java
                    )

                    // When a download is required, returning leaves the XAPK view up and hands
                    // control to onDownloadStateChanged, whose STATE_COMPLETED case starts
                    // validation.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        // The DownloaderService has started downloading the files,
                        // show progress
                        initializeDownloadUI()
                        return
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(XAPK_TAG, "Cannot find own package! MAYDAY!")
                    e.printStackTrace()
                }

            } else {
                if (SharedPrefManager.getInstance(this).getBooleanByKey("is_xapk_files_verified")) {
                    Log.d(XAPK_TAG, "Expansion files already verified. Ready to start app!")
                    startApp()
                } else {
                    showSplashView()
                    // The splash view is shown while initExpansionAPKWorkTask runs off the main
                    // thread through Anko's doAsync.
                    doAsync(task = initExpansionAPKWorkTask(this@SplashActivity))
                }

            }
        } else {
            startApp()
        }
    }

    /**
     * For each expansion file, it lists the entries and skips any whose file name (last path
     * segment only) already exists in fileDirectoryPath(). Others are copied and unpacked by
     * performActionForExpansionZipFile. Any copy of the expansion file itself in that directory is
     * then deleted. An exception stops only the current expansion file, and the loop moves on to
     * the next.
     */
    internal fun verifyXAPKFiles() {
        for (xf in xAPKS!!) {
            val fileName =
                Helpers.getExpansionAPKFileName(this, xf.isMain, xf.fileVersion)
            val expansionFilePath =
                Helpers.generateSaveFileName(this, fileName)
            try {
                val entries = ZipResourceFile(expansionFilePath).allEntries
                for (entry in entries) {
                    // Only the name is kept, so a zip file name ending in /x.zip is checked as
                    // fileDirectoryPath() + "x.zip".
                    val entryFile = File(entry.getZipFileName())
                    val targetFilePath = fileDirectoryPath() + entryFile.name
                    val targetFile = File(targetFilePath)
                    if (targetFile.isFile) {
                        continue
                    } else {
                        performActionForExpansionZipFile(entryFile, entryFile.name)
                    }
                }
                val extractZipPath = fileDirectoryPath() + fileName
                val sourceDeleteZipPath = File(extractZipPath)
                Log.d(XAPK_TAG, "Source delete zip path: $sourceDeleteZipPath")
                if (sourceDeleteZipPath.exists()) {
                    sourceDeleteZipPath.delete()
                    Log.d(XAPK_TAG, "Source zip path deleted successfully.")

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun isExpansionFileApp(): Boolean {
        // The list is keyed by the package name without its first four characters
        if (Constants.EXPANSION_APK_APPS_LIST.containsKey(packageName.substring(4))) {
            return true
        } else {
            return false
        }
    }

    fun validateXAPKZipFiles() {
        // Runs validateXAPKZipFilesTask with a placeholder argument; onDownloadStateChanged calls
        // this when the download completes.
        validateXAPKZipFilesTask(this@SplashActivity).execute(Any())
    }

    /**
     * Copies the source file into fileDirectoryPath() under destinationName using a 1 KiB buffer,
     * then unpacks the source file, not the copy, into filesDir. The progress bar goes to 25
     * before copying. Exceptions are logged and swallowed, so the caller carries on with the next
     * entry.
     */
    internal fun performActionForExpansionZipFile(sourceZipPath: File, destinationName: String) {
        try {
            Log.d(XAPK_TAG, "Source zip path: $sourceZipPath")
            val destinationZipPath = fileDirectoryPath() + destinationName
            Log.d(XAPK_TAG, "Destination zip path: $destinationZipPath")
            findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25
            Log.d(XAPK_TAG, "Copy work initiated.")
            val input = FileInputStream(sourceZipPath)
            val output = FileOutputStream(destinationZipPath)
            var length: Int
            val buffer = ByteArray(1024)
            length = input.read(buffer)
            while (length != -1) {
                output.write(buffer, 0, length)
                length = input.read(buffer)
            }
            input.close()
            output.flush()
            output.close()
            Log.d(XAPK_TAG, "Copy work completed.")

            val sourceZipPathforExtraction = File(sourceZipPath, "")
            Log.d(XAPK_TAG, "Source extraction zip path: $sourceZipPathforExtraction")

            val outputFolderPath = filesDir.absolutePath
            Log.d(XAPK_TAG, "Output extraction folder path: $outputFolderPath")

            // DecompressZip reports stages 0, 1 and 2, which move the bar to 50, 75 and 100; any
            // other stage value leaves it unchanged.
            DecompressZip(sourceZipPathforExtraction, outputFolderPath) { stage ->
                when (stage) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75
                    }
                    2 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100

                    }
                }
            }

        } catch (e: Exception) {
            Log.d(XAPK_TAG, e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Creates the stub that binds to AppDownloaderService and caches the dashboard views. The
     * pause button sends the opposite request and flips its label at once; the next state callback
     * then sets the label from the service's actual state.
     */
    private fun initializeDownloadUI() {
        mDownloaderClientStub =
            DownloaderClientMarshaller.CreateStub(this, AppDownloaderService::class.java)
        mPB = findViewById<ProgressBar>(com.prirara.mathaddition.R.id.progressBar)
        mStatusText = findViewById<TextView>(R.id.statusText)
        mProgressFraction = findViewById<TextView>(R.id.progressAsFraction)
        mProgressPercent = findViewById<TextView>(R.id.progressAsPercentage)
        mAverageSpeed = findViewById<TextView>(R.id.progressAverageSpeed)
        mTimeRemaining = findViewById<TextView>(R.id.progressTimeRemaining)
        mDashboard = findViewById(R.id.downloaderDashboard)
        mCellMessage = findViewById(R.id.approveCellular)
        mPauseButton = findViewById<Button>(R.id.pauseButton)
        mWiFiSettingsButton = findViewById<Button>(R.id.wifiSettingsButton)

        mPauseButton?.setOnClickListener {
            if (mStatePaused) {
                mRemoteService?.requestContinueDownload()
            } else {
                mRemoteService?.requestPauseDownload()
            }
            setButtonPausedState(!mStatePaused)
        }

        mWiFiSettingsButton?.setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        // Allows the download over cellular, resumes it and hides the cellular prompt, all through
        // the remote proxy.
        val resumeOnCell = findViewById(R.id.resumeOverCellular) as Button
        resumeOnCell.setOnClickListener {
            mRemoteService?.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)
            mRemoteService?.requestContinueDownload()
            mCellMessage?.visibility = View.GONE
        }
    }

    /**
     * The splash and XAPK layouts are toggled as a pair, so only one of them is visible.
     */
    private fun showSplashView() {
        mMainXAPKView?.visibility = View.GONE
        mMainViewSplash?.visibility = View.VISIBLE
    }

    private fun showXAPKView() {
        mMainViewSplash?.visibility = View.GONE
        mMainXAPKView?.visibility = View.VISIBLE
    }

    override fun onStart() {
        // The stub exists only after initializeDownloadUI; onStop disconnects under the same
        // condition, so connects and disconnects stay paired.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub?.connect(this)
        }
        super.onStart()
    }

    override fun onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub?.disconnect(this)
        }
        super.onStop()
    }

    /**
     * Wraps the service messenger in a proxy, then passes this client's messenger back so the
     * service can send state and progress callbacks.
     */
    override fun onServiceConnected(m: Messenger) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m)
        mRemoteService?.onClientUpdated(mDownloaderClientStub?.getMessenger())
    }

    /**
     * Maps each downloader state to the dashboard visibility, the cellular prompt and the pause
     * label. For example, STATE_PAUSED_NEED_CELLULAR_PERMISSION hides the dashboard, shows the
     * prompt and labels the button "resume". STATE_COMPLETED returns early into validation without
     * touching the views, and unknown states count as paused with the dashboard shown.
     */
    override fun onDownloadStateChanged(newState: Int) {
        setState(newState)
        var showDashboard = true
        var showCellMessage = false
        var paused: Boolean
        when (newState) {
            IDownloaderClient.STATE_IDLE -> {
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
                paused = false
            }
            IDownloaderClient.STATE_CONNECTING, IDownloaderClient.STATE_FETCHING_URL -> {
                paused = false
            }
            IDownloaderClient.STATE_DOWNLOADING -> {
                paused = false
            }

            IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED -> {
                paused = true
                showDashboard = false
            }
            IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION -> {
                showDashboard = false
                paused = true
                showCellMessage = true
            }

            IDownloaderClient.STATE_PAUSED_BY_REQUEST -> paused = true
            IDownloaderClient.STATE_PAUSED_ROAMING, IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE -> {
                paused = true
            }

            IDownloaderClient.STATE_COMPLETED -> {
                showDashboard = false
                paused = false
                validateXAPKZipFiles()
                return
            }

            else -> {
                paused = true
                showDashboard = true
            }
        }
        val newDashboardVisibility = if (showDashboard) View.VISIBLE else View.GONE
        // Visibility is written only when it actually changes.
        if (mDashboard != null && mDashboard!!.visibility != newDashboardVisibility) {
            mDashboard!!.visibility = newDashboardVisibility
        }
        val cellMessageVisibility = if (showCellMessage) View.VISIBLE else View.GONE
        if (mCellMessage != null && mCellMessage!!.visibility != cellMessageVisibility) {
            mCellMessage!!.visibility = cellMessageVisibility
        }

        setButtonPausedState(paused)
    }

    /**
     * Speed and time remaining are formatted by Helpers into string resources; the bar and
     * percentage come from the overall byte counts.
     */
    override fun onDownloadProgress(progress: DownloadProgressInfo) {
        mAverageSpeed?.text = getString(
            R.string.kilobytes_per_second,
            Helpers.getSpeedString(progress.mCurrentSpeed)
        )
        mTimeRemaining?.text = getString(
            R.string.time_remaining,
            Helpers.getTimeRemaining(progress.mTimeRemaining)
        )

        // Shifting right by 8 divides byte counts by 256 so they fit the Int range of ProgressBar;
        // for example, 1,000,000,000 bytes becomes a max of 3,906,250.
        mPB?.max = (progress.mOverallTotal shr 8).toInt()
        mPB?.progress = (progress.mOverallProgress shr 8).toInt()
        // Long integer arithmetic that truncates toward zero: 512 of 1024 bytes gives "50%", and
        // 1023 of 1024 gives "99%".
        mProgressPercent?.text = (progress.mOverallProgress * 100 / progress.mOverallTotal).toString() + "%"
        mProgressFraction?.text = Helpers.getDownloadProgressString(
            progress.mOverallProgress,
            progress.mOverallTotal
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs instead of recreation for configuration changes the activity handles; clearing
        // the flag keeps playSound from starting the sound afterwards.
        canPlaySplashSound = false
    }

    /**
     * Runs once per install. After a successful check it only logs the stored URL; otherwise it
     * builds the client and connects on backgroundExecutor, logging any failure to build.
     */
    private fun checkInstallReferrer() {
        if (SharedPrefManager.getInstance(this).getBooleanByKey("checked_install_referrer")) {
            val url = SharedPrefManager.getInstance(this).getStringByKey("referrer_url")
            Log.d(INSTALL_TRACK_TAG, "Install referrer already checked with URL [$url]")
            return
        }
        try {
            val referrerClient = InstallReferrerClient.newBuilder(this).build()

            backgroundExecutor.execute {
                getInstallReferrerFromClient(referrerClient)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "checkInstallReferrer() -> Exception: "+e.message)
        }
    }

    /**
     * Only the OK, FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE codes are handled. Only OK stores
     * the URL and sets checked_install_referrer, so the other outcomes are retried on the next
     * launch. A RemoteException while reading the details ends the connection without storing
     * anything.
     */
    private fun getInstallReferrerFromClient(referrerClient: InstallReferrerClient) {
        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {

                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerSetupFinished() called...")
                    Log.d(INSTALL_TRACK_TAG, "responseCode: $responseCode")

                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            var response: ReferrerDetails? = null
                            try {
                                response = referrerClient.installReferrer
                            } catch (e: RemoteException) {
                                Log.e(INSTALL_TRACK_TAG, "RemoteException: "+e.message)
                                e.printStackTrace()
                                referrerClient.endConnection()
                                return
                            }
                            val referrerUrl = response!!.installReferrer

                            Log.d(INSTALL_TRACK_TAG, "Referrer Url: $referrerUrl")

                            trackInstallReferrer(referrerUrl)

                            // SharedPrefManager setters take the value first and the key second,
                            // as with the "app_version" write in isAppUpdated.
                            SharedPrefManager.getInstance(this@SplashActivity).setStringForKey(referrerUrl,"referrer_url")

                            SharedPrefManager.getInstance(this@SplashActivity).setBooleanForKey("checked_install_referrer", true)

                            referrerClient.endConnection()

                            // Runs after the preferences are written, so sendReferrerData can read
                            // the stored referrer.
                            sendReferrerData(getGoogleAnalyticsTracker(), "Splash")
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            Log.d(INSTALL_TRACK_TAG, "API not available on the current Play Store app.")
                            referrerClient.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            Log.d(INSTALL_TRACK_TAG, "Connection couldn't be established.")
                            referrerClient.endConnection()
                        }
                    }

                }
                override fun onInstallReferrerServiceDisconnected() {
                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerServiceDisconnected() called...")
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "getInstallReferrerFromClient() -> Exception: "+e.message)
        }
    }

    private fun trackInstallReferrer(referrerUrl: String) {
        // Posts to the main looper and calls Google Analytics' CampaignTrackingReceiver directly
        // with the same INSTALL_REFERRER action and "referrer" extra that a referrer broadcast
        // carries.
        Handler(mainLooper).post {
            val receiver = CampaignTrackingReceiver()
            val intent = Intent("com.android.vending.INSTALL_REFERRER")
            intent.putExtra("referrer", referrerUrl)
            receiver.onReceive(applicationContext, intent)
        }
    }


    //Check For free and Paid Apps
    private fun checkForFreeAndPaidApps(packageName: String) {
        // Takes characters 4 to 7 of the package name; for "com.paid.x" that is "paid", so the app
        // is marked paid and the item as purchased.
        val appType: String = packageName.substring(4,8)
        if (appType == "paid") {
            SharedPrefManager.getInstance(this).setBooleanForKey("is_paid_app", true)
            SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
        } else {
            SharedPrefManager.getInstance(this).setBooleanForKey("is_paid_app", false)
        }
    }

    // Check Free Installer Apps.
    private fun checkForFreeInstallerApp() {
        // Depends on is_paid_app being written just before in startApp; for paid apps
        // is_free_installer_app is left as it was.
        val isPaidApp = SharedPrefManager.getInstance(this).getBooleanByKey("is_paid_app")
        Log.d("IAP","isPaidApp = "+isPaidApp)
        if (!isPaidApp) {
            val isFreeInstallerApp = Constants.isFreeInstallerApp(this)
            Log.d("IAP","isFreeInstallerApp = "+isFreeInstallerApp)
            if (isFreeInstallerApp) {
                SharedPrefManager.getInstance(this).setBooleanForKey("is_free_installer_app", true)
                SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
            } else {
                SharedPrefManager.getInstance(this).setBooleanForKey("is_free_installer_app", false)
            }
        }
    }

    // Check Subscribe Apps
    private fun checkForSubscribeApp() {
        // Both flags are forced to false on every launch.
        SharedPrefManager.getInstance(this).setBooleanForKey("is_subscribe_app", false)
        SharedPrefManager.getInstance(this).setBooleanForKey("is_urdu_app", false)
    }

    private fun setOrientation() {
        // Landscape only when the manifest's appOrientation is exactly "Landscape"; null or any
        // other value gives portrait.
        requestedOrientation =
            if (rootManifest(this).appOrientation != null && rootManifest(this).appOrientation == "Landscape") {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Takes the fast path to navigation only when the zip or its .txt marker exists, assets are
     * marked copied and a version was stored. Otherwise, non-expansion apps run initTask in the
     * background from 25% progress. Expansion apps go to deleteZipAndNavigateToMain, because
     * verifyXAPKFiles already unpacked their assets. Any exception is printed and the splash stays
     * as it is.
     */
    private fun init() {
        handler = Handler()
        try {
            // Read before checkForAppUpdate, which rewrites "app_version".
            val storedAppVersion = SharedPrefManager.getInstance(this).getIntegerByKey("app_version", -1)
            checkForAppUpdate()
            SharedPrefManager.getInstance(this).setStringForKey("", "music_path")

            if (isUrduApp()) {
                val status: TextView? = findViewById(R.id.status)
                if (status != null) {
                    status.setTextColor(Color.WHITE)
                }
                val splash_image: ImageView? = findViewById(R.id.splash_screen)
                if (splash_image != null) {
                    splash_image.setImageResource(R.drawable.static_splash_urdu_kids)
                }
            }

            val checkExistFile = doesFileExist()
            val isAssetsCopied = SharedPrefManager.getInstance(this).getBooleanByKey("is_assets_copied")
            Log.d("UpdateTAG", "checkExistFile: $checkExistFile")
            Log.d("UpdateTAG", "isAssetsCopied: $isAssetsCopied")

            if (checkExistFile && isAssetsCopied && storedAppVersion != -1) {
                navigateToMainActivity()
            } else {
                if (!isExpansionFileApp()) {
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25
                    doAsync(task = initTask(this@SplashActivity))
                } else {
                    deleteZipAndNavigateToMain()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * On an update, it deletes the old zip and its .txt marker, clears Glide's disk cache on a new
     * thread (Glide requires a background thread for this) and resets is_assets_copied so the
     * assets are copied again. It returns true only in that case, and false when nothing changed
     * or an exception was caught.
     */
    private fun checkForAppUpdate(): Boolean {
        try {
            if (isAppUpdated()) {
                val fileHelper = FileHelper(this@SplashActivity)
                if (zipName.isNotEmpty()) {
                    fileHelper.deleteFile(fileDirectoryPath() + zipName)
                    fileHelper.deleteFile(fileDirectoryPath() + zipName.replace(".zip", ".txt"))
                }
                Thread(Runnable { GlideApp.get(this).clearDiskCache() }).start()
                SharedPrefManager.getInstance(this).setBooleanForKey("is_assets_copied", false)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Checks the [SharedPreferences] for the version of data shared by its previous run
     *
     * @return `true` if app is updated
     */
    private fun isAppUpdated(): Boolean {
        // The stored version is overwritten with the current version code on every call, so a
        // second call during the same launch reports no update.
        val previousVersion = SharedPrefManager.getInstance(this).getIntegerByKey("app_version", -1)
        // Example: a stored 12 with VERSION_CODE 13 counts as an update, while a stored -1 is a
        // new install and returns false.
        var isUpdated = false

        if (BuildConfig.VERSION_CODE == previousVersion) {
            Log.d("UpdateTAG", "This is just a normal run")
        } else if (previousVersion == -1) {
            Log.d("UpdateTAG", "This is a new install or the user cleared the data/cache")
        } else {
            Log.d("UpdateTAG", "This is an update")
            isUpdated = true
        }
        SharedPrefManager.getInstance(this).setIntegerForKey(BuildConfig.VERSION_CODE, "app_version")

        return isUpdated
    }

    /**
     * Either file counts as present. For zipName "assets.zip" it checks fileDirectoryPath() +
     * "assets.zip" and fileDirectoryPath() + "assets.txt"; replace swaps every ".zip" occurrence,
     * not only the suffix.
     */
    private fun doesFileExist(): Boolean {

        try {
            val zipFilePath = fileDirectoryPath() + zipName
            val zipFile = File(zipFilePath)
            val modifiedZipName = zipName.replace(".zip", ".txt", false);
            val markerFilePath = fileDirectoryPath() + modifiedZipName
            val textFile: File = File(markerFilePath)
            if (zipFile.exists() && zipFile.isFile || textFile.exists() && textFile.isFile) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Creates the .txt marker so later launches' doesFileExist still succeeds after the zip is
     * removed. The zip is deleted only once the marker exists; if createNewFile fails, the zip
     * stays. is_assets_copied is set true in both cases before navigating.
     */
    internal fun deleteZipAndNavigateToMain() {

        val fileHelper = FileHelper(this@SplashActivity)

        val modifiedZipName = zipName.replace(".zip", ".txt", false);
        val markerFile = File(fileDirectoryPath(), modifiedZipName)
        if (!markerFile.exists()) {
            try {
                markerFile.createNewFile()
            } catch (ee: IOException) {
                ee.printStackTrace()
            }
        }
        if (markerFile.exists() && markerFile.isFile) {
            Log.d("FileTAG", "Deleting unnecessary zip file")
            val deleteFilePath = fileDirectoryPath() + zipName
            fileHelper.deleteFile(deleteFilePath)
        }
        SharedPrefManager.getInstance(this).setBooleanForKey("is_assets_copied", true)
        navigateToMainActivity()
    }

    /**
     * Hides the status text and progress bar. Non-subscribe apps show an orientation-specific
     * cover, enable tap-to-skip, and after SPLASH_TIMER play the extracted Assets/splash.gif and
     * open the main screen. Subscribe apps skip the cover and open after 1500 ms.
     */
    private fun navigateToMainActivity() {
        findViewById<TextView>(R.id.status).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar_horizontal).visibility = View.GONE
        if (!isSubscribeApp()) {
            findViewById<ImageView>(R.id.splash_screen).visibility = View.GONE
            setOrientation()

            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (AppUtility.isValidContextForGlide(this)) {
                    GlideApp.with(this)
                        .load(R.drawable.splash_portrait_min)
                        .into(findViewById<ImageView>(R.id.backgroungCover))
                }
                isAnimatedSplashLoaded = true

            } else {
                if (AppUtility.isValidContextForGlide(this)) {
                    GlideApp.with(this)
                        .load(R.drawable.splash_landscape)
                        .into(findViewById<ImageView>(R.id.backgroungCover))
                }
                isAnimatedSplashLoaded = true
            }

            handler?.postDelayed({
                canPlaySplashSound = false
                val draweeView = findViewById<SimpleDraweeView>(R.id.draweeViewOne)
                val uri: Uri = Uri.fromFile(File(fileDirectoryPath() + "Assets/splash.gif"))
                val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build()
                openMainActivity()
                draweeView.controller = controller
            }, SPLASH_TIMER)
        } else {
            setOrientation()
            SPLASH_TIMER = 1500
            handler?.postDelayed({
                openMainActivity()
            }, SPLASH_TIMER)
        }
    }

    /**
     * Copies a bundled asset into fileDirectoryPath() with a 1 KiB buffer, then unpacks
     * filesDir/filename into filesDir, reporting stages to the progress bar as
     * performActionForExpansionZipFile does. Exceptions are only logged.
     */
    internal fun copyFile(filename: String) {
        val assetManager = this.assets
        var out: OutputStream? = null
        try {
            val `in` = assetManager.open(filename)
            val outFile = File(fileDirectoryPath() + filename)
            out = FileOutputStream(outFile)
            var buff: Int
            val buffer = ByteArray(1024)
            buff = `in`.read(buffer)

            while (buff != -1) {
                out.write(buffer, 0, buff)
                buff = `in`.read(buffer)
                Log.d("Copy", "Copying...")

            }
            `in`.close()
            out.flush()
            out.close()

            val zipFile = File(filesDir, filename)
            val outputFolderPath = filesDir.absolutePath
            DecompressZip(zipFile, outputFolderPath) { stage ->
                when (stage) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75

                    }
                    2 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100

                    }
                }
            }

        } catch (e: Exception) {
            Log.e("tag", e.message.toString())
        }
    }

    private fun playSound(
        filePath: String
    ) {
        // The player is created for every non-Urdu app but started only while canPlaySplashSound
        // is still true; onDestroy releases it.
        if (!isUrduApp()) {
            mp = MediaPlayer.create(this@SplashActivity, R.raw.splash_)
            if (canPlaySplashSound) {
                canPlaySplashSound = false
                mp?.start()
            }
            mp?.setOnCompletionListener { canPlaySplashSound = false }
        }
    }

    private fun updateStatus(status: String, value: Int) {
    }

    override fun onDestroy() {
        // Removing every pending handler post stops the delayed navigation from firing after the
        // activity is destroyed; the media player is released last.
        mCancelValidation = true
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        mp?.release()
    }

}
