package app.ads

/**
 * True when this string ends with any entry of group A's list, ignoring case. Groups B to E work
 * the same way.
 */
internal fun String.isMatchedByGroupA(): Boolean {
    val stringList = StringLists.groupASuffixes()
    return stringList.any { endsWith(it, true) }
}

internal fun String.isMatchedByGroupB(): Boolean {
    val stringList = StringLists.groupBSuffixes()
    return stringList.any { endsWith(it, true) }
}

internal fun String.isMatchedByGroupC(): Boolean {
    val stringList = StringLists.groupCSuffixes()
    return stringList.any { endsWith(it, true) }
}

internal fun String.isMatchedByGroupD(): Boolean {
    val stringList = StringLists.groupDSuffixes()
    return stringList.any { endsWith(it, true) }
}

internal fun String.isMatchedByGroupE(): Boolean {
    val stringList = StringLists.groupESuffixes()
    return stringList.any { endsWith(it, true) }
}
