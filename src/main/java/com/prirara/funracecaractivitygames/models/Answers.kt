package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One answer of a quiz question; [result] is true for the right one. */
class Answers(
    var answer: String? = null,
    var result: Boolean = false
) : Serializable
