package com.prirara.funracecaractivitygames.models

/** Reader type of BaseActivity.resultScreen; no content of this app uses it. */
class ScreenModel
