package com.prirara.funracecaractivitygames.enums

/** Mode a quiz or fill-in-the-blank screen runs in; [quizType] is the Int passed in extras. */
enum class QuizType(val quizType: Int) {
    /**
     * The numbers travel in extras; changing one breaks every Int comparison.
     */
    LEARN(1),
    QUIZ(2),
    SCORES(3),
    REVIEW(4)
}
