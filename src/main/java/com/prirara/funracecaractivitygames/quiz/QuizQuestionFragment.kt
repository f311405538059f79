/*
 * Shows one question at a time from the hosting activity's question list, reusing a single
 * fragment and its views while a zero-based index moves through the list. onViewCreated styles the
 * screen and then calls loadQuestion, which fills the question text, the optional image, the
 * answer list and the analytics screen path for the current index. incPosition and decPosition
 * move that index and reload, clamping at both ends; stepping past the last question opens results
 * or goes back, depending on the parent's quiz type. An answer tap is reported to the parent
 * through setAnswer along with the current index, and shareQuestion builds share text from the
 * same index.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.adapter.QuizAnswerAdapter
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Answers
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizQuestionFragment : Fragment() {
    /**
     * Set in onAttach, so any use before the fragment is attached throws an uninitialized-property
     * error.
     */
    lateinit var mQuestionParent: LearnAndQuizActivity
    /**
     * Zero-based index into mQuestionParent.mQuizCategoryQuestions; incPosition and decPosition
     * keep it within 0 to size minus 1.
     */
    private var mQuestionPosition = 0

    /**
     * Rewritten on every layout pass by the listener registered in checkScroll.
     */
    var mIsScrollable = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the host activity rather than the passed context, and fails attachment with
        // ClassCastException for any other host.
        if (activity !is LearnAndQuizActivity)
            throw ClassCastException("parent must be learn and quiz activity")
        mQuestionParent = activity as LearnAndQuizActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before loadQuestion, which hands mQuestionParent.firebaseAnalytics to screen
        // tracking.
        mQuestionParent.firebaseAnalyticsInstance()
        view.findViewById<ScrollView>(R.id.scroll_question).setBackgroundFromFile(
            mQuestionParent.quizCategory().quizQAScreen?.questionBackground
        )
        val questionText = view.findViewById<TextView>(R.id.tv_question)
        // The `!!` throws if the category has no QA screen or no question text style.
        questionText
            .setStyle(
                "",
                mQuestionParent.quizCategory().quizQAScreen?.questionTextStyle!!,
                true,
                AppUtility.getBiggerFontSize(
                    questionText.context
                )
            )
        loadQuestion()
        checkScroll(view)
        // Starts each newly created view at the top of the content.
        requireView().findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_UP)
    }

    private fun loadQuestion() {

        // The parent is given the index so it can adjust its own buttons for this position.
        mQuestionParent.disableButtons(mQuestionPosition)
        // Shown to the user as a one-based number, so index 0 displays as question 1.
        mQuestionParent.setQuestionNumber(mQuestionPosition + 1)
        if (view != null) {
            view?.findViewById<TextView>(R.id.tv_question)?.text =
                mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].question
        }

        // With an image the answer list gets one margin set, and without it a different set, so
        // the list sits differently when the image is gone.
        if (mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].image != null) {
            if (view != null) {
                view?.findViewById<ImageView>(R.id.iv_question)?.setImageFromFile(
                    mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].image!!,
                        true
                )
            }
            if (view != null) {
                view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.VISIBLE
            }
            if (view != null) {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                    LandscapeHelper(mQuestionParent).setViewMargin(
                        it, 0, 0, 0,
                            R.dimen.landscape_quizAnswer_topMargin_10
                    )
                }
            }
        } else {
            if (view != null) {
                view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.GONE
            }
            if (view != null) {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                    LandscapeHelper(mQuestionParent).setViewMargin(it, 0,
                    R.dimen.landscape_quizAnswer_topMargin_10, 0,
                        R.dimen.landscape_quizAnswer_topMargin_10)
                }
            }
        }

        if (view != null) {
            // The arrow jumps to the bottom of the content; its visibility is handled separately
            // by setArrowVisibility.
            view?.findViewById<ImageView>(R.id.iv_scroll_down)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        view!!.findViewById<NestedScrollView>(R.id.scroll_view)!!
                            .fullScroll(View.FOCUS_DOWN)
                    }
                })
        }
        setAnswers(mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].answers)

        // Replaces the last breadcrumb rather than adding to it, so moving between questions keeps
        // the screen path the same length; the label uses the zero-based index, so the first
        // question is logged as "Question 0".
        FirebaseAnalyticsTracking.removeLastItem()
        FirebaseAnalyticsTracking.append("Question " + mQuestionPosition)

        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            false,
            mQuestionParent.firebaseAnalytics
        )
    }

    private fun checkScroll(root: View) {
        val scrollView =
            root.findViewById<NestedScrollView>(com.prirara.mathaddition.R.id.scroll_view)

        // The listener is never removed, so the arrow is rechecked after every layout, including
        // after a new question loads into the same views.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Direction 1 means downward: true while more content lies below the visible area.
                mIsScrollable = scrollView.canScrollVertically(1) // Check if scrolling is possible
                setArrowVisibility(mIsScrollable)
            }
        })

    }

    private fun setArrowVisibility(isScrollable: Boolean) {
        if (isScrollable) {
            if (view != null) {
                view?.findViewById<ImageView>(R.id.iv_scroll_down)?.visibility = View.VISIBLE
            }
        } else {
            if (view != null) {
                view?.findViewById<ImageView>(R.id.iv_scroll_down)?.visibility = View.GONE
            }
        }
    }

    private fun setAnswers(answers: List<Answers>) {
        if (view != null) {
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter =
                QuizAnswerAdapter(
                    mQuestionParent,
                    answers,
                    mQuestionParent,
                    mQuestionParent.quizType,
                    mQuestionPosition
                ) { answer: Answers, i: Int ->
                    if (mQuestionParent.quizType != QuizType.REVIEW.quizType) {
                        MusicUtility(mQuestionParent).onSelection("rightBuzzer.mp3")
                    }
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).setSelectedIndex(
                        i
                    )
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).notifyDataSetChanged()
                    // Reports the tapped row index for the current question, so the parent records
                    // answers per position.
                    mQuestionParent.setAnswer(mQuestionPosition, i)
                }
        }
        // Only an exact "Landscape" value gives a two-column grid; a null orientation or any other
        // value gives a single-column list.
        if (mQuestionParent.mRootManifest?.appOrientation != null) {
            if (mQuestionParent.mRootManifest?.appOrientation.equals("Landscape")) {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                    GridLayoutManager(context!!, 2)
            } else {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                    LinearLayoutManager(context!!)
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                LinearLayoutManager(context!!)
        }
    }

    fun incPosition() {
        // Example with 5 questions: from index 4 the increment gives 5, which is at least 5, so
        // the index goes back to 4 and the quiz ends instead of reloading.
        if (++mQuestionPosition >= mQuestionParent.mQuizCategoryQuestions.size) {
            mQuestionPosition = mQuestionParent.mQuizCategoryQuestions.size - 1
            // Quiz and review modes end on the result screen, learn mode leaves through back
            // navigation, and any other type stays on the last question.
            if (mQuestionParent.quizType == QuizType.QUIZ.quizType || mQuestionParent.quizType == QuizType.REVIEW.quizType) {
                mQuestionParent.showResultScreen()
            } else if (mQuestionParent.quizType == QuizType.LEARN.quizType) {
                mQuestionParent.onBackPressed()
            }
        } else {
            // The ad check only runs when a next question exists, never when the quiz ends.
            checkForAd()
            loadQuestion()
            view!!.findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_UP)
        }
    }

    fun decPosition() {
        // At index 0 the decrement is undone and nothing reloads or scrolls.
        if (--mQuestionPosition < 0) mQuestionPosition = 0 else {
            view!!.findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_UP)
            loadQuestion()
        }
    }

    fun checkForAd() {
        Log.d("AdQuiz", "mQuestionPosition: $mQuestionPosition")
        // The parent decides whether an interstitial is due for this quiz-next event; this
        // fragment only triggers the load.
        if (mQuestionParent.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_NEXT)) {
            mQuestionParent.loadInterstitialAd()
        }
    }

    fun shareQuestion(quizType: Int) {
        try {
            var shareText = ""
            val stringBuilder = StringBuilder()
            // The list is built from the parent's quiz type: quiz mode lists every option as a
            // bullet line, learn mode joins only the correct answers with no separator, and review
            // mode adds nothing.
            for (answer in mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].answers) {
                if (mQuestionParent.quizType == QuizType.QUIZ.quizType) {
                    stringBuilder.append("\u2022 ").append(answer.answer + "\n")
                } else if (mQuestionParent.quizType == QuizType.LEARN.quizType) {
                    if (answer.result) stringBuilder.append(answer.answer)
                }
            }
            val question =
                mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].question
            // The header and section label come from the quizType argument, which can differ from
            // the parent's type used for the list above.
            if (quizType == QuizType.LEARN.quizType || quizType == QuizType.REVIEW.quizType) {
                shareText = getString(
                    R.string.share_message,
                    getString(R.string.learn_with_me),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, context?.packageName)
                )

                // For example, question "2+2?" in learn mode gives the header, then "Question:",
                // then "2+2?", a blank line, "Answer:" and "4".
                shareText = "$shareText\nQuestion:\n$question\n\nAnswer:\n$stringBuilder"
            } else if (quizType == QuizType.QUIZ.quizType) {
                shareText = getString(
                    R.string.share_message,
                    getString(R.string.help_me_solving),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, context?.packageName)
                )

                shareText = "$shareText\nQuestion:\n$question\n\nOptions:\n$stringBuilder"
            }
            // A detached fragment makes `context!!` throw here; like any other exception in this
            // block, it is only printed.
            AppUtility().shareUtility(context!!, shareText)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "FRAGMENT_QUIZ_QUESTION"
    }
}
