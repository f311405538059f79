package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Module/<path>/manifest.json; a matching module lists its activities here. */
class ModuleManifest(
    var version: Int? = null,
    var activityMatchingModules: ArrayList<ActivityMatchingModule>? = null
) : Serializable
