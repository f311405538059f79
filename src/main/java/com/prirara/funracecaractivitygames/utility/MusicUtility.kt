/*
 * Plays a one-off sound from the Assets folder under the app's files directory, only while the
 * stored music switch is on; each player releases itself once playback completes.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import java.io.File

/** Short sounds from <filesDir>/Assets/, silent while music is switched off ("is_background_music"). */
class MusicUtility(private val context: Context) {

    val isMusicAllowed: Boolean
        get() = SharedPrefManager.getInstance(context).getBooleanByKey("is_background_music")

    fun onSelection(sound: String = CLICK_SOUND) {
        val file = File(context.filesDir, "Assets/$sound")
        if (!isMusicAllowed || !file.exists()) return
        // MediaPlayer.create returns null when the file can't be played, and then nothing runs.
        MediaPlayer.create(context, Uri.fromFile(file))?.run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    companion object {
        const val CLICK_SOUND = "click.mp3"
    }
}
