/*
 * These are string keys shared by the caller and the screen it opens. The module values choose the
 * category action, and the EXTRA_ values name intent extras. Each key must match exactly on both
 * sides.
 */
package com.prirara.funracecaractivitygames.utility

/** Category actions (openCategory) and the extras of the screens they open. */
object Constants {
    const val LEARN_MODULE = "learn_module"
    const val GIVE_QUIZ_MODULE = "give_quiz_module"
    const val SCORE_MODULE = "score_module"

    const val KEY_QUIZ_MODULE = "quiz_module"

    const val EXTRA_QUIZ_MODULE_MODEL = "extra_quiz_module_model"
    const val EXTRA_MODULE_NAME = "extra_module_name"
    const val EXTRA_IS_HAS_CONVERSATION = "extra_is_has_conversation"
    const val EXTRA_CELL_BACKGROUND_NAME = "extra_cell_background_name"
    const val EXTRA_BUTTON_STYLE = "extra_button_style"
    const val EXTRA_BUTTON_BACKGROUND_NAME = "extra_button_background_name"
}
