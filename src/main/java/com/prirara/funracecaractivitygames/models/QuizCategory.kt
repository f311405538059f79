package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** One quiz of a quiz module; its questions are in [questionsPath] (relative to filesDir). */
class QuizCategory(
    var quizIcon: String? = null,
    var lockedGroupId: String? = null,
    var appAd: AppAd? = null,
    var quizQAScreen: QuizQAScreen? = null,
    var questionsPath: String? = null
) : Serializable

/**
 * Look of a quiz's question screen: background image and question text style, both optional.
 */
class QuizQAScreen(
    var questionBackground: String? = null,
    var questionTextStyle: Style? = null
) : Serializable
