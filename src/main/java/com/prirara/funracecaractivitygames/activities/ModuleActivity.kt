/*
 * Reads the tapped CarouselModel from the intent and the root manifest, then fills list_horizontal
 * with an adapter chosen by the module's moduleType. updateList is the one place the list is
 * built: onCreate calls it once, and the download path calls it again after extraction so a fresh
 * module shows. modulePath locates the module's files for all three kinds and names the folder
 * handed to MatchingActivity. mCarouselModel and mRootManifest are lateinit, so every member that
 * reads them needs onCreate to have run first. Any screen opened from here passes through the
 * overridden startActivity, which shows the prepared category interstitial first.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.activities.Membership.MembershipActivity
import com.prirara.funracecaractivitygames.activities.matchingActivity.MatchingActivity
import com.prirara.funracecaractivitygames.adapter.FillInTheBlankAdapter
import com.prirara.funracecaractivitygames.adapter.QuizCategoryAdapter
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleVersion
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import java.io.File

/**
 * One module's list, started with the tapped CarouselModel: quiz categories (QuizCategoryAdapter),
 * fill-in-the-blank levels (FillInTheBlankAdapter) or matching activities (a small list opening
 * MatchingActivity). The download/update members serve GeneralModuleAdapter in subscribe builds.
 */
class ModuleActivity : BaseActivity() {

    lateinit var mCarouselModel: CarouselModel
    lateinit var mRootManifest: Manifest

    /** The fill-in-the-blank module shown (null for other kinds); openCategory reads it. */
    var mModuleCategory: ModuleCategory? = null

