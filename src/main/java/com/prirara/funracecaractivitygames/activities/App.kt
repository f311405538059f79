package com.prirara.funracecaractivitygames.activities

import android.app.Application
import com.downloader.PRDownloader
import com.google.firebase.FirebaseApp
import com.preference.PowerPreference

/**
 * The application: sets up the libraries the screens use. FirebaseApp is initialised here
 * because BaseActivity.attachBaseContext asks for Crashlytics, which needs it (Robolectric
 * does not run Firebase's init provider).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Set up once per process, before any activity's onCreate reads preferences or starts a
        // download.
        PowerPreference.init(this)
        PRDownloader.initialize(this)
    }

    /** The screens report each interaction; nothing in this app keeps the idle time. */
    fun onUserInteracted() {
    }
}
