package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One fill-in-the-blank level: its question files and the images of its screen. */
class ModuleBlankCategory(
    var activityMatchingModules: List<ActivityMatchingModule>? = null,
    var levelStyle: Style = Style(),
    var homeButton: ImageButtonModel = ImageButtonModel(),
    var nextButton: ImageButtonModel = ImageButtonModel(),
    var rightButtonImage: String = "",
    var crossButtonImage: String = "",
    var neutralButtonImage: String = ""
) : Serializable
