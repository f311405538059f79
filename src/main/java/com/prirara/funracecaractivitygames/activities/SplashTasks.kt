package com.prirara.funracecaractivitygames.activities

import android.os.AsyncTask
import android.util.Log
import android.widget.ProgressBar
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.Helpers
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/** Longest wait (ms) for the bundled zip's extraction before the splash moves on anyway. */
private const val EXTRACTION_TIMEOUT = 60_000L

/**
 * Background work of the first run: copies the bundled zip (copyFile also starts its
 * extraction), waits until the extraction reports its last stage (SplashActivity then sets
 * the progress bar to 100), and then, on the UI thread, deletes the zip and opens the main screen.
 */
fun initTask(activity: SplashActivity): AnkoAsyncContext<SplashActivity>.() -> Unit = {
    activity.copyFile(activity.zipName)
    val progressBar = activity.findViewById<ProgressBar>(R.id.progress_bar_horizontal)
    val deadline = System.currentTimeMillis() + EXTRACTION_TIMEOUT
    while (progressBar.progress < 100 && System.currentTimeMillis() < deadline) Thread.sleep(50)
    uiThread { it.deleteZipAndNavigateToMain() }
}

/** Extracts the verified expansion files, marks them verified, then starts the app on the UI thread. */
fun initExpansionAPKWorkTask(activity: SplashActivity): AnkoAsyncContext<SplashActivity>.() -> Unit = {
    activity.verifyXAPKFiles()
    SharedPrefManager.getInstance(activity).setBooleanForKey("is_xapk_files_verified", true)
    uiThread { it.startApp() }
}

/**
 * Runs after a download completes: checks that every expansion file is present with its
 * expected size, reporting progress to the splash; when all are there they are extracted
 * (initExpansionAPKWorkTask), which starts the app.
 */
class validateXAPKZipFilesTask(private val activity: SplashActivity) :
    AsyncTask<Any, DownloadProgressInfo, Boolean>() {

    override fun doInBackground(vararg params: Any?): Boolean {
        // Without a list of expansion files, validation fails and nothing starts.
        val files = activity.xAPKS ?: return false
        // Keeps the total at 1 or more when there are no files or all sizes are 0. For example,
        // sizes 300 and 700 report 300/1000, then 1000/1000.
        val total = files.sumOf { it.fileSize }.coerceAtLeast(1)
        var checked = 0L
        for (xf in files) {
            // Checked before each file, so a cancel takes effect at the next file.
            if (activity.mCancelValidation) return false
            val fileName = Helpers.getExpansionAPKFileName(activity, xf.isMain, xf.fileVersion)
            // A file that is missing or has the wrong size ends the check with false.
            if (!Helpers.doesFileExist(activity, fileName, xf.fileSize, false)) return false
            checked += xf.fileSize
            // Progress is reported only after each whole file.
            publishProgress(DownloadProgressInfo(total, checked, 0, 0f))
        }
        return true
    }

    override fun onProgressUpdate(vararg values: DownloadProgressInfo) {
        // Each publishProgress sends one value, so values[0] is the latest.
        activity.onDownloadProgress(values[0])
    }

    override fun onPostExecute(result: Boolean) {
        if (result) {
            // Cleared before extraction starts; initExpansionAPKWorkTask sets it true only after
            // verifyXAPKFiles returns, so an interrupted extraction leaves it false.
            SharedPrefManager.getInstance(activity).setBooleanForKey("is_xapk_files_verified", false)
            activity.doAsync(task = initExpansionAPKWorkTask(activity))
        } else {
            // After a failure or cancel this task moves nothing on; it only logs.
            Log.d(activity.XAPK_TAG, "Expansion file validation failed or was cancelled.")
        }
    }
}
