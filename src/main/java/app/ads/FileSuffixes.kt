/*
 * Holds the lowercase file name endings that decide each file kind; every call builds a new list,
 * and the FileTypeMatcher extensions compare names against these lists ignoring case.
 */
package app.ads

/**
 * File name suffixes by kind.
 */
object FileSuffixes {
    fun apk(): List<String> = listOf(".apk")

    fun audio(): List<String> = listOf(".mp3", ".m4a", ".wav")

    fun document(): List<String> =
        listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt")

    fun image(): List<String> = listOf(".jpeg", ".jpg", ".png", ".webp", ".svg")

    fun video(): List<String> =
        listOf(".mp4", ".avi", ".mkv", ".flv", ".mov", ".wmv", ".m4v", ".3gp")
}
