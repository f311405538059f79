package com.prirara.funracecaractivitygames.models

/** A matching card as shown by MatchingActivityAdapter; [imagePath] is absolute. */
class MatchingItemsModel(
    var imagePath: String,
    var itemLabel: String?,
    var itemMatchingIndex: Int?
) {
    /**
     * Starts false for every card; marks a card whose match has been found.
     */
    var isMatchFound = false
}
