/*
 * Feeds a RecyclerView with carousel module rows followed by one trailing app-ad row. The
 * constructor appends the hosting BaseActivity's ad item to the supplied list, so getItemViewType
 * treats the final index as the ad and every earlier index as a CarouselModel. onCreateViewHolder
 * inflates a row or ad layout per type, and onBindViewHolder applies orientation sizing before
 * filling the holder. When the host is a subscribing ModuleActivity, rows also show download,
 * update or delete controls driven by that activity's module-file methods. Image taps go through
 * invokeClick to the optional onItemClick callback.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleVersion
import com.prirara.funracecaractivitygames.models.ModuleVersions
import com.prirara.funracecaractivitygames.utility.DialogUtility
import com.prirara.funracecaractivitygames.utility.NetworkUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class GeneralModuleAdapter(activity: Activity,
                           val listener: IAdClickListener,
                           list: Any,
                           manifest: Manifest,
                           moduleVersions: ModuleVersions?,
                           callBack: (view:View, item:CarouselModel, pos:Int) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mActivity: Activity = activity
    /**
     * The cast does not copy, so this is the caller's own list, and the ad appended in init
     * changes it as well.
     */
    var mArrayList: ArrayList<Any> = list as ArrayList<Any>
    var rootManifest: Manifest = manifest
    var mModuleVersions: ModuleVersions? = moduleVersions
    var onItemClick: ((view:View, item:CarouselModel, pos:Int) -> Unit)? = callBack

    /**
     * These view-type codes tie getItemViewType, onCreateViewHolder and onBindViewHolder together;
     * the three must agree.
     */
    private val TYPE_ITEM = 1
    private val TYPE_AD = 2

    /**
     * The cast requires the host to be a BaseActivity; any other Activity makes construction
     * throw.
     */
    init {
        // The ad item always occupies the last position of the list
        mArrayList.add((mActivity as BaseActivity).getAppAdItem())
    }

    inner class GeneralModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var ivItemBackground: ImageView = itemView.findViewById(com.prirara.mathaddition.R.id.iv_background)
        private var tvItemName: TextView = itemView.findViewById(R.id.itemTextViewTitle)
        var ivItemImage: ImageView = itemView.findViewById(R.id.itemIv)
        var ivLock: ImageView = itemView.findViewById(R.id.lock)
        var ivDownloadUpdate: ImageView = itemView.findViewById(R.id.download_update)
        var ivDeleteModule: ImageView = itemView.findViewById(R.id.delete_module)

        /**
         * pos indexes both this list and mModuleVersions, so the two must share one order. Any
         * exception is caught and printed, which can leave a row only partly bound.
         */
        fun setData(pos:Int, mArrayListItem: CarouselModel, rootManifest: Manifest, mActivity: Activity) {
            try {
                ivItemImage.setImageFromFile(mArrayListItem.imagePath)
                ivItemBackground.setImageFromFile(mArrayListItem.backgroundImage, false)

                // A row is unlocked when it has no locked group or the shared purchase flag is
                // set. In that case the lock image is cleared; otherwise the lock icon is loaded
                // from the Assets folder under filesDir.
                val isPurchaseModule = mArrayListItem.lockedGroupId == null ||
                        SharedPrefManager.getInstance(mActivity).getBooleanByKey("is_item_purchased")
                if (isPurchaseModule)
                    GlideApp.with(mActivity).clear(ivLock)
                else
                    ivLock.setImageFromFile("${mActivity.filesDir.absolutePath}/Assets/lock-icon.png")

                // Subscribing hosts pass the extra true flag to setStyle.
                if (mActivity is BaseActivity && mActivity.isSubscribeApp()) {
                    tvItemName.setStyle(mArrayListItem.itemText, rootManifest.style.titleStyle, true)
                } else {
                    tvItemName.setStyle(mArrayListItem.itemText, rootManifest.style.titleStyle)
                }

                if (!mArrayListItem.itemText.isNullOrEmpty()) {
                    tvItemName.visibility = View.VISIBLE
                    tvItemName.setOnClickListener(View.OnClickListener {
                        DialogUtility.instance.showCarouselTitleDialog(mActivity, mArrayListItem, rootManifest)
                    })
                } else {
                    tvItemName.visibility = View.GONE
                    // An empty listener replaces any title listener left over from a recycled
                    // binding.
                    tvItemName.setOnClickListener(View.OnClickListener {  })
                }

                ivItemImage.setOnClickListener(View.OnClickListener {
                    // adapterPosition is read when the tap happens, not at bind time, so the
                    // callback gets the row's current position.
                    invokeClick(it, adapterPosition)
                })
                if (mActivity is ModuleActivity && mActivity.isSubscribeApp()) {
                    ivDeleteModule.setImageFromFile( "${mActivity.fileDirectoryPath()}Assets/cross.png" )
                    ivDeleteModule.setOnClickListener {
                        // The item is looked up at tap time. After the user confirms, the activity
                        // drops its audio path and rebuilds the list.
                        DialogUtility.instance.showDeleteModuleDialog(mActivity, mArrayList[adapterPosition] as CarouselModel, {
                            mActivity.deleteAudioPath()
                            mActivity.updateList()
                        })
                    }
                }
                // If mModuleVersions or its list is null, version is null, and
                // checkForUpdateButton then decides the button state from the item alone.
                val version = mModuleVersions?.moduleVersions?.get(pos)
                checkForUpdateButton(version, mArrayListItem, mActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Returns early unless the host is a subscribing ModuleActivity. Otherwise it picks one of
         * three states: no module file shows the download icon; an available update shows the
         * update icon; an installed, current module hides the button and shows delete only for
         * deletable items.
         */
        private fun checkForUpdateButton(moduleVersionItem: ModuleVersion?, carouselItem: CarouselModel, activity: Activity) {
            if (activity !is ModuleActivity || !activity.isSubscribeApp()) {
                return
            }
            val btnDownloadUpdate = ivDownloadUpdate
            btnDownloadUpdate.visibility = View.VISIBLE
            btnDownloadUpdate.setOnClickListener({
                // Downloads when a non-forced update is available and the network check passes,
                // fetching by module name and id. Any other case, including a forced update, shows
                // the play image on the background instead. For items with no title it also
                // simulates an image tap, which runs through invokeClick.
                if (!activity.isForceFulUpdate(carouselItem)
                        && activity.isModuleUpdateAvailable(moduleVersionItem, carouselItem)) {

                    // The audio path is cleared before the network check, so it is dropped even
                    // when no download starts.
                    activity.deleteAudioPath()

                    if (NetworkUtility.instance.isNetworkAvailable(activity, true)) {
                        if (moduleVersionItem != null) {
                            val moduleName = moduleVersionItem.moduleName
                            carouselItem.moduleId?.let { activity.downloadModuleFile(moduleName, it) }
                        }
                    }
                } else {
                    GlideApp.with(activity)
                            .load("${activity.fileDirectoryPath()}Assets/play.png")
                            .into(ivItemBackground)
                    if (TextUtils.isEmpty(carouselItem.itemText)) {
                        ivItemImage.performClick()
                    }
                }
            })
            // The previous icon is cleared before this binding chooses the image for its state.
            GlideApp.with(activity)
                    .clear(btnDownloadUpdate)
            ivItemBackground.setImageFromFile(carouselItem.backgroundImage, false)
            if (!activity.checkIfModuleFileExists(carouselItem.moduleId)) {
                ivDeleteModule.setVisibility(View.GONE)
                btnDownloadUpdate.setImageFromFile("${activity.fileDirectoryPath()}Assets/download.png")
            } else if (activity.isModuleUpdateAvailable(moduleVersionItem, carouselItem)) {
                ivDeleteModule.setVisibility(View.GONE)
                btnDownloadUpdate.setImageFromFile("${activity.fileDirectoryPath()}Assets/update.png")
            } else {
                // Comparing with true makes a null isDeletable count as not deletable.
                if (carouselItem.isDeletable == true)
                    ivDeleteModule.visibility = View.VISIBLE
                else
                    ivDeleteModule.visibility = View.GONE

                btnDownloadUpdate.visibility = View.GONE
                // Removes the handler set above, so the hidden button keeps no action.
                btnDownloadUpdate.setOnClickListener(null)
                GlideApp.with(activity)
                        .clear(btnDownloadUpdate)

                ivItemBackground.setImageFromFile(carouselItem.backgroundImage, false)
            }
        }

        override fun onClick(p0: View?) {

        }
    }

    /**
     * Rows get landscape_10 side margins only when appOrientation is exactly "Landscape". Any
     * other value, including null, gets portrait_05 margins and a height_150 square background. Ad
     * rows are resized only for "Portrait".
     */
    private fun setOrientatedLayout(viewType: Int, itemView: View) {
        val landscapeHelper = LandscapeHelper(mActivity)
        val appOrientation = rootManifest.appOrientation
        when (viewType) {
            TYPE_ITEM -> {
                if (appOrientation != null && appOrientation == "Landscape") {
                    landscapeHelper.setViewMargin(itemView, R.dimen.landscape_10, 0, R.dimen.landscape_10, 0)
                } else {
                    landscapeHelper.setViewMargin(itemView, R.dimen.portrait_05, 0, R.dimen.portrait_05, 0)
                    landscapeHelper.setWidthHeight(itemView.findViewById<ImageView>(R.id.iv_background), R.dimen.height_150, R.dimen.height_150)
                }
            }
            TYPE_AD -> {
                if (appOrientation != null && appOrientation == "Portrait") {
                    val rlCarouselAd = itemView.findViewById<RelativeLayout>(R.id.rlCarouselAd)
                    landscapeHelper.setWidthHeight(rlCarouselAd, R.dimen.ad_width_portrait, R.dimen.ad_height_portrait)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        // With four module items the list holds five entries, so positions 0–3 are TYPE_ITEM and 4
        // is TYPE_AD. An empty input list yields only the ad.
        return if (position == mArrayList.size - 1) TYPE_AD else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_AD -> {
                val item = inflater.inflate(R.layout.item_app_ad, parent, false)
                viewHolder = AdViewHolder(item, listener)
            }
            TYPE_ITEM -> {
                val itemView = inflater.inflate(R.layout.carousel_row, parent, false)
                viewHolder = GeneralModuleViewHolder(itemView)
            }

        }
        // getItemViewType returns only the two types handled above, so viewHolder is always set
        // here.
        return viewHolder!!
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_AD -> {
                val adViewHolder  = viewHolder as AdViewHolder
                setOrientatedLayout(TYPE_AD, adViewHolder.itemView)
                // The ad is fetched fresh from the activity on each bind rather than read from the
                // list entry.
                adViewHolder.setAd((mActivity as BaseActivity).getAppAdItem())
            }

            TYPE_ITEM -> {
                val holder = viewHolder as GeneralModuleViewHolder
                setOrientatedLayout(TYPE_ITEM, holder.itemView)
                // This cast sits outside setData's try block, so any non-CarouselModel entry
                // before the last position throws here.
                holder.setData(position, mArrayList[position] as CarouselModel, rootManifest, mActivity)
            }

        }
    }


    override fun getItemCount(): Int {
        return mArrayList.size
    }

    /**
     * Looks the item up in the current list by position and casts it. Only row image taps reach
     * this method, never the ad position.
     */
    fun invokeClick(view:View, position:Int) {
        if (onItemClick != null) {
            onItemClick?.invoke(view, mArrayList[position] as CarouselModel, position)
        }
    }
}
