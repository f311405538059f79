package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One matching card; [image] is a file under Assets/. */
class Items(
    var image: String? = null,
    var label: String? = null,
    var matchIndex: Int? = null
) : Serializable
