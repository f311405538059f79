package com.prirara.funracecaractivitygames.utility

import android.os.Handler
import android.os.Looper
import android.util.Log
import net.lingala.zip4j.core.ZipFile
import java.io.File
import kotlin.concurrent.thread

/**
 * Unzips [zipFile] into [outputFolderPath] as soon as it is made, reporting stage 0 (started),
 * 1 (extracted) and 2 (done) to [onStage] on the main thread. Made off the main thread (as the
 * splash's copy tasks do) it extracts right there, so the zip is complete when the constructor
 * returns; made on the main thread it extracts on a new thread.
 */
class DecompressZip(zipFile: File, outputFolderPath: String, onStage: (Int) -> Unit) {

    init {
        val main = Handler(Looper.getMainLooper())
        val extract = {
            main.post { onStage(0) }
            ZipFile(zipFile).extractAll(outputFolderPath)
            main.post { onStage(1) }
            main.post { onStage(2) }
        }
        // Off the main thread, errors from extractAll reach the caller instead of being logged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            extract()
        } else {
            // Here a failure is only logged, so onStage(1) and onStage(2) never arrive.
            thread { runCatching(extract).onFailure { Log.e("DecompressZip", "Extraction failed", it) } }
        }
    }
}
