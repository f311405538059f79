package com.prirara.funracecaractivitygames.callbacks

/** Progress of a FileHelper download. */
interface IDownloadListener {
    fun onError(code: Int?, message: String)
    /**
     * This is reported as the download advances; progress is display text.
     */
    fun onProgress(percent: Int, progress: String)
    fun onFinish(path: String)
}
