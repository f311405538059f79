/*
 * The server's ads config as plain holders. There are app-wide switches, plus one group per screen
 * type in which each placement has a Boolean switch and a Float under the same name with
 * "Probablity" added. Every field is nullable, so keys the server leaves out stay null.
 */
package com.prirara.funracecaractivitygames.models

/** Ads config fetched from the server (pref "ad_frequency_json"); spelling "Probablity" as the server sends it. */
class AdsFrequencyModel(
    var adsEnabled: Boolean? = null,
    var banner: Boolean? = null,
    var activityListingBanner: Boolean? = null,
    var categoryListingBanner: Boolean? = null,
    var categoryListing: Boolean? = null,
    var activityListing: Boolean? = null,
    var categoryListingProbablity: Float? = null,
    var activityListingProbablity: Float? = null,
    var quiz: QuizAds? = null,
    var matching: MatchingAds? = null,
    var blanks: BlanksAds? = null,
    var html: HtmlAds? = null
)

/**
 * Quiz placements: next, previous, learn, score and result, each with a switch and a probability.
 */
class QuizAds(
    var nextButton: Boolean? = null,
    var previousButton: Boolean? = null,
    var learnButton: Boolean? = null,
    var scoreButton: Boolean? = null,
    var result: Boolean? = null,
    var nextButtonProbablity: Float? = null,
    var previousButtonProbablity: Float? = null,
    var learnButtonProbablity: Float? = null,
    var scoreButtonProbablity: Float? = null,
    var resultProbablity: Float? = null
)

/**
 * Matching activities have only the next button.
 */
class MatchingAds(
    var nextButton: Boolean? = null,
    var nextButtonProbablity: Float? = null
)

/**
 * Fill-in-the-blank placements: the completed screen plus the learn, quiz, score and next buttons.
 */
class BlanksAds(
    var completed: Boolean? = null,
    var learnButton: Boolean? = null,
    var quizButton: Boolean? = null,
    var scoreButton: Boolean? = null,
    var nextButton: Boolean? = null,
    var completedProbablity: Float? = null,
    var learnButtonProbablity: Float? = null,
    var quizButtonProbablity: Float? = null,
    var scoreButtonProbablity: Float? = null,
    var nextButtonProbablity: Float? = null
)

/**
 * HTML content has a single interstitial placement.
 */
class HtmlAds(
    var interstitial: Boolean? = null,
    var interstitialProbablity: Float? = null
)
