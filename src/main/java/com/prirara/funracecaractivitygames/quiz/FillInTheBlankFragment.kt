package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel

/**
 * One fill-in-the-blank question of FillInTheBlankActivity: the paragraph, the sentence with its
 * "___" gap and a field for the missing word(s). The right answer is the text of orignalText that
 * missingText replaces with the gap.
 */
class FillInTheBlankFragment : Fragment() {
    /**
     * Index of the shown question in mParent's lists; incPosition advances it.
     */
    var mQuestionPosition = 0
    private lateinit var mParent: FillInTheBlankActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host other than FillInTheBlankActivity fails this cast.
        mParent = context as FillInTheBlankActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_fill_in_the_blank, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Next stays off while the field is empty and the question has no stored answer.
        answerField().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mParent.disableButtons(mQuestionPosition, !s.isNullOrBlank())
            }
        })
        loadQuestion()
    }

    private fun answerField(): EditText = requireView().findViewById(R.id.et_blank_answer)

    /** Shows question [mQuestionPosition]; LEARN fills in the answer, otherwise the stored one. */
    fun loadQuestion() {
        // Before the view exists there is nothing to fill; onViewCreated calls this again.
        val root = view ?: return
        val model = mParent.blankModel()
        root.findViewById<TextView>(R.id.tv_blank_question).text = model.question
        root.findViewById<TextView>(R.id.tv_blank_sentence).text = model.blank.missingText
        val isLearn = mParent.mQuizType == QuizType.LEARN.quizType
        // In LEARN the answer is shown read-only.
        answerField().isEnabled = !isLearn
        // setText fires the watcher, so the Next button follows the shown text.
        answerField().setText(
            if (isLearn) rightAnswer(model) else mParent.mUserSelectedAnswers[mQuestionPosition].joinToString(" ")
        )
    }

    /** The typed words; with [save] they are stored as this question's answer. */
    fun getAnswerFromAdapter(save: Boolean): ArrayList<String> {
        // Runs of whitespace collapse, e.g. "  big   red " gives [big, red]; blank text gives an
        // empty list.
        val words = words(answerField().text.toString())
        if (save) mParent.setAnswer(mQuestionPosition, words)
        return words
    }

    /** Marks the question's timeline slot right or wrong from the stored answer (case ignored). */
    fun setRightWrongAnswer() {
        val given = mParent.mUserSelectedAnswers[mQuestionPosition].joinToString(" ")
        // The right answer is split and rejoined the same way, so spacing differences do not
        // count.
        val right = words(rightAnswer(mParent.blankModel())).joinToString(" ")
        mParent.updateTimeLine(mQuestionPosition, given.equals(right, ignoreCase = true))
    }

    /** Next question, or the level's end after the last one. */
    fun incPosition() {
        // On the last question the level ends instead of advancing.
        if (mQuestionPosition + 1 < mParent.mQuizCategoryQuestions.size) {
            mQuestionPosition++
            if (mParent.showAds(AdType.INTERSTITIAL, AdSubType.BLANKS_NEXT)) mParent.loadInterstitialAd()
            loadQuestion()
        } else mParent.moveToNextLevel()
    }

    private fun words(text: String): ArrayList<String> =
        text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.toCollection(ArrayList())

    /** What orignalText holds between the parts it shares with missingText, e.g. "5" in "2 + 3 = 5" / "2 + 3 = ___". */
    private fun rightAnswer(model: FillInTheBlankModel): String {
        val full = model.blank.orignalText.orEmpty()
        val gapped = model.blank.missingText.orEmpty()
        val start = full.commonPrefixWith(gapped).length
        // The suffix is measured only on what follows the prefix, so the two never overlap.
        val end = full.substring(start).commonSuffixWith(gapped.substring(start)).length
        // This is empty when the texts differ only by the gap marker; then only blank input
        // matches.
        return full.substring(start, full.length - end).trim()
    }
}
