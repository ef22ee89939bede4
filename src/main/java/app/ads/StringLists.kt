package app.ads

/**
 * File name suffixes by kind: A apks, B audio, C documents, D images, E videos.
 */
object StringLists {
    fun groupASuffixes(): List<String> = listOf(".apk")

    fun groupBSuffixes(): List<String> = listOf(".mp3", ".m4a", ".wav")

    fun groupCSuffixes(): List<String> =
        listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt")

    fun groupDSuffixes(): List<String> = listOf(".jpeg", ".jpg", ".png", ".webp", ".svg")

    fun groupESuffixes(): List<String> =
        listOf(".mp4", ".avi", ".mkv", ".flv", ".mov", ".wmv", ".m4v", ".3gp")
}
