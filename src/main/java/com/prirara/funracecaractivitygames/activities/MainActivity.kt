package com.prirara.funracecaractivitygames.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setForMuteImage

/**
 * The main screen: the modules of the root manifest in list_horizontal (a tap opens ModuleActivity,
 * a locked module shows the level lock), the parent-section and mute buttons and the banner.
 * Held in portrait; MainActivityLand is the same screen held in landscape.
 */
open class MainActivity : BaseActivity() {

    /**
     * Set in onCreate before setModules and onResume read it.
     */
    lateinit var mRootManifest: Manifest

    /** Orientation this screen is held in. */
    open val screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout is inflated; subclasses change it only through screenOrientation.
        requestedOrientation = screenOrientation
        setContentView(R.layout.activity_main)
        // Read before setModules, which rewrites this manifest's module paths in place.
        mRootManifest = rootManifest(this)

        setModules()
        setCategoryListMargin()

        val ivParent = findViewById<ImageView>(R.id.iv_parent_section)
        setParentSectionImage(ivParent)
        ivParent.setOnClickListener { openParentSection() }

        checkForBannerAd(AdSubType.ACTIVITY_BANNER)
    }

    override fun onResume() {
        super.onResume()
        // BaseActivity.onPause stops the music on every pause, so each return restarts it.
        setBackgroundMusic(mRootManifest.backgroundMusic)
        findViewById<ImageView>(R.id.iv_mute).setForMuteImage(this)
    }

    private fun setModules() {
        // GeneralModuleAdapter loads the pictures by absolute path and appends its ad to this list.
        val modules = ArrayList<Any>()
        // A manifest without modules gives an empty list rather than a crash.
        mRootManifest.modules?.forEach {
            // The manifest's own items are changed, so ModuleActivity receives these paths and
            // treats one starting with "/" as absolute.
            it.imagePath = assetPath(it.imagePath)
            it.backgroundImage = assetPath(it.backgroundImage)
            modules.add(it)
        }
        val list = findViewById<RecyclerView>(R.id.list_horizontal)
        // Landscape shows one scrolling row; portrait shows a two-column grid.
        list.layoutManager = if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        else GridLayoutManager(this, 2)
        list.adapter = GeneralModuleAdapter(this, this, modules, mRootManifest, null) { _, item, _ ->
            openModule(item)
        }
    }

    /** A module's image file name from the manifest as a path under <filesDir>/Assets/ (absolute paths stay as they are). */
    private fun assetPath(name: String?): String? =
        if (name == null || name.startsWith("/")) name else "${fileDirectoryPath()}Assets/$name"

    private fun openModule(item: CarouselModel) {
        MusicUtility(this).onSelection()
        // A module without lockedGroupId always opens; a locked one opens only once the item is
        // purchased.
        if (item.lockedGroupId != null && !isItemPurchased()) {
            // Its single button leads through the parental gate to the membership screen (BaseActivity.onSingleClick).
            val levelLockDialog = LevelLockDialog()
            levelLockDialog.setIDialogSingle(this)
            levelLockDialog.show(supportFragmentManager, "Main Activity")
        } else {
            ModuleActivity.navigateToMe(this, item)
        }
    }

    /**
     * Back asks before leaving instead of closing straight away.
     */
    override fun onBackPressed() {
        showExitDialog(getString(R.string.app_name))
    }
}
