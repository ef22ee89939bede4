package app.ads

import f5.g_2

/**
 * True when g_2.j returns true for this string and any entry of group A's list, always passing
 * true as the third argument. Groups B to E work the same way.
 */
internal fun String.isMatchedByGroupA(): Boolean {
    val stringList = StringLists.groupASuffixes()
    return stringList.any { g_2.j(this, it, true) }
}

internal fun String.isMatchedByGroupB(): Boolean {
    val stringList = StringLists.groupBSuffixes()
    return stringList.any { g_2.j(this, it, true) }
}

internal fun String.isMatchedByGroupC(): Boolean {
    val stringList = StringLists.groupCSuffixes()
    return stringList.any { g_2.j(this, it, true) }
}

internal fun String.isMatchedByGroupD(): Boolean {
    val stringList = StringLists.groupDSuffixes()
    return stringList.any { g_2.j(this, it, true) }
}

internal fun String.isMatchedByGroupE(): Boolean {
    val stringList = StringLists.groupESuffixes()
    return stringList.any { g_2.j(this, it, true) }
}
