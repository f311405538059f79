/*
 * A parental gate dialog built from two random factors. The factors are drawn once, when the
 * dialog object is made, and the question text is formatted from them. OK compares the typed text
 * with the product. A match dismisses the dialog and then calls the listener; anything else
 * reveals the error text and keeps the dialog open.
 */
package com.prirara.funracecaractivitygames.customViews

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import kotlin.random.Random

/**
 * The parental gate: a multiplication of two random numbers that a grown-up answers.
 * The right answer closes the gate and calls the listener; a wrong or empty one shows an error.
 */
class ParentalLockDialog(
    @Suppress("UNUSED_PARAMETER") context: Context? = null,
    private val listener: IParentalLockSuccess? = null
) : DialogFragment() {

    /**
     * The upper bound is exclusive, so each factor is 2 to 9 and the product is 4 to 81.
     */
    private val first = Random.nextInt(2, 10)
    private val second = Random.nextInt(2, 10)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_parental_lock, container, false)
        view.findViewById<TextView>(R.id.tv_parental_question).text =
            getString(R.string.parental_lock_question, first, second)
        val answer = view.findViewById<EditText>(R.id.et_parental_answer)
        val wrong = view.findViewById<TextView>(R.id.tv_parental_wrong)
        view.findViewById<Button>(R.id.btn_parental_ok).setOnClickListener {
            // This is an exact string match after trimming, so " 12 " passes for 3 × 4, while
            // "012" and an empty field fail.
            if (answer.text.toString().trim() == (first * second).toString()) {
                // The dialog is closed before the listener runs, so whatever the listener opens
                // next is not stacked under it.
                dismiss()
                listener?.onSuccess()
            } else {
                wrong.visibility = View.VISIBLE
            }
        }
        return view
    }
}
