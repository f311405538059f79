package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

/** Click on a dialog's replay button. */
interface IDialogReplay {
    /**
     * This is called after the dialog has been dismissed.
     */
    fun onReplay(dialogInterface: DialogInterface)
}
