/*
 * Turns content URIs into bitmaps and builds URIs for files kept under the app's private files
 * directory. Every path is rooted at context.filesDir, with files stored in its "Assets/"
 * subfolder.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileDescriptor

class AssetsHelper(private val context: Context) {

    /**
     * Returns null when the descriptor cannot be opened or decoding fails, because every exception
     * is caught and only printed.
     */
    fun uriToBitmap(selectedFileUri: Uri): Bitmap? {
        var image: Bitmap? = null
        try {

            val parcelFileDescriptor: ParcelFileDescriptor =
                context.contentResolver.openFileDescriptor(selectedFileUri, "r")!!
            val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
            parcelFileDescriptor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return image
    }

    fun stringToUri(path: String): Uri {
        return Uri.parse(path)
    }

    fun fileDirectoryPath(): String {
        // The trailing slash lets callers append a relative name directly.
        return context.filesDir.absolutePath + "/"
    }

    fun uriFromFile(fileName: String): Uri {
        // On API 24 and above this is a content URI from FileProvider under the given authority;
        // below that, a plain file URI. For example, "car.png" points at filesDir +
        // "/Assets/car.png".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(
                context, "com.prirara.mathaddition.provider",
                File(fileDirectoryPath() + "Assets/$fileName")
            )
        else
            Uri.fromFile(File(fileDirectoryPath() + "Assets/$fileName"))
    }
}
