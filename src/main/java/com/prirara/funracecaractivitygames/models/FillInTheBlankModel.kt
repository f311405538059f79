package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One fill-in-the-blank question. */
class FillInTheBlankModel(
    var question: String? = null,
    var blank: Blank = Blank()
) : Serializable

/** The sentence whole ([orignalText], spelling as read) and with its gap ([missingText], gap = "___"). */
class Blank(
    var orignalText: String? = null,
    var missingText: String? = null
) : Serializable
