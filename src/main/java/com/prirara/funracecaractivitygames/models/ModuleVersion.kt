package com.prirara.funracecaractivitygames.models

/** Server version of one downloadable module. */
class ModuleVersion(
    var moduleName: String? = null,
    var version: Int? = null
)
