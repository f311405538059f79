/*
 * Stand-in written for this project: the read-only zip entry of Google's APK expansion zip-file
 * library (com.android.vending.expansion.zipfile, not served by any registry).
 */
package com.android.vending.expansion.zipfile

/** One entry of a [ZipResourceFile]: the zip file that holds it. */
class ZipEntryRO(@JvmField val mZipFileName: String) {
    /** The path of the zip file that holds this entry. */
    fun getZipFileName(): String = mZipFileName
}
