/*
 * Downloads an archive with PRDownloader into the app's files directory and reports progress, the
 * saved path or an error to an IDownloadListener. It can then unpack that archive with zip4j on a
 * background thread and optionally delete it. Recursive helpers copy or delete files and folders.
 * deleteRootDirChildren skips any entry named "mathAddition.zip", which is also download's default
 * file name, so the fetched archive is not removed by that clearing. The only state is the Context
 * used for paths and strings.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.network.NetworkUtility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

import net.lingala.zip4j.core.ZipFile

import org.jetbrains.anko.doAsync

class FileHelper(private val context: Context) {

    /**
     * Returns PRDownloader's download id, or -1 when there is no network. In that case
     * listener.onError(-1, ...) is called at once and nothing is started.
     */
    fun download(
        url: String,
        dirPath: String = context.filesDir.absolutePath,
        fileName: String = "mathAddition.zip",
        listener: IDownloadListener?
    ): Int {
        Log.d("FileTAG", "Download URL: $url")
        Log.d("FileTAG", "Directory for Save: $dirPath")
        Log.d("FileTAG", "Filename for Save: $fileName")

        var downloadId = -1

        if (!NetworkUtility.isConnectedToNetwork(context)) {
            listener?.onError(-1, context.getString(R.string.check_internet))

        } else {
            val dir = File(dirPath)
            // mkdir creates only the last folder level, so the parent of dirPath must already
            // exist.
            if (!dir.exists())
                dir.mkdir()

            //Download
            downloadId = PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnProgressListener { progress: Progress ->
                    // An unknown (0 or -1) length gives no percentage: 0 is reported.
                    val progressPercent: Long = if (progress.totalBytes > 0) progress.currentBytes * 100 / progress.totalBytes else 0
                    // For example, 5 MiB received of 10 MiB gives a percentage of 50 and the text
                    // "5.00/10.00 MB".
                    val progressString: String =
                        getProgressSize(progress.currentBytes, progress.totalBytes)
                    listener?.onProgress(progressPercent.toInt(), progressString)
                }
                .setOnCancelListener {
                    Log.d("FileTAG", context.getString(R.string.cancelled))
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The listener gets the full saved path, such as filesDir +
                        // "/mathAddition.zip".
                        listener?.onFinish("$dirPath${File.separator}$fileName")
                    }

                    override fun onError(error: com.downloader.Error?) {
                        // code is null when error is null. Only 404 gets its own message; every
                        // other code shares the generic one.
                        val code: Int? = error?.responseCode
                        val message: String = error?.serverErrorMessage ?: ""
                        Log.e("FileTAG", "onError() --> Message: $message")
                        Log.e("FileTAG", "onError() --> Response code: $code")
                        val messageError =
                            when (code) {
                                404 -> context.getString(R.string.error_404)
                                else -> context.getString(R.string.some_unknown_error)
                            }
                        listener?.onError(code, messageError)
                    }
                })
        }

        return downloadId
    }

    /**
     * The callback fires with false on the calling thread if opening the ZipFile throws. Otherwise
     * it fires from the doAsync background thread, so UI work in it needs a thread switch.
     */
    fun extract(
        filePath: String,
        deleteFiles: Boolean,
        outputFolderPath: String = context.filesDir.absolutePath,
        callback: (Boolean) -> Unit
    ) {
        try {
            Log.d("FileTAG", "Extraction started")

            val zipFile = File(filePath)
            val zip: ZipFile = ZipFile(zipFile)

            Log.d("FileTAG", "Extraction zip path: $zipFile")
            Log.d("FileTAG", "Extraction output folder path: $outputFolderPath")

            doAsync {
                try {
                    zip.extractAll(outputFolderPath)
                    // The archive is removed only after extractAll succeeded.
                    if (deleteFiles) deleteFile(filePath)
                    callback.invoke(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.invoke(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FileTAG", "extract() Exception: --> $e")
            callback.invoke(false);
        }
    }

    fun deleteFile(filePath: String) {
        val file = File(filePath)
        Log.d("FileTAG", "Delete file path: $file")
        if (file.exists()) {
            file.delete()
            Log.d("FileTAG", "File deleted successfully.")
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the rest in place. A
     * missing file yields false because File.delete returns false.
     */
    fun deleteDir(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            if (children != null && children.isNotEmpty()) {
                for (i in children.indices) {
                    val success = deleteDir(File(file, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return file.delete()
    }

    fun deleteRootDirChildren(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            if (children != null && children.isNotEmpty()) {
                for (i in children.indices) {
                    // An entry with this name is skipped at any depth. A subfolder holding one
                    // therefore stays non-empty, its delete fails, and the whole call returns
                    // false.
                    if (children[i] != "mathAddition.zip") {
                        val success = deleteRootDirChildren(File(file, children[i]))
                        if (!success) {
                            return false
                        }
                    }
                }
            }
        }

        // Keep the files directory itself when only the downloaded archive is left in it
        if (file.absolutePath == context.filesDir.absolutePath) {
            val children = file.list()
            // If the files directory ends up completely empty, this check fails and the files
            // directory itself is deleted below.
            if (children != null && children.isNotEmpty() && children.size == 1 && children[0] == "mathAddition.zip"
            ) {
                return true
            }
        }

        return file.delete()
    }

    /** Copies [source] (a file or a whole folder) to [destination]; false when any part failed. */
    fun copyDirs(source: File, destination: File): Boolean {
        try {
            // Folders are recreated one level at a time as the recursion descends, so each mkdir
            // has its parent already in place.
            if (source.isDirectory) {
                if (!destination.exists()) {
                    destination.mkdir()
                }
                val files = source.list()
                if (files != null && files.isNotEmpty()) {
                    for (i in files.indices)
                        // Copying stops at the first failing entry, so a partial copy can remain.
                        if (!copyDirs(File(source, files[i]), File(destination, files[i]))) return false
                }
            } else {
                // A plain file is streamed 1024 bytes at a time. FileOutputStream truncates an
                // existing destination before writing.
                FileInputStream(source).use { fis ->
                    FileOutputStream(destination).use { fos ->
                        val b = ByteArray(1024)
                        var n = fis.read(b)
                        while (n != -1) {
                            fos.write(b, 0, n)
                            n = fis.read(b)
                        }
                        fos.flush()
                    }
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FileTAG", "copyDirs() Exception: --> $e")
            Log.e("FileTAG", "copyDirs() Source: --> $source")
            Log.e("FileTAG", "copyDirs() Destination: --> $destination")
            return false
        }
    }

    private fun getProgressSize(currentBytes: Long, totalBytes: Long): String {
        return "${getBytesToMBString(currentBytes)}/${getBytesToMBString(totalBytes)} MB"
    }

    private fun getBytesToMBString(bytes: Long): String {
        // Divides by 1024 × 1024. Locale.ENGLISH keeps the decimal point a dot; for example,
        // 1572864 bytes gives "1.50".
        return String.format(Locale.ENGLISH, "%.2f", bytes.toDouble() / (1024.00 * 1024.00))
    }
}
