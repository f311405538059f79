/*
 * A single request is wrapped with a loading dialog. showLoading and hideLoading share the
 * progressDialog field. setLoadingMessage only takes effect if it is called before callService.
 */
package com.prirara.funracecaractivitygames.network

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.prirara.funracecaractivitygames.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs one request while a loading message shows, then reports to [response] on the main thread,
 * tagged with the endpoint string: 2xx -> onSuccess(body), other codes -> onError(error body or
 * message), no network -> onError(check_internet), transport failure -> onFailed.
 */
@Suppress("DEPRECATION")
class CallApi(private val context: Context, private val response: IResponse) {

    /**
     * When this is null, the please_wait string is shown.
     */
    private var loadingMessage: String? = null
    /**
     * This is non-null only while a dialog made here is open. hideLoading clears it first, so a
     * second hide does nothing.
     */
    private var progressDialog: ProgressDialog? = null

    fun setLoadingMessage(message: String) {
        loadingMessage = message
    }

    fun callService(call: Call<String>, endpoint: String) {
        // With no network, no dialog is shown and nothing is queued. onError runs at once on the
        // calling thread.
        if (!NetworkUtility.isConnectedToNetwork(context)) {
            response.onError(context.getString(R.string.check_internet), endpoint)
            return
        }
        showLoading()
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, result: Response<String>) {
                hideLoading()
                if (result.isSuccessful) {
                    response.onSuccess(result.body(), endpoint)
                } else {
                    // The error body is read once. If it is empty or missing, the HTTP reason
                    // phrase is reported instead.
                    val error = result.errorBody()?.string()
                    response.onError(if (error.isNullOrEmpty()) result.message() else error, endpoint)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                response.onFailed(t, endpoint)
            }
        })
    }

    private fun showLoading() {
        // ProgressDialog needs an activity window, so other contexts and finishing activities show
        // no dialog.
        if (context !is Activity || context.isFinishing) return
        progressDialog = ProgressDialog(context).apply {
            setMessage(loadingMessage ?: context.getString(R.string.please_wait))
            setCancelable(false)
            show()
        }
    }

    private fun hideLoading() {
        val dialog = progressDialog ?: return
        progressDialog = null
        // Dismiss is skipped once the activity is destroyed, since its window is gone.
        if (dialog.isShowing && !(context is Activity && context.isDestroyed)) dialog.dismiss()
    }
}
