package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface

/** Clicks on a two-button dialog. */
interface IDialogDouble {
    /**
     * LevelCompleteDialog uses this for its right (next) button.
     */
    fun onRightClick(dialogInterface: DialogInterface)
    /**
     * This is the left button, labelled play again or home.
     */
    fun onLeftClick(dialogInterface: DialogInterface)
}
