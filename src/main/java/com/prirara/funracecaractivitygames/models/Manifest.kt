package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Root manifest.json of the content: icons, orientation, title styles and the modules of the main screen. */
class Manifest(
    var globalUnmuteIcon: String? = null,
    var globalMuteIcon: String? = null,
    /** "Landscape" or "Portrait". */
    var appOrientation: String? = null,
    var defaultBackContentImage: String? = null,
    var intro: Intro = Intro(),
    var moduleTitle: ModuleTitle? = null,
    var style: ManifestStyle = ManifestStyle(),
    var modules: ArrayList<CarouselModel>? = null,
    var backgroundMusic: String? = null
) : Serializable

/**
 * Back button of the intro screen; its image name defaults to an empty string.
 */
class Intro(var previousButton: ImageButtonModel = ImageButtonModel()) : Serializable

/** An image button; [image] is a file name under Assets/. */
class ImageButtonModel(var image: String = "") : Serializable

/**
 * Unlike ManifestStyle.titleStyle, this style may be null.
 */
class ModuleTitle(var style: Style? = null) : Serializable

/**
 * Defaults to a Style() whose fields are all null.
 */
class ManifestStyle(var titleStyle: Style = Style()) : Serializable
