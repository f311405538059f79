package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A fill-in-the-blank module: its levels ([categories]); file paths are relative to [rootPath] (from filesDir). */
class ModuleCategory(
    var backgroundImage: String? = null,
    var rootPath: String = "",
    var categories: List<Category> = ArrayList()
) : Serializable
