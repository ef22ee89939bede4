/*
 * Adds String checks that sort a file name into a kind by its ending, one check per list in
 * FileSuffixes. For example "Clip.MP4" passes hasVideoSuffix because endsWith ignores case, while
 * "clip.mp4.part" passes none of them.
 */
package app.ads

/**
 * True when this string ends with any entry of the apk list, ignoring case. The other kinds work
 * the same way.
 */
internal fun String.hasApkSuffix(): Boolean {
    return FileSuffixes.apk().any { endsWith(it, true) }
}

internal fun String.hasAudioSuffix(): Boolean {
    return FileSuffixes.audio().any { endsWith(it, true) }
}

internal fun String.hasDocumentSuffix(): Boolean {
    return FileSuffixes.document().any { endsWith(it, true) }
}

internal fun String.hasImageSuffix(): Boolean {
    return FileSuffixes.image().any { endsWith(it, true) }
}

internal fun String.hasVideoSuffix(): Boolean {
    return FileSuffixes.video().any { endsWith(it, true) }
}
