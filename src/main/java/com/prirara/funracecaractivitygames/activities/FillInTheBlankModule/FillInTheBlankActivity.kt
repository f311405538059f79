/*
 * Runs one level of a fill-in-the-blank game. onCreate reads the level index, module model and
 * quiz type from the intent, loads that level's question list, and places a FillInTheBlankFragment
 * in fl_questions. It also builds a horizontal timeline that shows one status image per question.
 * The call order matters: getDataFromIntent must fill mModuleModel and mPosition before
 * initialize, and initialize must load mModuleBlankCategory before loadFragment uses its button
 * images. The public methods setAnswer, updateTimeLine, disableButtons and moveToNextLevel are
 * never called inside this class; they take answers, results and end-of-level events from outside.
 * At the end of a level, the dialog callbacks relaunch this same activity for the next level or a
 * replay, sometimes behind a lock dialog.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.ImageViewAdapter
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.IDialogDismissListener
import com.prirara.funracecaractivitygames.dialogs.IDialogDouble
import com.prirara.funracecaractivitygames.dialogs.IDialogReplay
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.quiz.FillInTheBlankFragment
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_fitb.*

import java.text.SimpleDateFormat
import java.util.Date

class FillInTheBlankActivity : BaseActivity(), IDialogDouble, IDialogSingle, IItemPurchased,
    IDialogReplay, IDialogDismissListener {
    /**
     * Set only from the intent extra; if the intent carries no extras it stays uninitialized, and
     * initialize throws when it reads it.
     */
    private lateinit var mModuleModel: ModuleCategory
    /**
     * Zero-based index into mModuleModel.categories; stays -1 until the intent is read.
     */
    private var mPosition = -1
    /**
     * Holds one answer list per question, with the same index as mQuizCategoryQuestions; an empty
     * list means unanswered, which disableButtons and the timeline callback test by comparing
     * against arrayListOf().
     */
    var mUserSelectedAnswers = arrayListOf<ArrayList<String>>()
    /**
     * Compared against QuizType.LEARN, QUIZ and SCORES quizType values to choose the scoring,
     * sharing and Next-button behaviour.
     */
    var mQuizType = -1
    lateinit var mModuleBlankCategory: ModuleBlankCategory
    lateinit var mQuizCategoryQuestions: List<ActivityMatchingModule>
    /**
     * Timeline position most recently set, either by updateTimeLine or by a timeline tap.
     */
    var mTimelineIndex: Int = 0
    /**
     * Only appOrientation is read; a null manifest or a null orientation is treated as
     * "Landscape".
     */
    var mRootManifest: Manifest? = null
    lateinit var btnNext: ImageView

    /**
     * Hides the system UI and registers this activity for purchase callbacks, in addition to the
     * required call order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitb)
        hideSystemUI()
        getDataFromIntent()
        initialize()
        setOrientedLayout()
        loadFragment()
        setOnIItemPurchased(this)
    }

    /**
     * mQuizType is read back with getSerializable and cast to Int, so navigateToMe must have
     * stored an Int under ARG_QUIZ_TYPE.
     */
    private fun getDataFromIntent() {
        val bundle = intent.extras
        if (bundle != null) {
            mPosition = bundle.getInt(ARG_POSITION)
            mModuleModel = bundle.getSerializable(ARG_MODEL) as ModuleCategory
            mQuizType = bundle.getSerializable(ARG_QUIZ_TYPE) as Int
        }
        mRootManifest = rootManifest(this)
    }


    /**
     * Starts an interstitial check for BLANKS_NEXT, then loads the level file from rootPath plus
     * the category's filePath; the !! throws if that file has no activityMatchingModules.
     */
    private fun initialize() {
        checkForInterstitialAd(AdSubType.BLANKS_NEXT)
        layout_fitb.setBackgroundFromFile(mModuleModel.backgroundImage)
        btnNext = btn_next
        mModuleBlankCategory = moduleBlank(
            mModuleModel.rootPath + mModuleModel.categories[mPosition].filePath,
            this
        )
        mQuizCategoryQuestions = mModuleBlankCategory.activityMatchingModules!!
        // Adds one empty answer list per question, e.g. five questions give five empty lists, so
        // that setAnswer can assign by index.
        for (question in 0 until mQuizCategoryQuestions.size) {
            mUserSelectedAnswers.add(arrayListOf())
        }
        // Shows the one-based level number, e.g. mPosition 0 shows "Level 1".
        heading.setStyle(
            "Level " + (mPosition + 1),
            mModuleBlankCategory.levelStyle,
            true
        )

        // The share button shares content for the activity's own quiz type, so LEARN and QUIZ send
        // the current question and never the score.
        btn_share.run {
            setImageFromFile("share_image.png", true)
            setOnClickListener {
                MusicUtility(this@FillInTheBlankActivity).onSelection()
                share(mQuizType)
            }
        }
        muteUnMuteIv.setForMuteImage(this)
    }


    private fun setOrientedLayout() {
        // Landscape layout is applied at once when the device is already landscape and the
        // manifest asks for "Landscape" or sets no orientation (landscape is the default).
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (mRootManifest?.appOrientation ?: "Landscape") == "Landscape") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setLandScapeOrientation()
            layout_fitb.visibility = View.VISIBLE
        } else {
            layout_fitb.visibility = View.GONE
            requestedOrientation = if (mRootManifest?.appOrientation != null && !mRootManifest?.appOrientation.equals(
                    "Landscape"
                )
            ) {
                layout_fitb.visibility = View.VISIBLE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Always makes the layout visible after a configuration change, and reapplies the landscape
     * margins only when the new orientation is landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration
    ) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandScapeOrientation()
        }
        layout_fitb.visibility = View.VISIBLE
    }

    /**
     * Passes R.dimen.landscape_10 for two of the four margin arguments of fl_questions and 0 for
     * the other two.
     */
    private fun setLandScapeOrientation() {
        val landscapeHelper = LandscapeHelper(this)
        landscapeHelper.setViewMargin(
            fl_questions,
            R.dimen.landscape_10,
            0,
            R.dimen.landscape_10,
            0
        )
    }


    /**
     * Loads the model of the question the fragment currently shows. Its path is made of the root
     * path, "activities/", the level's categoryId and the file of the question at
     * mQuestionPosition. The !! throws when no FillInTheBlankFragment is attached; share calls
     * this method twice per message.
     */
    fun blankModel(): FillInTheBlankModel {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fl_questions) as? FillInTheBlankFragment
        return blankQuestions(
            mModuleModel.rootPath + "activities/" + "/" + mModuleModel.categories[mPosition].categoryId + "/" + mQuizCategoryQuestions[fragment?.mQuestionPosition!!].file,
            fragment.context!!
        )
    }


    /**
     * commit() only schedules the fragment replacement, so the fragment is not yet attached when
     * setAnswersList runs; the click handlers look it up again each time they fire.
     */
    private fun loadFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_questions, FillInTheBlankFragment(), "FRAGMENT_BLANK_QUESTION")
            .commit()
        btn_home.run {
            setImageFromFile(mModuleBlankCategory.homeButton.image, true)
            setOnClickListener {
                MusicUtility(this@FillInTheBlankActivity).onSelection()
                onBackPressed()
            }
        }

        btn_next.run {
            setImageFromFile(mModuleBlankCategory.nextButton.image, true)
            // The answer is read from the adapter first, then marked right or wrong, and only then
            // does the position advance; when no fragment is found, nothing happens.
            setOnClickListener {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.fl_questions) as? FillInTheBlankFragment
                fragment?.getAnswerFromAdapter(true)
                fragment?.setRightWrongAnswer()
                fragment?.incPosition()
            }
        }
        setAnswersList()
    }

    /**
     * Counts timeline entries equal to rightButtonImage, e.g. [right, cross, right, neutral] gives
     * 2.
     */
    private fun calculateScore(): Int {
        var totalCorrectAns = 0
        val adapter = rv_timeline?.adapter as ImageViewAdapter
        for (status in adapter.mImageList) if (status == mModuleBlankCategory.rightButtonImage) totalCorrectAns++
        return totalCorrectAns
    }

    /**
     * Replaces the status image at pos and refreshes the whole list; pos must be inside the
     * timeline list.
     */
    fun updateTimeLine(pos: Int, isCorrect: Boolean) {
        mTimelineIndex = pos
        (rv_timeline.adapter as ImageViewAdapter).mImageList[pos] =
            if (isCorrect) mModuleBlankCategory.rightButtonImage else mModuleBlankCategory.crossButtonImage
        (rv_timeline.adapter as ImageViewAdapter).notifyDataSetChanged()
    }

    /**
     * Overwrites the stored answer at that index; an index outside the question count throws.
     */
    fun setAnswer(questionPosition: Int, userSelectedAnswer: ArrayList<String>) {
        mUserSelectedAnswers[questionPosition] = userSelectedAnswer
    }

    /**
     * Starts every question on neutralButtonImage, one entry per question, and registers the tap
     * handler for the timeline.
     */
    private fun setAnswersList() {
        val answersList = ArrayList<String>()
        mModuleBlankCategory.activityMatchingModules?.forEach {
            answersList.add(mModuleBlankCategory.neutralButtonImage)
        }
        rv_timeline.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_timeline.adapter =
            ImageViewAdapter(mModuleBlankCategory, mQuizType, answersList) { position: Int ->
                try {
                    val activeQuestion =
                        (rv_timeline.adapter as ImageViewAdapter).activeQuestion
                    val fragment =
                        supportFragmentManager.findFragmentById(R.id.fl_questions) as? FillInTheBlankFragment
                    // A neutral (unanswered) entry loads only if it is the adapter's
                    // activeQuestion, so later unanswered questions cannot be jumped to; an entry
                    // with any other image always loads.
                    if (answersList[position] == mModuleBlankCategory.neutralButtonImage) {
                        if (position == activeQuestion) {
                            fragment?.mQuestionPosition = position
                            mTimelineIndex = position
                            fragment?.loadQuestion()
                        }
                    } else {
                        fragment?.mQuestionPosition = position
                        mTimelineIndex = position
                        fragment?.loadQuestion()
                    }
                    // Because && binds tighter than ||, LEARN always enables Next. Other modes
                    // enable it only on the last position with a non-empty answer. For example,
                    // with four questions, index 3 and answer ["a"] enable it, while index 2
                    // disables it.
                    val isEnabled =
                        mQuizType == QuizType.LEARN.quizType || mTimelineIndex == answersList.size - 1 && mUserSelectedAnswers[mTimelineIndex] != arrayListOf<String>()
                    setNextButtonEnabled(isEnabled)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("FITB", "Timeline exception: $e")
                }
            }
    }

    fun setRightWrongAnswer(questionNumber: Int) {
    }

    /**
     * Saves the score only outside LEARN mode, then shows the result as correct/total, e.g. "3/5".
     * The dialog's double, replay and right buttons lead to onRightClick/onLeftClick, onReplay and
     * shareTakeQuizListener.
     */
    fun moveToNextLevel() {
        if (mQuizType != QuizType.LEARN.quizType) saveScoreLocally(calculateScore())
        val levelCompleteDialog = LevelCompleteDialog(
            "Fill In The Blank Activity",
            calculateScore().toString() + "/" + mModuleBlankCategory.activityMatchingModules?.size,
            mQuizType
        )
        levelCompleteDialog.setIDialogDouble(this)
        levelCompleteDialog.setIDialogReplay(this)
        levelCompleteDialog.setIDialogRight(shareTakeQuizListener)
        levelCompleteDialog.show(supportFragmentManager, "Fill In The Blank Activity")
    }

    /**
     * Shows the interstitial only when it is loaded and not stopped, then requests the next one
     * for BLANKS_NEXT.
     */
    fun loadInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd?.isLoaded!! && !stopInterstitialAd) {
            mInterstitialAd?.show()
            Log.d("AdQuiz", "loadInterstitialAd() successful")
            checkForInterstitialAd(AdSubType.BLANKS_NEXT)
        } else {
            Log.d("AdQuiz", "loadInterstitialAd() not loaded")
        }
    }

    /**
     * Reads the stored QuizScoreModel array under key_score_quiz (empty by default), appends one
     * entry and writes the whole list back. Every call appends, so each replay adds a new record.
     * The entry's id is "score_Quiz" plus the categoryId, with the date as dd-MM-yyyy, a 12-hour
     * time with an AM/PM marker, and the question count as the total.
     */
    fun saveScoreLocally(totalCorrectAns: Int) {
        val histories: MutableList<QuizScoreModel> = ArrayList()
        val storedHistories =
            PowerPreference.getDefaultFile().getObject("key_score_quiz", Array<QuizScoreModel>::class.java, histories.toTypedArray())
        if (storedHistories.isNotEmpty()) for (h in storedHistories) histories.add(h)
        val sdf1 = SimpleDateFormat("dd-MM-yyyy")
        val currentDate = sdf1.format(Date())
        val sdf2 = SimpleDateFormat("hh:mm a")
        val currentTime = sdf2.format(Date())
        histories.add(
            QuizScoreModel(
                "score_Quiz" + mModuleModel.categories[mPosition].categoryId,
                currentDate,
                currentTime,
                totalCorrectAns,
                mQuizCategoryQuestions.size
            )
        )
        PowerPreference.getDefaultFile().put("key_score_quiz", histories)
    }

    /**
     * In LEARN mode it closes the dialog and restarts the same level in QUIZ mode; in QUIZ mode it
     * shares the score; any other mode does nothing.
     */
    private val shareTakeQuizListener: IDialogSingle = object : IDialogSingle {
        override fun onSingleClick(dialogInterface: DialogInterface) {
            if (mQuizType == QuizType.LEARN.quizType) {
                dialogInterface.dismiss()
                navigateToMe(this@FillInTheBlankActivity, mModuleModel, mPosition, QuizType.QUIZ.quizType)
                finish()
            } else if (mQuizType == QuizType.QUIZ.quizType) share(QuizType.SCORES.quizType)
        }
    }

    /**
     * LEARN shares the paragraph with orignalText, QUIZ shares it with missingText, and SCORES
     * shares correct/total. Any other type shares an empty message. Exceptions, such as blankModel
     * finding no fragment, are caught, and then nothing is shared.
     */
    private fun share(quizType: Int) {
        try {
            var message = ""
            if (quizType == QuizType.LEARN.quizType) {
                message = getString(
                    R.string.share_message,
                    getString(R.string.learn_with_me),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, packageName)
                )
                message += "\n" + "Paragraph:" + "\n" + blankModel().question + "\n" + "\n" + "Sentence:" + "\n" + blankModel().blank.orignalText
            } else if (quizType == QuizType.QUIZ.quizType) {
                message = getString(
                    R.string.share_message,
                    getString(R.string.help_me_solving),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, packageName)
                )
                message += "\n" + "Paragraph:" + "\n" + blankModel().question + "\n" + "\n" + "Sentence:" + "\n" + blankModel().blank.missingText
            } else if (quizType == QuizType.SCORES.quizType) {
                val score = calculateScore().toString() + "/" + mModuleBlankCategory.activityMatchingModules?.size
                message = getString(
                    R.string.share_message,
                    getString(R.string.can_you_beat_my_score),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, packageName)
                )
                message += "\n" + "Score: " + score
            }
            AppUtility().shareUtility(this, message)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * A next level exists only when the category count exceeds mPosition + 1; e.g. with 3
     * categories and mPosition 2, it goes back instead. The next level needs the lock dialog when
     * it has a lockedGroupId and no purchase was made.
     */
    override fun onRightClick(dialogInterface: DialogInterface) {
        if (mModuleModel.categories.size > mPosition + 1) {
            if (mModuleModel.categories[mPosition+1].lockedGroupId != null && !isItemPurchased()) {
                val levelLockDialog = LevelLockDialog()
                levelLockDialog.setIDialogSingle(this)
                levelLockDialog.setDismissOnSingleClick(false)
                levelLockDialog.setIDialogDismissListener(this)
                levelLockDialog.show(
                    supportFragmentManager,
                    "Fill In The Blank Activity"
                )
            } else {
                mPosition++
                navigateToMe(this, mModuleModel, mPosition, mQuizType)
                finish()
            }
        } else onBackPressed()
    }

    /**
     * Replay checks the lock of the current level, not the next one, and relaunches at the same
     * position and quiz type.
     */
    override fun onReplay(dialogInterface: DialogInterface) {
        if (mModuleModel.categories.size > mPosition) {
            if (mModuleModel.categories[mPosition].lockedGroupId != null && !isItemPurchased()) {
                val levelLockDialog = LevelLockDialog()
                levelLockDialog.setIDialogSingle(this)
                levelLockDialog.setDismissOnSingleClick(false)
                levelLockDialog.setIDialogDismissListener(this)
                levelLockDialog.show(
                    supportFragmentManager,
                    "Fill In The Blank Activity"
                )
            } else {
                navigateToMe(this, mModuleModel, mPosition, mQuizType)
                finish()
            }
        } else onBackPressed()
    }

    /**
     * The left button and a lock-dialog dismiss both lead to the exit dialog through
     * onBackPressed.
     */
    override fun onLeftClick(dialogInterface: DialogInterface) {
        onBackPressed()
    }

    override fun onDismissClick(dialogInterface: DialogInterface) {
        onBackPressed()
    }

    /**
     * Clears lockedGroupId on every category of this in-memory model; the model is passed to the
     * relaunched activity, so levels there open unlocked. It then advances one level and
     * relaunches.
     */
    override fun OnItemSuccessfullyPurchased() {
        for (cat in mModuleModel.categories) {
            cat.lockedGroupId = null
        }
        if (mModuleModel.categories.size > mPosition) {
            mPosition++
            navigateToMe(this, mModuleModel, mPosition, mQuizType)
            finish()
        } else onBackPressed()
    }

    /**
     * Shows the exit dialog instead of finishing the activity directly.
     */
    override fun onBackPressed() {
        showExitDialog(getString(R.string.levels))
    }

    /**
     * Disables Next only when enable is false and the answer at that position is still empty; e.g.
     * enable false with ["a"] stored still leaves Next enabled.
     */
    fun disableButtons(questionPosition: Int, enable: Boolean) {
        if (!enable && mUserSelectedAnswers[questionPosition] == arrayListOf<String>()) {
            setNextButtonEnabled(false)
        } else {
            setNextButtonEnabled(true)
        }
    }

    /**
     * Half opacity marks the disabled state, in addition to isEnabled.
     */
    private fun setNextButtonEnabled(enable: Boolean) {
        when {
            !enable -> {
                btnNext.isEnabled = false
                btnNext.alpha = 0.5f
            }
            else -> {
                btnNext.isEnabled = true
                btnNext.alpha = 1f
            }
        }
    }

    /**
     * The extras keys are private, so navigateToMe is the only way to build an intent this
     * activity can read.
     */
    companion object {
        private const val ARG_POSITION = "arg_position"
        private const val ARG_MODEL = "arg_model"
        private const val ARG_QUIZ_TYPE = "arg_quiz_type"

        /**
         * The model goes in as a serializable extra and is read back with getSerializable; the
         * position and the quiz type must match the keys used in getDataFromIntent.
         */
        fun navigateToMe(context: Context, quizModuleModel: ModuleCategory, levelPosition: Int, quizType: Int) {
            val intent = Intent(context, FillInTheBlankActivity::class.java)
            intent.putExtra(ARG_MODEL, quizModuleModel)
            intent.putExtra(ARG_POSITION, levelPosition)
            intent.putExtra(ARG_QUIZ_TYPE, quizType)
            context.startActivity(intent)
        }
    }
}
