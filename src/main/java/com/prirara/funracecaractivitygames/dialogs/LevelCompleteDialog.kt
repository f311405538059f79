package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.enums.QuizType

/**
 * Shown when a level ends: its title, the score when there is one, and the choices the screen
 * registered: next (right), left, replay, and share / take the quiz. Each choice closes the dialog.
 */
class LevelCompleteDialog(
    private val title: String = "",
    private val scoreText: String? = null,
    private val quizType: Int = -1
) : DialogFragment() {

    /**
     * Set these before the dialog is shown. onCreateView reads them once to pick labels and
     * visibility.
     */
    private var iDialogDouble: IDialogDouble? = null
    private var iDialogReplay: IDialogReplay? = null
    private var iDialogRight: IDialogSingle? = null

    init {
        // The level is over: the dialog closes only through one of its choices.
        isCancelable = false
    }

    fun setIDialogDouble(listener: IDialogDouble) {
        iDialogDouble = listener
    }

    fun setIDialogReplay(listener: IDialogReplay) {
        iDialogReplay = listener
    }

    fun setIDialogRight(listener: IDialogSingle) {
        iDialogRight = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_level_complete, container, false)
        view.findViewById<TextView>(R.id.tv_level_complete_title).text = title
        view.findViewById<TextView>(R.id.tv_level_complete_score).apply {
            text = scoreText
            // Only null hides the score row; an empty string still shows it.
            visibility = if (scoreText == null) View.GONE else View.VISIBLE
        }
        val left = view.findViewById<Button>(R.id.btn_level_complete_left)
        // Without a replay choice the screens use the left button to play the level again.
        left.setText(if (iDialogReplay == null) R.string.level_complete_play_again else R.string.level_complete_home)
        onClick(left) { iDialogDouble?.onLeftClick(it) }
        onClick(view.findViewById(R.id.btn_level_complete_right)) { iDialogDouble?.onRightClick(it) }
        val replay = view.findViewById<Button>(R.id.btn_level_complete_replay)
        replay.visibility = if (iDialogReplay == null) View.GONE else View.VISIBLE
        onClick(replay) { iDialogReplay?.onReplay(it) }
        val share = view.findViewById<Button>(R.id.btn_level_complete_share)
        share.visibility = if (iDialogRight == null) View.GONE else View.VISIBLE
        // The button says "take quiz" only in LEARN. The default -1 matches no mode, so it says
        // "share".
        share.setText(if (quizType == QuizType.LEARN.quizType) R.string.level_complete_take_quiz else R.string.level_complete_share)
        onClick(share) { iDialogRight?.onSingleClick(it) }
        return view
    }

    private fun onClick(button: Button, action: (DialogInterface) -> Unit) {
        button.setOnClickListener {
            // The interface is taken before dismiss() so the action still receives it.
            // requireDialog throws IllegalStateException when the fragment has no dialog.
            val dialogInterface = requireDialog()
            dismiss()
            action(dialogInterface)
        }
    }
}
