package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

/** Click on a dialog's single (or right) button. */
interface IDialogSingle {
    /**
     * LevelLockDialog calls this before dismissing, or without dismissing.
     */
    fun onSingleClick(dialogInterface: DialogInterface)
}
