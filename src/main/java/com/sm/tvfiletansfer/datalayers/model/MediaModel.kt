package com.sm.tvfiletansfer.datalayers.model

import java.io.Serializable

/**
 * One media file: its absolute path and its date. Equal by value, so copies that come back
 * through an intent extra still match the originals.
 */
data class MediaModel(var path: String?, var date: Long) : Serializable
