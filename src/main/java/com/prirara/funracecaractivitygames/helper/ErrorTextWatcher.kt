package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/** Hides a field's error view (shown by Validator.showError) as soon as the user types. */
class ErrorTextWatcher(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val errorView: TextView
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * This fires on every change, including deletions and setText calls, so the error hides then
     * too.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        errorView.visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable?) {}
}
