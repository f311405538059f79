package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Element of ConfigButton.mLearnButton / mQuizButton / mScoresButton (one per row). */
class ButtonModel : Serializable
