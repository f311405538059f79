package com.prirara.funracecaractivitygames.models

/** moduleVersion.json of the server. */
class ModuleVersions(var moduleVersions: List<ModuleVersion>? = null)
