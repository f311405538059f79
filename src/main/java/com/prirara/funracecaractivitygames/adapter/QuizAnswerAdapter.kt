/*
 * Colours and forwards taps for the answer rows of one quiz question. The row that starts selected
 * comes from the hosting LearnAndQuizActivity's mUserAnswers at the question's position; under any
 * other context it is -1. Each bind picks a background from quizType, answer.result and
 * selectedIndex. Taps go back through onClick, except in REVIEW. setSelectedIndex only stores the
 * index and does not notify the adapter, so the caller must rebind the rows before the new colour
 * shows.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.Answers

/**
 * The answers of one quiz question, one row each. LEARN marks the right answer, QUIZ the chosen
 * one, REVIEW the right one and, when wrong, the answer chosen (taps do nothing there).
 */
class QuizAnswerAdapter(
    context: Context,
    private val answers: List<Answers>,
    listener: IAdClickListener,
    private val quizType: Int,
    questionPosition: Int,
    private val onClick: (Answers, Int) -> Unit
) : RecyclerView.Adapter<QuizAnswerAdapter.AnswerViewHolder>() {

    /** Starts at the answer already stored for the question, -1 for none. */
    private var selectedIndex =
        (context as? LearnAndQuizActivity)?.mUserAnswers?.getOrNull(questionPosition) ?: -1

    /**
     * Changes only the stored index; rows keep their old colours until they are bound again.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AnswerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_quiz_answer, parent, false)
    )

    override fun getItemCount() = answers.size

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val answer = answers[position]
        holder.tvAnswer.text = answer.answer
        // SCORES matches none of the modes tested below, so its rows fall through to NEUTRAL.
        val learnOrReview = quizType == QuizType.LEARN.quizType || quizType == QuizType.REVIEW.quizType
        // Branch order decides ties: with the right answer at 2, in REVIEW a choice of 1 paints
        // row 2 RIGHT and row 1 WRONG, while a choice of 2 paints row 2 RIGHT. In QUIZ, result is
        // ignored and only the chosen row is SELECTED.
        holder.tvAnswer.setBackgroundColor(
            when {
                learnOrReview && answer.result -> RIGHT
                quizType == QuizType.REVIEW.quizType && position == selectedIndex -> WRONG
                quizType == QuizType.QUIZ.quizType && position == selectedIndex -> SELECTED
                else -> NEUTRAL
            }
        )
        // Set in every mode, so LEARN shows the selected state even though its colour marks only
        // the right answer.
        holder.tvAnswer.isSelected = position == selectedIndex
        holder.tvAnswer.setOnClickListener {
            // Reads the holder's position at tap time rather than the bound position, so the index
            // sent reflects any change in the row's place.
            if (quizType != QuizType.REVIEW.quizType) onClick(answer, holder.adapterPosition)
        }
    }

    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAnswer: TextView = itemView.findViewById(R.id.tv_answer)
    }

    companion object {
        private val RIGHT = Color.parseColor("#8BC34A")
        private val WRONG = Color.parseColor("#EF5350")
        private val SELECTED = Color.parseColor("#FFCA28")
        private val NEUTRAL = Color.parseColor("#FFFFFF")
    }
}
