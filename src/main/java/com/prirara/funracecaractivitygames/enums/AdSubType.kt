package com.prirara.funracecaractivitygames.enums

/** The placement an ad is shown at; BaseActivity reads the ads config entry for each. */
enum class AdSubType {
    /**
     * Each entry after the banners pairs with a flag and probability in AdsFrequencyModel.
     */
    ACTIVITY_BANNER,
    CATEGORY_BANNER,
    CATEGORY_INTER,
    ACTIVITY_INTER,
    QUIZ_NEXT,
    QUIZ_PREV,
    QUIZ_LEARN,
    QUIZ_SCORE,
    QUIZ_RESULT,
    MATCHING_NEXT,
    BLANKS_COMPLETED,
    BLANKS_LEARN,
    BLANKS_QUIZ,
    BLANKS_SCORE,
    BLANKS_NEXT,
    HTML
}
