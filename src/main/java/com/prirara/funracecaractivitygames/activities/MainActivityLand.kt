package com.prirara.funracecaractivitygames.activities

import android.content.pm.ActivityInfo

/** The main screen held in landscape (opened when the root manifest's appOrientation is "Landscape"). */
class MainActivityLand : MainActivity() {
    /**
     * MainActivity.onCreate reads this for both the held orientation and the row layout.
     */
    override val screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}
