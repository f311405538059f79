/*
 * A lock notice with two outcomes that the host wires in through setters before showing it. Unlock
 * passes the dialog to the single-click listener and, unless turned off, dismisses it. Close
 * dismisses first and then tells the dismiss listener. Back or an outside tap reaches the same
 * listener through onCancel.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R

/**
 * Tells that a level is locked: Unlock calls the single-click listener (the screens open the
 * parental gate and the membership screen); Close, or cancelling, calls the dismiss listener.
 */
class LevelLockDialog : DialogFragment() {

    private var iDialogSingle: IDialogSingle? = null
    private var iDialogDismissListener: IDialogDismissListener? = null
    /**
     * When false, Unlock leaves the dialog up, and the listener must close it itself.
     */
    private var dismissOnSingleClick = true

    fun setIDialogSingle(listener: IDialogSingle) {
        iDialogSingle = listener
    }

    fun setDismissOnSingleClick(dismiss: Boolean) {
        dismissOnSingleClick = dismiss
    }

    fun setIDialogDismissListener(listener: IDialogDismissListener) {
        iDialogDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_level_lock, container, false)
        view.findViewById<View>(R.id.btn_level_lock_unlock).setOnClickListener {
            // The listener gets the dialog while it is still showing; any dismiss comes after.
            iDialogSingle?.onSingleClick(requireDialog())
            if (dismissOnSingleClick) dismiss()
        }
        view.findViewById<View>(R.id.btn_level_lock_close).setOnClickListener {
            // The dialog is captured before dismiss, so the listener receives the same instance.
            val dialogInterface = requireDialog()
            dismiss()
            iDialogDismissListener?.onDismissClick(dialogInterface)
        }
        return view
    }

    /**
     * A dismiss() call does not pass through here, so the dismiss listener runs once for each way
     * of closing.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        iDialogDismissListener?.onDismissClick(dialog)
    }
}
