package com.prirara.funracecaractivitygames.models

/** Reader type of BaseActivity.parentModel; no content of this app uses it. */
class ParentModel
