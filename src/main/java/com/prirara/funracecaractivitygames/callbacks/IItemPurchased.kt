package com.prirara.funracecaractivitygames.callbacks

/** Called when the in-app purchase has succeeded. */
interface IItemPurchased {
    /**
     * The capitalised name stands as is, and implementers must match it.
     */
    fun OnItemSuccessfullyPurchased()
}
