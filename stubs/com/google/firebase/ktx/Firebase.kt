// Stand-in for the Firebase SDK, which is not served here: only what the download managers call.
// Firebase is the entry point that the storage extension hangs on.
package com.google.firebase.ktx

object Firebase
