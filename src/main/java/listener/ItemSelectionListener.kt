/*
 * Both calls pass the adapter position along with the file, so the receiver can update that row
 * and knows the file's place in the list.
 */
package listener

import com.sm.tvfiletansfer.datalayers.model.MediaModel

/**
 * MediaAdapter's callback: a row is toggled while selecting, or opened otherwise.
 */
interface ItemSelectionListener {
    fun onItemSelect(position: Int, mediaModel: MediaModel)
    fun onItemOpen(position: Int, mediaModel: MediaModel)
}
