package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** App-wide helpers: JSON files, toasts, intents, keyboard, fonts and sounds. */
class AppUtility {

    /** Shares [text] through the system chooser. */
    fun shareUtility(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A null chooser title lets the system use its default.
        context.startActivity(Intent.createChooser(intent, null))
    }

    companion object {

        /** Keeps text at its designed size whatever the system font size is. */
        @Suppress("DEPRECATION")
        fun adjustFontScale(context: Context, configuration: Configuration) {
            if (configuration.fontScale == 1f) return
            configuration.fontScale = 1f
            val metrics = context.resources.displayMetrics
            // sp sizes are drawn with scaledDensity, so it must agree with the new fontScale of 1.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context.resources.updateConfiguration(configuration, metrics)
        }

        /**
         * Reads the whole file on the calling thread; a missing file throws.
         */
        fun <T> readJson(path: String, classOfT: Class<T>): T =
            Gson().fromJson(File(path).readText(), classOfT)

        /**
         * The element type is built from classOfT at runtime, because T is erased.
         */
        fun <T> readJsonList(path: String, classOfT: Class<T>): ArrayList<T> = Gson().fromJson(
            File(path).readText(), TypeToken.getParameterized(ArrayList::class.java, classOfT).type
        )

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun openIntent(context: Context, url: String) {
            // Throws ActivityNotFoundException when no app handles the address.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /** Glide must not start a load for a destroyed or finishing activity. */
        fun isValidContextForGlide(context: Context): Boolean =
            context !is Activity || !(context.isDestroyed || context.isFinishing)

        /** A touch anywhere outside an EditText of [view]'s tree hides the soft keyboard. */
        fun setUpTouchUI(view: View, activity: Activity) {
            // EditTexts are skipped, so tapping a field keeps the keyboard open.
            if (view !is EditText) {
                view.setOnTouchListener { _, _ ->
                    activity.currentFocus?.let {
                        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(it.windowToken, 0)
                    }
                    // Returning false lets the touch still reach the view's own handling.
                    false
                }
            }
            if (view is ViewGroup) {
                // Recursion covers every current descendant; views added later get no listener.
                for (i in 0 until view.childCount) setUpTouchUI(view.getChildAt(i), activity)
            }
        }

        /** Shows [text] underlined in [target], which runs [onClick] when tapped. */
        fun createHyperLink(
            @Suppress("UNUSED_PARAMETER") context: Context, text: String, target: TextView, onClick: () -> Unit
        ) {
            target.text = SpannableString(text).apply { setSpan(UnderlineSpan(), 0, length, 0) }
            target.setOnClickListener { onClick() }
        }

        fun composeEmail(context: Context, recipients: Array<String>, subject: String, body: String) {
            // The mailto: scheme limits the chooser to email apps; recipients go in EXTRA_EMAIL.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, recipients)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(Intent.createChooser(intent, null))
        }

        /** Text size in sp for buttons and questions: larger on tablets. */
        fun getBiggerFontSize(context: Context): Float =
            if (context.resources.configuration.smallestScreenWidthDp >= 600) 30f else 20f

        /** Plays a sound of Assets/ (the click sound when none is named). */
        fun playSound(context: Context, fileName: String?) {
            // An empty name also falls back to the click sound.
            MusicUtility(context).onSelection(if (fileName.isNullOrEmpty()) MusicUtility.CLICK_SOUND else fileName)
        }

        /**
         * Matches by class name across every running service the system reports to this app.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
