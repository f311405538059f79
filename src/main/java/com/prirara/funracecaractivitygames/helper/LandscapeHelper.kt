package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Layout changes for orientation-specific screens. Sizes are dimen resource ids, 0 meaning zero;
 * the item getters answer [x or width, y or height].
 */
class LandscapeHelper(private val context: Context) {

    /**
     * Arguments are dimen ids only. Pixel or MATCH_PARENT values would be looked up as ids and
     * throw Resources.NotFoundException.
     */
    private fun px(dimenRes: Int): Int =
        if (dimenRes == 0) 0 else context.resources.getDimensionPixelSize(dimenRes)

    fun setViewMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Views whose params carry no margins are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(px(left), px(top), px(right), px(bottom))
        // Reassigning the params makes the view lay out again.
        view.layoutParams = params
    }

    fun setWidthHeight(view: View, widthDimenRes: Int, heightDimenRes: Int) {
        val params = view.layoutParams ?: return
        params.width = px(widthDimenRes)
        params.height = px(heightDimenRes)
        view.layoutParams = params
    }

    /**
     * Here sizes are pixel or LayoutParams constants, not dimen ids.
     */
    fun setRelativeLayoutParams(
        width: Int = RelativeLayout.LayoutParams.MATCH_PARENT,
        height: Int
    ) = RelativeLayout.LayoutParams(width, height)

    /** Equal share of a horizontal LinearLayout, full height. */
    fun setLinearLayoutParams() =
        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)

    /**
     * This uses the last attached child, not the adapter's last item. It needs at least one child
     * laid out.
     */
    fun getWidthHeightLastItem(recyclerView: RecyclerView): IntArray =
        getWidthHeightOfItem(recyclerView.getChildAt(recyclerView.childCount - 1))

    fun getLeftTopOfLastItem(recyclerView: RecyclerView): IntArray =
        getLeftTopOfItem(recyclerView.getChildAt(recyclerView.childCount - 1))

    /**
     * Both values are 0 before the view is laid out.
     */
    fun getWidthHeightOfItem(view: View): IntArray = intArrayOf(view.width, view.height)

    /** Position on screen, comparable with raw touch coordinates. */
    fun getLeftTopOfItem(view: View): IntArray = IntArray(2).also { view.getLocationOnScreen(it) }
}
