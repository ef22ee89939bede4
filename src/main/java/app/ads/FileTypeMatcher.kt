package app.ads

/**
 * True when this string ends with any entry of the apk list, ignoring case. The other kinds work
 * the same way.
 */
internal fun String.hasApkSuffix(): Boolean {
    val stringList = FileSuffixes.apk()
    return stringList.any { endsWith(it, true) }
}

internal fun String.hasAudioSuffix(): Boolean {
    val stringList = FileSuffixes.audio()
    return stringList.any { endsWith(it, true) }
}

internal fun String.hasDocumentSuffix(): Boolean {
    val stringList = FileSuffixes.document()
    return stringList.any { endsWith(it, true) }
}

internal fun String.hasImageSuffix(): Boolean {
    val stringList = FileSuffixes.image()
    return stringList.any { endsWith(it, true) }
}

internal fun String.hasVideoSuffix(): Boolean {
    val stringList = FileSuffixes.video()
    return stringList.any { endsWith(it, true) }
}
