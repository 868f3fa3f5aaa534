// Stand-in for the Firebase Storage SDK, which is not served here and whose server can't be had:
// only what the download managers call. A local folder plays the bucket: the system property
// firebase.storage.bucket names it, and by default it is stubs/bucket under the working folder.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage {

    fun getReference(path: String): StorageReference {
        return StorageReference(File(System.getProperty("firebase.storage.bucket", "stubs/bucket")), path)
    }
}
