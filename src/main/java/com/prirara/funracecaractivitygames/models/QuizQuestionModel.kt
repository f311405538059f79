package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One quiz question; [image] is a file under Assets/ (optional). */
class QuizQuestionModel(
    var question: String? = null,
    var image: String? = null,
    var answers: List<Answers> = ArrayList()
) : Serializable
