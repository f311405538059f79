package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.app.AlertDialog

import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.ButtonModel
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.models.Style

/**
 * A fill-in-the-blank row's button (FillInTheBlankAdapter) on level [position] of the module that
 * the hosting ModuleActivity shows: LEARN_MODULE and GIVE_QUIZ_MODULE open the level in
 * FillInTheBlankActivity, SCORE_MODULE lists the level's stored scores. The other arguments
 * describe the row and are not needed to open it.
 */
fun Activity.openCategory(
    module: String, hasConversation: Boolean, title: String, icon: String?, button: ButtonModel?,
    btnStyle: Style?, clickSound: String?, position: Int, sequence: String?
) {
    // Outside a ModuleActivity there is no module category to open, so the tap does nothing.
    val moduleCategory = (this as? ModuleActivity)?.mModuleCategory ?: return
    // Module values other than these three open nothing. position must index
    // moduleCategory.categories.
    when (module) {
        Constants.LEARN_MODULE ->
            FillInTheBlankActivity.navigateToMe(this, moduleCategory, position, QuizType.LEARN.quizType)
        Constants.GIVE_QUIZ_MODULE ->
            FillInTheBlankActivity.navigateToMe(this, moduleCategory, position, QuizType.QUIZ.quizType)
        Constants.SCORE_MODULE ->
            showScores("score_Quiz" + moduleCategory.categories[position].categoryId)
    }
}

/**
 * Lists the scores stored under PowerPreference "key_score_quiz" with id [scoreId], newest first
 * ("date time  score/total"); [onDone] runs when the dialog is closed.
 */
fun Activity.showScores(scoreId: String, onDone: () -> Unit = {}) {
    // With nothing stored the default empty array yields the no-scores message. reversed puts the
    // last stored score first.
    val scores = PowerPreference.getDefaultFile()
        .getObject(LearnAndQuizActivity.KEY_SCORES, Array<QuizScoreModel>::class.java, arrayOf())
        .filter { it.id == scoreId }.reversed()
    AlertDialog.Builder(this)
        .setTitle(R.string.quiz_scores_title)
        .setMessage(
            if (scores.isEmpty()) getString(R.string.quiz_no_scores)
            else scores.joinToString("\n") { "${it.date} ${it.time}  ${it.score}/${it.total}" }
        )
        .setCancelable(false)
        .setPositiveButton(R.string.quiz_done) { dialog, _ ->
            dialog.dismiss()
            // The dialog cannot be cancelled, so Done is the only way out and onDone always runs
            // when it closes.
            onDone()
        }
        .show()
}
