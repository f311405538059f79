package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Text style from the content JSON: colour "#RRGGBB", size in sp, asset font file (may be null). */
class Style(
    var textColor: String? = null,
    var fontSize: Float? = null,
    var fontName: String? = null
) : Serializable
