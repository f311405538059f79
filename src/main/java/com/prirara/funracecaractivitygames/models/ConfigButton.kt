package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** The learn / scores / quiz buttons of a category row. buttonName holds the three labels (learn, scores, quiz). */
class ConfigButton(
    var buttonClickSound: String = "click.mp3",
    var learnButtonRedirectionNavigationSequence: String? = null,
    var mLearnButton: List<ButtonModel?> = ArrayList(),
    var mQuizButton: List<ButtonModel> = ArrayList(),
    var mScoresButton: List<ButtonModel> = ArrayList(),
    var btnStyle: Style = Style(),
    var mBackgroundTray: List<Tray?> = ArrayList(),
    var dependentQuizLink: String? = null,
    var resultButtonRedirectionNavigationSequence: String? = null,
    var buttonName: List<String> = ArrayList(),
    var style: Style = Style(),
    var buttonImage: String? = null
) : Serializable
