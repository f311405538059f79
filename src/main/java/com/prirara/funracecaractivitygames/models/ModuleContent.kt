package com.prirara.funracecaractivitygames.models

/** Reader type of BaseActivity.moduleContent; no content of this app uses it. */
class ModuleContent
