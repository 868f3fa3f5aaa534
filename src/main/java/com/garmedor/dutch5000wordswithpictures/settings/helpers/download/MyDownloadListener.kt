/*
 * Receives MyDownloadManager's start, percent progress, finish and failure callbacks.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.download

interface MyDownloadListener {
    fun onStartDownload()
    fun onFinishDownload()
    fun onProgress(progress : Int)
    fun onFail(errorInfo: String)
}
