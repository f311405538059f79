/*
 * Draws matching lines between items and asks a listener to judge them. ACTION_DOWN starts a
 * LineModel holding both view-local and screen coordinates. Every later event moves its end and
 * asks the listener which items the line touches. On release the line is handed over with
 * setItemsToValidate, then judged with isValidPath. A valid line joins matchedLines and is redrawn
 * on every onDraw. Local coordinates are used for drawing and raw ones for the listener's hit
 * tests.
 */
package com.prirara.funracecaractivitygames.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.prirara.funracecaractivitygames.models.LineModel

/**
 * Transparent layer over the matching lists: the finger draws a line from one item to another.
 * On release the listener judges the line; matched lines stay drawn, others disappear.
 */
class DrawView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * isValidItem answers the items under the line's start and end; a pair of two nulls cancels
     * the drag.
     */
    interface IDrawViewListener {
        fun setItemsToValidate(line: LineModel)
        fun isValidPath(): Boolean
        fun isValidItem(line: LineModel): Pair<View?, View?>
    }

    private var listener: IDrawViewListener? = null
    /**
     * Lines are only ever added, so a matched line stays drawn for the life of the view.
     */
    private val matchedLines = ArrayList<LineModel>()
    private var currentLine: LineModel? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6 * resources.displayMetrics.density
    }

    fun setMPathValidator(listener: IDrawViewListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only a down event starts a line; the same event then falls through and sets the end
        // equal to the start.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) currentLine = LineModel().apply {
            startX = event.x; startY = event.y; startRawX = event.rawX; startRawY = event.rawY
        }
        // Moves with no line in progress are ignored but still consumed.
        val line = currentLine ?: return true
        line.endX = event.x; line.endY = event.y; line.endRawX = event.rawX; line.endRawY = event.rawY
        // Without a listener this is null, so the line is never dropped early and never kept on
        // release.
        val items = listener?.isValidItem(line)
        when {
            event.actionMasked == MotionEvent.ACTION_CANCEL -> currentLine = null
            // A line that does not start on an item still to be matched is dropped.
            items != null && items.first == null && items.second == null -> currentLine = null
            // Checked after the drop case, so a release on a line already judged invalid is never
            // validated.
            event.actionMasked == MotionEvent.ACTION_UP -> {
                listener?.setItemsToValidate(line)
                // The line is stored as it stands at release, with its end at the lift point.
                if (listener?.isValidPath() == true) matchedLines.add(line)
                currentLine = null
            }
        }
        invalidate()
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (line in matchedLines) canvas.drawLine(line.startX, line.startY, line.endX, line.endY, paint)
        currentLine?.let { canvas.drawLine(it.startX, it.startY, it.endX, it.endY, paint) }
    }
}
