package com.prirara.funracecaractivitygames.models

/** A line drawn on DrawView: view-local and raw (screen) coordinates of its ends. */
class LineModel(
    var startX: Float = 0f,
    var startY: Float = 0f,
    var endX: Float = 0f,
    var endY: Float = 0f,
    var startRawX: Float = 0f,
    var startRawY: Float = 0f,
    var endRawX: Float = 0f,
    var endRawY: Float = 0f
)
