/*
 * Shows an error message through AppUtility.showToast, unchanged.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context

object ToastUtils {

    fun errorToast(context: Context, message: String) = AppUtility.showToast(context, message)
}
