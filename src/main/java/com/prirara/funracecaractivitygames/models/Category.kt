package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One level of a fill-in-the-blank module. */
class Category(
    /** ModuleBlankCategory file, relative to ModuleCategory.rootPath. */
    var filePath: String? = null,
    var categoryId: String? = null,
    var lockedGroupId: String? = null,
    var categoryIcon: String = "",
    var configButton: ConfigButton? = null,
    /** Title of the category (named like the class, as the callers read it). */
    var Category: String? = null,
    var quizCategory: String? = null,
    var quizmodule: List<QuizModuleItem>? = null,
    var dependentQuizModule: String? = null,
    var cellImage: String? = null,
    var questionOrConversation: String? = null
) : Serializable
