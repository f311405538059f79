/*
 * Shows field errors and checks email shape for the login and register forms.
 */
package com.prirara.funracecaractivitygames.helper

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView

/** Form checks of the login and register screen. */
object Validator {

    fun showError(field: EditText, message: String, errorView: TextView) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
        field.requestFocus()
    }

    /**
     * Checks only the shape against Android's pattern, and the whole string must match.
     */
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
