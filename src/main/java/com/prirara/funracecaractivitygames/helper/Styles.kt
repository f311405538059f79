package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Typeface

class Styles {

    /** A font from assets/fonts/, or null when it cannot be loaded. */
    fun fontStyle(fontFile: String, context: Context): Typeface? = try {
        // A missing file or bad font yields null instead of throwing.
        Typeface.createFromAsset(context.assets, "fonts/$fontFile")
    } catch (e: Exception) {
        null
    }
}
