package com.prirara.funracecaractivitygames.models

/** Login / register answer of the server. */
class LoginModel(
    var isSuccess: Boolean? = null,
    var isVerified: Boolean? = null,
    var isPaid: Boolean? = null,
    var applicationUserId: Int? = null,
    var error: String? = null
)
