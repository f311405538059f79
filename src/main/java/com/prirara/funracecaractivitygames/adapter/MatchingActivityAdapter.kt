/*
 * Supplies a RecyclerView with rows that each show an image, loaded with Glide from a model's
 * image path, plus an optional label. The constructor stores the item list, a size and the root
 * manifest. For each new row, onCreateViewHolder inflates the layout and sizes it by the manifest
 * orientation before wrapping it in a holder. onBindViewHolder then fills that holder from the
 * item at the same position.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.MatchingItemsModel

class MatchingActivityAdapter(
    private val activity: Activity,
    val listener: IAdClickListener,
    list: ArrayList<MatchingItemsModel>,
    changeHW: Int,
    mRootManifest: Manifest
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing items; the list size is the item count, and each index maps directly to one row.
     */
    private val imageModelArrayList: ArrayList<MatchingItemsModel>
    /**
     * Used as the row width in landscape and as the row height otherwise, so one value sizes the
     * rows in either orientation.
     */
    private val changedHeightWidth: Int
    private val rootManifest: Manifest
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var mViewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        // Type 1 inflates an image row and type 2 an ad cell; any other type leaves the holder
        // null, and the check below then throws NullPointerException.
        when (viewType) {
            1 -> {
                val v1 =
                    inflater.inflate(R.layout.activity_match_row, parent, false)
                setOrientedLayout(v1)
                mViewHolder = ActivityAdapterViewHolder(v1)
            }
            2 -> {
                val v2: View = inflater.inflate(R.layout.item_app_ad, parent, false)
                mViewHolder = AdViewHolder(v2, listener)
            }
        }
        if (mViewHolder == null) throw NullPointerException()
        return mViewHolder
    }

    private fun setOrientedLayout(view: View) {
        // Only the exact, case-sensitive value "Landscape" takes this branch; null or any other
        // value falls through to the portrait sizing.
        if (rootManifest.appOrientation != null && rootManifest.appOrientation
                .equals("Landscape")
        ) {
            view.layoutParams.width = changedHeightWidth
            // In landscape the image gets the fixed row_match_item width and wraps its height; the
            // else branch mirrors this, fixing the height and wrapping the width.
            val rlp = view.findViewById<ImageView>(R.id.iv_row_matching).getLayoutParams()
            rlp.width = activity.resources.getDimension(R.dimen.row_match_item).toInt()
            rlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.findViewById<ImageView>(R.id.iv_row_matching).setLayoutParams(rlp)
        } else {
            view.layoutParams.height = changedHeightWidth
            val rlp = view.findViewById<ImageView>(R.id.iv_row_matching).getLayoutParams()
            rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            rlp.height = activity.resources.getDimension(R.dimen.row_match_item).toInt()
            view.findViewById<ImageView>(R.id.iv_row_matching).setLayoutParams(rlp)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val viewHolder = holder as ActivityAdapterViewHolder
                val model = imageModelArrayList[position]
                viewHolder.setData(model, activity)
            }
            2 -> (holder as AdViewHolder).setAd((activity as BaseActivity).getAppAdItem())
        }
    }

    override fun getItemCount(): Int {
        return imageModelArrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position reports type 1, so each row binds as an image row.
        return 1
    }

    inner class ActivityAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var iv: ImageView
        var tv: TextView
        fun setData(item: MatchingItemsModel, context: Context) {
            GlideApp.with(context).load(item.imagePath)
                .into(iv)
            tv.text = item.itemLabel ?: ""
            // A null or empty label hides the TextView with GONE so it takes no space; otherwise
            // it is made visible again, which matters because holders are recycled.
            if (item.itemLabel == null || item.itemLabel!!.length == 0)
                tv.visibility = View.GONE
            else
                tv.visibility = View.VISIBLE
        }

        init {
            iv = itemView.findViewById(com.prirara.mathaddition.R.id.iv_row_matching)
            tv = itemView.findViewById(R.id.tv_row_matching)
        }
    }

    init {
        imageModelArrayList = list
        changedHeightWidth = changeHW
        rootManifest = mRootManifest
    }
}
