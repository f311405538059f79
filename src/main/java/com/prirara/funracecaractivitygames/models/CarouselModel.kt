package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One module on the main screen (element of Manifest.modules). */
class CarouselModel(
    var moduleId: String? = null,
    var itemText: String? = null,
    var imagePath: String? = null,
    var backgroundImage: String? = null,
    var lockedGroupId: String? = null,
    var isDeletable: Boolean? = null,
    /** "quiz" | "blank" | "matching" */
    var moduleType: String? = null,
    /** Folder under Module/. */
    var path: String? = null
) : Serializable
