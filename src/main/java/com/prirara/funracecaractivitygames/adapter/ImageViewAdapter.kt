package com.prirara.funracecaractivitygames.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.utility.setImageFromFile

/**
 * The fill-in-the-blank timeline: one image per question (neutral, right or cross image name from
 * [model], a file under Assets/); FillInTheBlankActivity rewrites [mImageList] as questions are marked.
 */
class ImageViewAdapter(
    private val model: ModuleBlankCategory,
    quizType: Int,
    images: ArrayList<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ImageViewAdapter.ImageViewHolder>() {

    /**
     * The same list object as images, not a copy, so the caller's rewrites show here. The caller
     * must still notify the adapter so rows rebind.
     */
    val mImageList: MutableList<String> = images

    /** The first question not yet marked: the only unanswered one the timeline may open. */
    val activeQuestion: Int
        get() = mImageList.indexOf(model.neutralButtonImage)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_timeline_image, parent, false)
    )

    override fun getItemCount() = mImageList.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.ivTimeline.setImageFromFile(mImageList[position], true)
        // The position is read at tap time, so it stays right after items move. It is -1
        // (NO_POSITION) while the row is being removed or is not yet laid out.
        holder.ivTimeline.setOnClickListener { onClick(holder.adapterPosition) }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivTimeline: ImageView = itemView.findViewById(R.id.iv_timeline)
    }
}
