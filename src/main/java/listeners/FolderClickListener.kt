/*
 * Only the row position is passed, so the receiver maps it onto its own folder list.
 */
package listeners

/**
 * Told which folder row of a category list was tapped.
 */
interface FolderClickListener {
    fun onFolderClick(position: Int)
}
