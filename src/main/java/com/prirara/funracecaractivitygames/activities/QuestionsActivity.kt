package com.prirara.funracecaractivitygames.activities

import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizModuleItem
import com.prirara.funracecaractivitygames.models.QuizQAScreen
import com.prirara.funracecaractivitygames.models.Style
import com.prirara.funracecaractivitygames.utility.Constants

/**
 * The quiz linked to a fill-in-the-blank category (FillInTheBlankAdapter): the quiz screen run on
 * the QuizModuleItem passed in Constants.EXTRA_QUIZ_MODULE_MODEL (quiz mode unless told otherwise).
 */
class QuestionsActivity : LearnAndQuizActivity() {
    override fun readQuizCategory(): QuizCategory {
        // The extra must hold a QuizModuleItem. Only its questionsPath is used, which also keys
        // the saved scores (scoreId), and the question text gets a default Style.
        val item = intent.getSerializableExtra(Constants.EXTRA_QUIZ_MODULE_MODEL) as QuizModuleItem
        return QuizCategory(
            quizQAScreen = QuizQAScreen(questionTextStyle = Style()),
            questionsPath = item.questionsPath
        )
    }
}
