package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A quiz module file entry: its quizzes and the look of their rows. */
class ModuleQuizCategory(
    var quizCategories: List<QuizCategory>? = null,
    var configButton: ConfigButton = ConfigButton(),
    var cellImage: String? = null
) : Serializable
