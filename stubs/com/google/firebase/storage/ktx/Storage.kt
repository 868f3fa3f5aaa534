// Stand-in for the Firebase Storage SDK, which is not served here: only what the download
// managers call.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/**
 * New instance each call; the SDK returns one shared instance.
 */
val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage()
