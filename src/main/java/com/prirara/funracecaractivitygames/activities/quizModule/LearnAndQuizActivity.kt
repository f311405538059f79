/*
 * Reads the quiz type and category from the intent, picks the interstitial subtype for that mode,
 * and in SCORES mode only lists stored scores and stops before any question is read. Otherwise it
 * loads the questions, sizes mUserAnswers to match them and attaches a QuizQuestionFragment under
 * its TAG, which the Next, Previous and Share buttons find again by that tag. setAnswer records a
 * choice and refreshes the buttons; showResultScreen scores mUserAnswers against the questions,
 * stores QUIZ scores, and offers REVIEW, which reloads the fragment with quizType switched.
 * readQuizCategory is open so a subclass can supply the category from other extras.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizQuestionModel
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.quiz.QuizQuestionFragment
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.showScores

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The quiz screen of one QuizCategory: hosts QuizQuestionFragment and runs it in LEARN, QUIZ or
 * REVIEW mode; SCORES mode only lists the category's stored scores.
 */
open class LearnAndQuizActivity : BaseActivity() {
    private lateinit var mQuizCategory: QuizCategory
    /**
     * Never set in SCORES mode, so reading it there throws.
     */
    lateinit var mQuizCategoryQuestions: List<QuizQuestionModel>
    var quizType = QuizType.QUIZ.quizType
    var mRootManifest: Manifest? = null

