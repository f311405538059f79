package com.prirara.funracecaractivitygames.utility

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.Style
import java.io.File

/**
 * Loads an image file through Glide (so GlideApp.clear(view) empties it again): [path] is a name
 * under <filesDir>/Assets/ when [isAssetsFile], else a full path. Null does nothing.
 */
fun ImageView.setImageFromFile(path: String?, isAssetsFile: Boolean = false) {
    if (path == null) return
    // Unlike setBackgroundFromFile, the default here treats path as a full path.
    GlideApp.with(this).load(if (isAssetsFile) File(context.filesDir, "Assets/$path") else File(path)).into(this)
}

/** Sets a background image; [fileName] is under <filesDir>/Assets/ unless [isAssetsFile] is false. */
fun View.setBackgroundFromFile(fileName: String?, isAssetsFile: Boolean = true) {
    if (fileName == null) return
    val file = if (isAssetsFile) File(context.filesDir, "Assets/$fileName") else File(fileName)
    // A missing file or an undecodable image leaves the current background as it is.
    if (file.exists()) Drawable.createFromPath(file.path)?.let { background = it }
}

/** Shows [text] in a content [style]: colour, size in sp ([fontSize] when above 0), asset font, bold on request. */
fun TextView.setStyle(text: String?, style: Style, isBold: Boolean = false, fontSize: Float = 0f) {
    this.text = text
    // parseColor throws IllegalArgumentException for text it cannot read.
    style.textColor?.let { setTextColor(Color.parseColor(it)) }
    (if (fontSize > 0f) fontSize else style.fontSize)?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
    // Without a font name the current typeface is kept and only its weight changes.
    val font = style.fontName?.let { Styles().fontStyle(it, context) } ?: typeface
    setTypeface(font, if (isBold) Typeface.BOLD else Typeface.NORMAL)
}

/** Shows the mute or unmute icon; a tap switches the music (pref "is_background_music") and the icon. */
fun ImageView.setForMuteImage(activity: BaseActivity) {
    val manifest = BaseActivity.rootManifest(activity)
    activity.setMuteUnMuteImage(this, manifest)
    setOnClickListener {
        val prefs = SharedPrefManager.getInstance(activity)
        // Flips the stored flag; the new value decides whether music starts or stops.
        val musicOn = !prefs.getBooleanByKey("is_background_music")
        prefs.setBooleanForKey("is_background_music", musicOn)
        if (musicOn) activity.setBackgroundMusic(manifest.backgroundMusic) else BackgroundSoundService.stopMe(activity)
        activity.setMuteUnMuteImage(this, manifest)
    }
}

/** Loads an ad image and calls [onLoaded] once it is ready; a null url loads nothing. */
fun ImageView.setAdImageFromUrl(url: String?, onLoaded: () -> Unit) {
    if (url == null) return
    GlideApp.with(this).load(url).listener(object : RequestListener<Drawable> {
        // onLoaded is not called on failure; returning false leaves Glide's own error handling as
        // usual.
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
        ) = false

        override fun onResourceReady(
            resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
        ): Boolean {
            onLoaded()
            // Returning false lets Glide still set the drawable into the view.
            return false
        }
    }).into(this)
}

/** findChildViewUnder for screen (raw) coordinates. */
fun RecyclerView.findChildViewUnderActual(rawX: Float, rawY: Float): View? {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // Converts screen coordinates to this view's own, e.g. raw x 500 with the list at screen x 100
    // gives 400.
    return findChildViewUnder(rawX - location[0], rawY - location[1])
}
