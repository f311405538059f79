/*
 * Binds one ad row: it keeps the given AppAd, loads its image into ivAd, and in the callback
 * passed to setAdImageFromUrl wires the whole row to send the ad's link to the IAdClickListener.
 */
package com.prirara.funracecaractivitygames.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.models.AppAd
import com.prirara.funracecaractivitygames.utility.setAdImageFromUrl
import com.prirara.mathaddition.R

class AdViewHolder(itemView: View, val listener: IAdClickListener) : RecyclerView.ViewHolder(itemView) {
    var rlCarouselAd: RelativeLayout = itemView.findViewById(R.id.rlCarouselAd)
    var ivAd: ImageView = itemView.findViewById(R.id.ivAd)
    var tvAdsByTLA: TextView = itemView.findViewById(R.id.tvAdsByTLA)
    var appAd: AppAd? = null

    fun setAd(appAd: AppAd?) {
        this.appAd = appAd
        // A recycled row drops the previous ad's click until this ad's image has loaded.
        rlCarouselAd.setOnClickListener(null)
        rlCarouselAd.isClickable = false
        // An empty listener still makes the label clickable, so a tap on it is taken by the label
        // and does not reach the row's listener.
        tvAdsByTLA.setOnClickListener { }
        ivAd.setAdImageFromUrl(appAd?.imagelink) {
            // The lambda captures the appAd parameter, not the field, so the link sent is the one
            // bound when this image load started.
            rlCarouselAd.setOnClickListener { listener.onAdClick(appAd?.link) }
        }
    }
}
