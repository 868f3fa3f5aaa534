/*
 * Fetches one named file from Firebase Storage into the app's private data tree unless it is
 * already present, and reports to a single listener fixed at construction. download sends
 * onStartDownload, maps the DataDownloadType and the file name to a relative path, and uses that
 * path both as the storage reference and below the local app folder. A missing file is fetched,
 * and its task reports progress, success or failure; for an existing file, onFinishDownload is
 * posted to the main thread. The callbacks carry no file name, so overlapping downloads on one
 * instance all report to the same listener without saying which file they concern.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.download

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import java.io.File

/**
 * Each instance reads the default Firebase Storage when it is constructed, so the default Firebase
 * app must be initialized before one is created.
 */
class MyDownloadManager(private var listener: MyDownloadListener) {
    private val storage = Firebase.storage
    /**
     * Returns at once; results reach listener later, through the task or the main-thread post.
     */
    fun download(
        datatype: DataDownloadType,
        filename: String) {
        // This is sent before the existence check; a file already present then gets
        // onFinishDownload without being fetched again.
        listener.onStartDownload()

        // Every branch overwrites this value; DataRoot repeats the same string.
        var relativePathFile = "data/$filename"
        // Example: DataConversationAudio with "hi.mp3" gives data_conversation/audio/hi.mp3, and
        // DataWallpaperImage with "w.png" gives data_wallpaper/image/w.png.
        when(datatype) {
            DataDownloadType.DataRoot -> {
                relativePathFile = "data/$filename"
            }
            DataDownloadType.ElementWords -> {
                // This is the only prefix rooted at data_root; DocumentDirectory creates no folder
                // by that name.
                relativePathFile = "data_root/element_words/$filename"
            }
            DataDownloadType.Image -> {
                relativePathFile = "data/image/$filename"
            }
            DataDownloadType.Json -> {
                relativePathFile = "data/json/$filename"
            }
            DataDownloadType.DataAllLanguagesAudio -> {
                relativePathFile = "data_languages/audio/$filename"
            }
            DataDownloadType.DataAllLanguagesJson -> {
                relativePathFile = "data_languages/json/$filename"
            }
            DataDownloadType.DataRootConversation -> {
                relativePathFile = "data_conversation/$filename"
            }
            DataDownloadType.DataConversationAudio -> {
                relativePathFile = "data_conversation/audio/$filename"
            }
            DataDownloadType.DataConversationImage -> {
                relativePathFile = "data_conversation/image/$filename"
            }
            DataDownloadType.DataConversationJson -> {
                relativePathFile = "data_conversation/json/$filename"
            }
            DataDownloadType.TopicImages -> {
                relativePathFile = "topic_images/$filename"
            }
            DataDownloadType.WordsDictionary -> {
                relativePathFile = "words_dictionary/$filename"
            }
            DataDownloadType.DictionarySearch -> {
                relativePathFile = "dictionary_search/$filename"
            }
            DataDownloadType.AppTranslatorSupport -> {
                relativePathFile = "app_translator_support/$filename"
            }
            DataDownloadType.DataSentencesExamplesAudio -> {
                relativePathFile = "data_sentences_examples/audio/$filename"
            }
            DataDownloadType.DataSentencesExamplesJson -> {
                relativePathFile = "data_sentences_examples/json/$filename"
            }
            DataDownloadType.DataRootGrammar -> {
                relativePathFile = "grammar/$filename"
            }
            DataDownloadType.DataGrammarPdf -> {
                relativePathFile = "grammar/pdf/$filename"
            }
            DataDownloadType.GameAudio -> {
                relativePathFile = "game_data/audio/$filename"
            }
            DataDownloadType.GameBackGround -> {
                relativePathFile = "game_data/background/$filename"
            }
            DataDownloadType.GameIcon -> {
                relativePathFile = "game_data/icon/$filename"
            }
            DataDownloadType.GameData -> {
                relativePathFile = "game_data/data/$filename"
            }
            DataDownloadType.DataWallpaper -> {
                relativePathFile = "data_wallpaper/$filename"
            }
            DataDownloadType.DataWallpaperImage -> {
                relativePathFile = "data_wallpaper/image/$filename"
            }
            DataDownloadType.SupportFiles -> {
                relativePathFile = "support_files/$filename"
            }
            DataDownloadType.DataRootBook -> {
                relativePathFile = "book_data/$filename"
            }
            DataDownloadType.BookImage -> {
                relativePathFile = "book_data/image/$filename"
            }
            DataDownloadType.BookJson -> {
                relativePathFile = "book_data/json/$filename"
            }
            DataDownloadType.Screenshot -> {
                relativePathFile = "screenshot_lets_me_speak/$filename"
            }
            DataDownloadType.GoogleCredentials -> {
                relativePathFile = "google_credentials/$filename"
            }
        }

        // The storage reference and the local file share this relative path. For example,
        // "data/json/a.json" is stored at
        // .../com.garmedor.dutch5000wordswithpictures/data/json/a.json.
        val file = File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/$relativePathFile")
        // Only existence is checked, so a file already on disk is reported as finished without
        // being compared to the stored copy.
        if (!file.exists()) {
            val storageRef = storage.getReference(relativePathFile)
            // The download writes straight into this file, and its task carries the failure,
            // success and progress listeners.
            val downloadTask = storageRef.getFile(file)
            downloadTask.addOnFailureListener {
                // The caller gets only the exception's string form, its class name plus message.
                listener.onFail(it.toString())
            }.addOnSuccessListener {
                listener.onFinishDownload()
            }.addOnProgressListener {
                // A zero or negative total means the size is still unknown, and skipping it avoids
                // dividing by zero.
                if (it.totalByteCount > 0) {
                    // Multiplying first keeps the percentage in Long arithmetic: 300 of 1200 bytes
                    // gives 30000 / 1200 = 25, while dividing first would give 0.
                    val progress = (it.bytesTransferred * 100 / it.totalByteCount).toInt()
                    listener.onProgress(progress)
                }
            }
        } else {
            // Posted so that it comes on the main thread, like the task's listeners.
            Handler(Looper.getMainLooper()).post { listener.onFinishDownload() }
        }
    }

}
