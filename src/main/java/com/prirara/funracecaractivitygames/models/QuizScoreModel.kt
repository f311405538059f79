package com.prirara.funracecaractivitygames.models

/** One stored score (PowerPreference "key_score_quiz"). */
class QuizScoreModel(
    var id: String = "",
    var date: String = "",
    var time: String = "",
    var score: Int = 0,
    var total: Int = 0
)
