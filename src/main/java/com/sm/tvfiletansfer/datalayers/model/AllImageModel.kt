/*
 * Mutable folder record filled by MediaViewModel.group: lstImages starts empty and is appended to,
 * and the second constructor starts it with the one given file.
 */
package com.sm.tvfiletansfer.datalayers.model

/**
 * One folder of a category list: its name, its path and its files. The (index, media) form pairs
 * a folder index with one file while deleted files are being removed.
 */
class AllImageModel() {
    var folderName: String = ""
    var folderPath: String? = null
    var lstImages: ArrayList<MediaModel> = ArrayList()
    var index: Int = 0
    var isSelected: Boolean = false

    constructor(index: Int, media: MediaModel) : this() {
        this.index = index
        lstImages.add(media)
    }
}
