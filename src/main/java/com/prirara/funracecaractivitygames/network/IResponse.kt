package com.prirara.funracecaractivitygames.network

/**
 * Result of one CallApi request. calledapi is the endpoint tag given to callService.
 */
interface IResponse {
    fun onSuccess(response: String?, calledapi: String?)
    fun onError(error: String?, calledapi: String?)
    /**
     * Transport failure with no response at all, unlike onError's non-2xx answers.
     */
    fun onFailed(e: Throwable?, calledapi: String?)
}
