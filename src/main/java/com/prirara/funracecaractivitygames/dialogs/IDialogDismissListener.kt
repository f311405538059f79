package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

/** Click on a dialog's dismiss (close) button. */
interface IDialogDismissListener {
    /**
     * LevelLockDialog passes an interface that is already dismissed or cancelled.
     */
    fun onDismissClick(dialogInterface: DialogInterface)
}
