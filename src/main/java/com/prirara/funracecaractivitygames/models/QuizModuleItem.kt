package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A quiz linked to a category (Category.quizmodule). */
class QuizModuleItem(
    var QuizModuleId: String? = null,
    var QuizName: String? = null,
    /** Its questions file (List<QuizQuestionModel>), relative to filesDir; QuestionsActivity reads it. */
    var questionsPath: String? = null
) : Serializable
