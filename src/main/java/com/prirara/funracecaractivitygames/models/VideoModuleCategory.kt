package com.prirara.funracecaractivitygames.models

/** Reader type of BaseActivity.videoCategories; no content of this app uses it. */
class VideoModuleCategory