    /**
     * Prefers path, then moduleId, then the empty string; for example path null and moduleId "m7"
     * gives "m7".
     */
    private val modulePath: String
        get() = mCarouselModel.path ?: mCarouselModel.moduleId ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module)
        // Throws if the extra is missing or not a CarouselModel; navigateToMe is what puts it
        // there under ARG_MODULE.
        mCarouselModel = intent.getSerializableExtra(ARG_MODULE) as CarouselModel
        mRootManifest = rootManifest(this)
        // Only the exact string "Landscape" turns the screen; any other value, null included,
        // holds portrait.
        requestedOrientation = if (mRootManifest.appOrientation == "Landscape")
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The module title's own style wins; when moduleTitle or its style is null the root
        // style's titleStyle is used.
        findViewById<TextView>(R.id.tv_module_title).setStyle(
            mCarouselModel.itemText, mRootManifest.moduleTitle?.style ?: mRootManifest.style.titleStyle, true
        )
        findViewById<ImageView>(R.id.iv_module_back).run {
            setImageFromFile(mRootManifest.intro.previousButton.image, true)
            setOnClickListener {
                MusicUtility(this@ModuleActivity).onSelection()
                onBackPressed()
            }
        }

        updateList()
        setCategoryListMargin()
        checkForAds(AdSubType.CATEGORY_BANNER, AdSubType.CATEGORY_INTER)
    }

    override fun onResume() {
        super.onResume()
        // Restarted on each resume, as MainActivity does, since the music is stopped when the
        // screen pauses.
        setBackgroundMusic(mRootManifest.backgroundMusic)
        findViewById<ImageView>(R.id.iv_mute).setForMuteImage(this)
    }

    /** (Re)reads the module's content and sets the adapter its kind calls for. */
    fun updateList() {
        val list = findViewById<RecyclerView>(R.id.list_horizontal)
        // Falls back to modulePath, so with moduleId null and path "animals" both the path and the
        // id are "animals".
        val moduleId = mCarouselModel.moduleId ?: modulePath
        // A moduleType that matches none of the three constants, null included, leaves the list's
        // adapter as it was.
        when (mCarouselModel.moduleType) {
            TYPE_QUIZ -> {
                // Only the first entry is used; an empty result throws here.
                val data = moduleQuizCategory(modulePath, moduleId, this)[0]
                // QuizCategoryAdapter appends its ad row to this list, so it must be a mutable ArrayList.
                data.quizCategories = ArrayList(data.quizCategories.orEmpty())
                list.layoutManager = LinearLayoutManager(this)
                list.adapter = QuizCategoryAdapter(this, this, data, mRootManifest, userManifest(this)) {}
            }
            TYPE_BLANK -> {
                val data = moduleCategory(modulePath, moduleId, this)
                mModuleCategory = data
                list.layoutManager = LinearLayoutManager(this)
                list.adapter = FillInTheBlankAdapter(this, this, data, mRootManifest, userManifest(this)) {}
            }
            TYPE_MATCHING -> {
                // A manifest without matching modules gives an empty grid rather than failing.
                val modules = moduleManifest(modulePath, this).activityMatchingModules ?: arrayListOf()
                list.layoutManager = GridLayoutManager(this, 2)
                list.adapter = MatchingModuleAdapter(modules)
            }
        }
    }

    /** True when the module's folder is under <filesDir>/Module/. */
    fun checkIfModuleFileExists(moduleId: String?): Boolean =
        moduleId != null && File("${fileDirectoryPath()}Module/$moduleId").exists()

    /** True when the server's version is newer than the version in the module's manifest.json. */
    fun isModuleUpdateAvailable(moduleVersion: ModuleVersion?, item: CarouselModel): Boolean {
        // No server version means no update is reported.
        val serverVersion = moduleVersion?.version ?: return false
        // An unreadable manifest or one without a version counts as 0, so any positive server
        // version then reports an update: server 3 against a missing manifest gives 3 > 0, true.
        val localVersion = try {
            moduleManifest(item.path ?: item.moduleId ?: "", this).version ?: 0
        } catch (e: Exception) {
            0
        }
        return serverVersion > localVersion
    }

    /** No module of this app forces its update. */
    fun isForceFulUpdate(item: CarouselModel): Boolean = false

    /** Downloads <server>/<moduleName>.zip and extracts it into <filesDir>/Module/, then reloads the list. */
    fun downloadModuleFile(moduleName: String?, moduleId: String) {
        val zipName = "$moduleId.zip"
        // The URL is built from moduleName but the saved file from moduleId: moduleName "animals"
        // and moduleId "m7" fetch <server>animals.zip into m7.zip.
        FileHelper(this).download(ApiClient.serverUrl() + moduleName + ".zip", fileName = zipName, listener = object : IDownloadListener {
            override fun onError(code: Int?, message: String) {
                AppUtility.showToast(this@ModuleActivity, message)
            }

            override fun onProgress(percent: Int, progress: String) {
                Log.d("ModuleTAG", "Download $moduleId: $percent% $progress")
            }

            override fun onFinish(path: String) {
                // updateList touches views, so it is posted to the UI thread; it runs whether or
                // not extraction succeeded, while the toast appears only on success.
                FileHelper(this@ModuleActivity).extract(path, true, "${fileDirectoryPath()}Module") { success ->
                    runOnUiThread {
                        if (success) AppUtility.showToast(this@ModuleActivity, getString(R.string.module_download_finished))
                        updateList()
                    }
                }
            }
        })
    }

    /** Removes module archives left in <filesDir> by an earlier download. */
    fun deleteAudioPath() {
        // Deletes every .zip directly in filesDir except the one named mathAddition.zip; when
        // listFiles returns null nothing happens.
        filesDir.listFiles()?.filter { it.name.endsWith(".zip") && it.name != "mathAddition.zip" }?.forEach { it.delete() }
    }

    /**
     * Each entry of the list opens its screen through here, so the category interstitial that
     * checkForAds prepared shows as the user is handed on (not on the way to the membership).
     */
    override fun startActivity(intent: Intent?) {
        // An intent with no component (an implicit one) has no class name and skips the
        // interstitial.
        val screen = intent?.component?.className
        if (screen != null && screen != MembershipActivity::class.java.name) checkInterstitialAds()
        super.startActivity(intent)
    }

    override fun onBackPressed() {
        // Back asks through the exit dialog instead of leaving at once, titled with the module's
        // text or the app name.
        showExitDialog(mCarouselModel.itemText ?: getString(R.string.app_name))
    }

    /** The matching activities of the module (carousel_row rows). */
    private inner class MatchingModuleAdapter(val modules: ArrayList<ActivityMatchingModule>) :
        RecyclerView.Adapter<MatchingModuleAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val background: ImageView = view.findViewById(R.id.iv_background)
            val image: ImageView = view.findViewById(R.id.itemIv)
            val title: TextView = view.findViewById(R.id.itemTextViewTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.carousel_row, parent, false))

        override fun getItemCount(): Int = modules.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = modules[position]
            // MainActivity hands the module's background as an absolute path; a bare name is under Assets/.
            val background = mCarouselModel.backgroundImage
            // The second argument is true only for a bare name: "bg.png" gives true,
            // "/data/.../bg.png" gives false, and a null background gives false.
            holder.background.setImageFromFile(background, background?.startsWith("/") == false)
            holder.image.setImageFromFile(item.image, true)
            holder.title.setStyle(item.contentName, mRootManifest.style.titleStyle)
            holder.itemView.setOnClickListener {
                MusicUtility(this@ModuleActivity).onSelection()
                // Hands over a copy of the whole list with the tapped position, and the folder as
                // "Module/<modulePath>/".
                MatchingActivity.navigateToMe(this@ModuleActivity, "Module/$modulePath/", position, ArrayList(modules))
            }
        }
    }

    companion object {
        private const val ARG_MODULE = "arg_module"
        /**
         * These three values are the moduleType strings updateList matches.
         */
        const val TYPE_QUIZ = "quiz"
        const val TYPE_BLANK = "blank"
        const val TYPE_MATCHING = "matching"

        fun navigateToMe(context: Context, module: CarouselModel) {
            val intent = Intent(context, ModuleActivity::class.java)
            intent.putExtra(ARG_MODULE, module)
            context.startActivity(intent)
        }
    }
}
