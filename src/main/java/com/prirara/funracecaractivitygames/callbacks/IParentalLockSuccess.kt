package com.prirara.funracecaractivitygames.callbacks

/** Called when the parental gate has been passed. */
interface IParentalLockSuccess {
    /**
     * This is called after the right answer, once the dialog is dismissed.
     */
    fun onSuccess()
}
