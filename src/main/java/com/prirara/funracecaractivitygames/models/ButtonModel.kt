package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Element of ConfigButton.mLearnButton / mQuizButton / mScoresButton (one per row). */
class ButtonModel(
    var name: String? = null,
    var image: String? = null,
    /** Content file the button opens, relative to filesDir. */
    var path: String? = null
) : Serializable
