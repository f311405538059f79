package com.prirara.funracecaractivitygames.models

/** user.json: the locked items of the content. */
class UserModel(var lockedItems: List<LockedItem> = ArrayList())

/** A lock: folderNum / subFolderNum are 1-based row numbers as text. */
class LockedItem(
    var subFolderNum: String = "",
    var folderNum: String = "",
    var groupId: String = ""
)
