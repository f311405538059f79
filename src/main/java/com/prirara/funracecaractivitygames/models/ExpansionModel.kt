package com.prirara.funracecaractivitygames.models

/** Expansion-file (OBB) data of one app (helper.Constants.EXPANSION_APK_APPS_LIST). */
class ExpansionModel(
    var publicKey: String? = null,
    var xapkFileSize: Long = 0L
) {
    /**
     * Returns the same value as the xapkFileSize property.
     */
    fun getXAPKFileSize(): Long = xapkFileSize
}
