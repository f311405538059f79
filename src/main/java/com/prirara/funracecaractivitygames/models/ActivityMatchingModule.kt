package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A content file entry: a matching activity (module manifest) or a fill-in-the-blank question (level file). */
class ActivityMatchingModule(
    var file: String = "",
    var crossButtonImage: String? = null,
    var screenBGImage: String? = null,
    var contentName: String? = null,
    /** Image shown for the entry in the module list. */
    var image: String? = null
) : Serializable
