package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** Background tray of a button (ConfigButton.mBackgroundTray). */
class Tray(var fileName: String? = null) : Serializable
