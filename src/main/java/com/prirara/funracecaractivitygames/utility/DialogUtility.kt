package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.app.AlertDialog
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import java.io.File

/** Dialogs of the module carousel. */
class DialogUtility {

    /** Shows a module's whole title, which its row may cut short. */
    fun showCarouselTitleDialog(
        activity: Activity, item: CarouselModel, @Suppress("UNUSED_PARAMETER") manifest: Manifest
    ) {
        // With a null button listener, OK just closes the dialog.
        AlertDialog.Builder(activity)
            .setMessage(item.itemText)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** Asks before deleting a downloaded module: yes deletes <filesDir>/Module/<moduleId> and calls [onDelete]. */
    fun showDeleteModuleDialog(activity: Activity, item: CarouselModel, onDelete: () -> Unit) {
        // The title shows the module's name, so the user sees what will be deleted.
        AlertDialog.Builder(activity)
            .setTitle(item.itemText)
            .setMessage("Delete this module?")
            .setPositiveButton(R.string.yes) { _, _ ->
                File(activity.filesDir, "Module/${item.moduleId}").deleteRecursively()
                // Runs after the delete whether or not the folder existed or was fully removed.
                onDelete()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    companion object {
        /**
         * A shared instance; the class holds no state.
         */
        val instance = DialogUtility()
    }
}