    /** The answer index chosen for each question, -1 while unanswered. */
    var mUserAnswers = IntArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_and_quiz)
        hideSystemUI()
        // A missing extra means QUIZ mode.
        quizType = intent.getIntExtra(ARG_QUIZ_TYPE, QuizType.QUIZ.quizType)
        mQuizCategory = readQuizCategory()
        mRootManifest = rootManifest(this)
        checkForInterstitialAd(
            when (quizType) {
                QuizType.LEARN.quizType -> AdSubType.QUIZ_LEARN
                QuizType.SCORES.quizType -> AdSubType.QUIZ_SCORE
                else -> AdSubType.QUIZ_NEXT
            }
        )
        // Returning here leaves mQuizCategoryQuestions unset and mUserAnswers empty; nothing below
        // runs in SCORES mode.
        if (quizType == QuizType.SCORES.quizType) {
            showScores(scoreId()) { finish() }
            return
        }
        mQuizCategoryQuestions = quizQustionsAnswers(mQuizCategory.questionsPath, this)
        // Same length as the questions, so answer and question share an index.
        mUserAnswers = IntArray(mQuizCategoryQuestions.size) { -1 }
        findViewById<View>(R.id.btn_quiz_next).setOnClickListener {
            MusicUtility(this).onSelection()
            // When the fragment is not attached the tap does nothing.
            questionFragment()?.incPosition()
        }
        findViewById<View>(R.id.btn_quiz_prev).setOnClickListener {
            MusicUtility(this).onSelection()
            // The QUIZ_PREV interstitial shows only when showAds allows it for this slot.
            if (showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_PREV)) loadInterstitialAd()
            questionFragment()?.decPosition()
        }
        findViewById<View>(R.id.btn_quiz_share).setOnClickListener {
            MusicUtility(this).onSelection()
            questionFragment()?.shareQuestion(quizType)
        }
        loadFragment()
    }

    /** The category this screen shows; QuestionsActivity builds it from its own extras. */
    protected open fun readQuizCategory(): QuizCategory =
        intent.getSerializableExtra(ARG_QUIZ_CATEGORY) as QuizCategory

    fun quizCategory(): QuizCategory = mQuizCategory

    private fun questionFragment() =
        supportFragmentManager.findFragmentByTag(QuizQuestionFragment.TAG) as? QuizQuestionFragment

    /** A new fragment starts at the first question (used at start and for REVIEW). */
    private fun loadFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_quiz_question, QuizQuestionFragment(), QuizQuestionFragment.TAG)
            .commit()
    }

    /** Previous is off on the first question; in QUIZ mode Next waits for an answer. */
    fun disableButtons(questionPosition: Int) {
        // In QUIZ mode at position 0 with no answer, both buttons are off; after setAnswer(0, 2)
        // Next turns on. In LEARN and REVIEW, Next is always on.
        setEnabled(findViewById(R.id.btn_quiz_prev), questionPosition > 0)
        setEnabled(
            findViewById(R.id.btn_quiz_next),
            quizType != QuizType.QUIZ.quizType || mUserAnswers[questionPosition] >= 0
        )
    }

    private fun setEnabled(view: View, enable: Boolean) {
        view.isEnabled = enable
        view.alpha = if (enable) 1f else 0.5f
    }

    fun setQuestionNumber(number: Int) {
        // Shows the number as passed against the question count, for example 3 of 10 as "3/10".
        findViewById<TextView>(R.id.tv_question_number).text = "$number/${mQuizCategoryQuestions.size}"
    }

    fun setAnswer(questionPosition: Int, answerIndex: Int) {
        mUserAnswers[questionPosition] = answerIndex
        disableButtons(questionPosition)
    }

    /** Questions whose chosen answer is a right one. */
    fun calculateScore(): Int = mQuizCategoryQuestions.indices.count {
        // getOrNull turns an unanswered -1 or an index past the answers into null, which counts as
        // wrong: with 4 answers and choice -1 the question scores nothing.
        mQuizCategoryQuestions[it].answers.getOrNull(mUserAnswers[it])?.result == true
    }

    /** Shows "score/total"; Review replays the questions with the chosen answers, Done leaves. */
    fun showResultScreen() {
        val score = calculateScore()
        // Only QUIZ mode saves; after Review switches quizType, a second result is not saved
        // again.
        if (quizType == QuizType.QUIZ.quizType) saveScore(score)
        if (showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_RESULT)) loadInterstitialAd()
        AlertDialog.Builder(this)
            .setTitle(R.string.quiz_result_title)
            .setMessage("$score/${mQuizCategoryQuestions.size}")
            .setCancelable(false)
            .setPositiveButton(R.string.quiz_review) { dialog, _ ->
                dialog.dismiss()
                // quizType must change before loadFragment so the new fragment starts in review
                // mode; mUserAnswers is kept for it to replay.
                quizType = QuizType.REVIEW.quizType
                loadFragment()
            }
            .setNegativeButton(R.string.quiz_done) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    /**
     * Scores are keyed by the question file's path, the same id showScores reads in SCORES mode.
     */
    private fun scoreId() = "score_Quiz" + mQuizCategory.questionsPath

    /** Appends to the PowerPreference score history, as FillInTheBlankActivity does. */
    private fun saveScore(score: Int) {
        // Reads the whole stored array (empty by default), appends one entry and writes it all
        // back under KEY_SCORES; the history is never trimmed.
        val histories = PowerPreference.getDefaultFile()
            .getObject(KEY_SCORES, Array<QuizScoreModel>::class.java, arrayOf()).toMutableList()
        // The same moment gives both strings: a day-month-year date and a 12-hour time with AM/PM.
        val now = Date()
        histories.add(
            QuizScoreModel(
                scoreId(), SimpleDateFormat("dd-MM-yyyy").format(now),
                SimpleDateFormat("hh:mm a").format(now), score, mQuizCategoryQuestions.size
            )
        )
        PowerPreference.getDefaultFile().put(KEY_SCORES, histories)
    }

    fun loadInterstitialAd() {
        // Shows only an ad that has finished loading while stopInterstitialAd is false, then
        // prepares the next QUIZ_NEXT ad.
        if (mInterstitialAd != null && mInterstitialAd?.isLoaded!! && !stopInterstitialAd) {
            mInterstitialAd?.show()
            checkForInterstitialAd(AdSubType.QUIZ_NEXT)
        }
    }

    override fun onBackPressed() {
        showExitDialog(getString(R.string.quiz_exit_text))
    }

    companion object {
        const val KEY_SCORES = "key_score_quiz"
        const val ARG_QUIZ_CATEGORY = "arg_quiz_category"
        const val ARG_QUIZ_TYPE = "arg_quiz_type"

        /** Opens quiz [position] of [moduleQuiz] in [quizType] (a QuizType.quizType value). */
        fun navigateToMe(context: Context, moduleQuiz: ModuleQuizCategory, position: Int, quizType: Int) {
            val intent = Intent(context, LearnAndQuizActivity::class.java)
            // Throws when quizCategories is null or position is outside it.
            intent.putExtra(ARG_QUIZ_CATEGORY, moduleQuiz.quizCategories!![position])
            intent.putExtra(ARG_QUIZ_TYPE, quizType)
            context.startActivity(intent)
        }
    }
}
