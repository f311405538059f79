/*
 * Stand-in written for this project: the ZipResourceFile of Google's APK expansion zip-file
 * library (com.android.vending.expansion.zipfile, not served by any registry), read with
 * java.util.zip.
 */
package com.android.vending.expansion.zipfile

import java.util.zip.ZipFile

/** The entries of the expansion zip at [zipFileName] (directories left out). */
class ZipResourceFile(zipFileName: String) {
    /**
     * Each entry here holds only the zip's path, not its own name or position in the zip.
     */
    val allEntries: Array<ZipEntryRO> = ZipFile(zipFileName).use { zip ->
        zip.entries().toList()
            .filter { !it.isDirectory }
            .map { ZipEntryRO(zipFileName) }
            .toTypedArray()
    }
}
