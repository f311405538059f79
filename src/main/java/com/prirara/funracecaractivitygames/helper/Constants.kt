package com.prirara.funracecaractivitygames.helper

import android.content.Context
import com.prirara.funracecaractivitygames.models.AdMobModel
import com.prirara.funracecaractivitygames.models.ExpansionModel

/**
 * Per-app identities, looked up by package name: AdMob unit ids, expansion-file data, the content
 * zip, store checks and in-app product ids.
 */
object Constants {

    /**
     * This package alone gets Google's test ad units and "mathAddition.zip".
     */
    private const val MATH_ADDITION = "com.prirara.mathaddition"

    private var interstitialIdAvailable = false

    /**
     * Apps shipped with an expansion file, keyed by package name without its "com." prefix (as
     * SplashActivity checks it). Empty for this app.
     */
    val EXPANSION_APK_APPS_LIST: MutableMap<String, ExpansionModel> = HashMap()

    /** Google's test ad units for this app, no ids for any other package. */
    fun getAdMob(packageName: String): AdMobModel =
        if (packageName == MATH_ADDITION) AdMobModel(
            "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/1033173712"
        ) else AdMobModel()

    /**
     * This is false until set. It is process-wide and held only in memory.
     */
    fun isInterstitialIdAvailabe(): Boolean = interstitialIdAvailable

    fun setInterstitialIdAvailabe(available: Boolean) {
        interstitialIdAvailable = available
    }

    /**
     * substring(4) drops the first four characters: "com.prirara.x" becomes "prirara.x". Names
     * shorter than four characters throw StringIndexOutOfBoundsException.
     */
    fun getExpansionModelFromList(packageName: String): ExpansionModel? =
        EXPANSION_APK_APPS_LIST[packageName.substring(4)]

    /** The content zip bundled in the APK assets. */
    fun getZipFile(packageName: String): String =
        if (packageName == MATH_ADDITION) "mathAddition.zip" else "${packageName.substringAfterLast('.')}.zip"

    /**
     * The installer is null when it is unknown, for example with adb installs, so the store check
     * answers false.
     */
    @Suppress("DEPRECATION")
    private fun installer(context: Context): String? =
        context.packageManager.getInstallerPackageName(context.packageName)

    /** No installer hands this app out for free. */
    @Suppress("UNUSED_PARAMETER")
    fun isFreeInstallerApp(context: Context): Boolean = false

    fun isSamsungStoreApp(context: Context): Boolean =
        installer(context) == "com.sec.android.app.samsungapps"

    /**
     * Example: "com.prirara.mathaddition" with a membership gives
     * "com.prirara.mathaddition.membership".
     */
    fun getInAppProductID(packageName: String, isMembership: Boolean): String =
        packageName + if (isMembership) ".membership" else ".unlock_all"
}
