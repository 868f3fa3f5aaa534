// Stand-in for the Firebase Storage SDK (see FirebaseStorage.kt): one object in the local bucket.
package com.google.firebase.storage

import java.io.File

class StorageReference internal constructor(private val bucket: File, private val path: String) {

    /**
     * Starts copying the object into destination at once; the task reports how it goes.
     */
    fun getFile(destination: File): FileDownloadTask {
        return FileDownloadTask(File(bucket, path), path, destination)
    }
}
