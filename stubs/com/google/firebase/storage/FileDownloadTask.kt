// Stand-in for the Firebase Storage SDK (see FirebaseStorage.kt): a download from the local bucket.
// A worker thread copies the object in several chunks into a hidden part file beside the
// destination and renames it at the end, so the destination never holds half a file. Listeners
// run on the main looper; one added late still hears the latest progress and the outcome.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FileDownloadTask internal constructor(source: File, path: String, destination: File) {

    class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    private val mainHandler = Handler(Looper.getMainLooper())

    // Read and written on the main looper only.
    private val successListeners = ArrayList<(TaskSnapshot) -> Unit>()
    private val failureListeners = ArrayList<(Exception) -> Unit>()
    private val progressListeners = ArrayList<(TaskSnapshot) -> Unit>()
    private var progress: TaskSnapshot? = null
    private var result: TaskSnapshot? = null
    private var failure: Exception? = null

    init {
        val worker = Thread {
            try {
                copy(source, path, destination)
            } catch (e: Exception) {
                mainHandler.post {
                    failure = e
                    failureListeners.forEach { it(e) }
                }
            }
        }
        worker.isDaemon = true
        worker.start()
    }

    private fun copy(source: File, path: String, destination: File) {
        if (!source.isFile) {
            // The SDK hands failure listeners a StorageException; this stub passes a plain
            // FileNotFoundException or IOException.
            throw FileNotFoundException("Object does not exist at location: $path")
        }
        val total = source.length()
        // Progress comes in at most four reads, unlike the SDK, whose progress follows the
        // network: a 10-byte file gives a 3-byte chunk and reads of 3, 3, 3 and 1.
        val chunk = ByteArray(maxOf(1L, (total + CHUNKS - 1) / CHUNKS).toInt())
        destination.parentFile?.mkdirs()
        val part = File(destination.parentFile, ".${destination.name}.part")
        try {
            var transferred = 0L
            source.inputStream().use { input ->
                part.outputStream().use { output ->
                    while (true) {
                        val count = input.read(chunk)
                        if (count < 0) break
                        output.write(chunk, 0, count)
                        transferred += count
                        val snapshot = TaskSnapshot(transferred, total)
                        mainHandler.post {
                            progress = snapshot
                            progressListeners.forEach { it(snapshot) }
                        }
                    }
                }
            }
            if (!part.renameTo(destination)) {
                throw IOException("Could not write $destination")
            }
        } finally {
            part.delete()
        }
        val snapshot = TaskSnapshot(total, total)
        mainHandler.post {
            result = snapshot
            successListeners.forEach { it(snapshot) }
        }
    }

    fun addOnSuccessListener(listener: (TaskSnapshot) -> Unit): FileDownloadTask {
        mainHandler.post {
            successListeners.add(listener)
            result?.let(listener)
        }
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): FileDownloadTask {
        mainHandler.post {
            failureListeners.add(listener)
            failure?.let(listener)
        }
        return this
    }

    fun addOnProgressListener(listener: (TaskSnapshot) -> Unit): FileDownloadTask {
        mainHandler.post {
            progressListeners.add(listener)
            progress?.let(listener)
        }
        return this
    }

    private companion object {
        const val CHUNKS = 4
    }
}
