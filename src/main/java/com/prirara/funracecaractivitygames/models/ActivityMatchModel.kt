package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A matching activity: left [items] and right [matchingItem]; pairs share matchIndex. */
class ActivityMatchModel(
    var items: List<Items>? = null,
    var matchingItem: List<Items>? = null
) : Serializable
