/*
 * Turns each DocumentDirectoryType into one fixed folder under the app's private data path, and
 * creates that folder when it is absent. Every path is the device data directory, then
 * data/com.garmedor.dutch5000wordswithpictures, then one or two segments, so the folders form a
 * two-level tree such as data_conversation and data_conversation/json. Creation uses a
 * single-level mkdir, so a caller has to create a parent type such as Data before its children
 * Audio, Image or Json. The download managers write their files into this same tree, using
 * matching relative paths.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.documentdirectory

import android.os.Environment
import java.io.File

/**
 * Holds no state; it only maps a type to a folder and creates it, so the shared instance and any
 * other instance behave the same.
 */
class DocumentDirectory {
    companion object {
        /**
         * Created eagerly when the companion is first used; every getInstance call returns this
         * same object.
         */
        private val instance = DocumentDirectory()

        fun getInstance() = instance
    }
    /**
     * Works only on the file system and returns nothing; a folder that already exists is left as
     * it is, so repeated calls change nothing.
     */
    fun createDocumentDirectory(documentDirectoryType: DocumentDirectoryType) {

        // This when is an expression with no else branch, so the compiler requires a branch for
        // every type; a new DocumentDirectoryType constant needs its path added here.
        val fileDirectory = when (documentDirectoryType) {
            // Environment.getDataDirectory() is normally /data, so this resolves to
            // /data/data/com.garmedor.dutch5000wordswithpictures/data, the parent of the Audio,
            // Image and Json folders below.
            DocumentDirectoryType.Data -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data")

            DocumentDirectoryType.Audio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data/audio")
            DocumentDirectoryType.Image-> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data/image")
            DocumentDirectoryType.Json -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data/json")

            // Root of the language data; its audio and json children need it to exist first.
            DocumentDirectoryType.DataAllLanguages -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_languages")
            DocumentDirectoryType.DataAllLanguagesAudio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_languages/audio")
            DocumentDirectoryType.DataAllLanguagesJson -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_languages/json")

            // grammar must exist before grammar/pdf, which is where DataGrammarPdf downloads land.
            DocumentDirectoryType.DataRootGrammar -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/grammar")
            DocumentDirectoryType.DataGrammarPdf -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/grammar/pdf")

            DocumentDirectoryType.DataConversation -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_conversation")
            DocumentDirectoryType.DataConversationAudio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_conversation/audio")
            DocumentDirectoryType.DataConversationImage -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_conversation/image")
            DocumentDirectoryType.DataConversationJson -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_conversation/json")

            DocumentDirectoryType.DataSentencesExamples -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_sentences_examples")
            DocumentDirectoryType.DataSentencesExamplesAudio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_sentences_examples/audio")
            DocumentDirectoryType.DataSentencesExamplesJson -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_sentences_examples/json")

            DocumentDirectoryType.TopicImages -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/topic_images")

            // book_data holds the image, json and audio subfolders, and each of them needs
            // book_data created first.
            DocumentDirectoryType.BookData -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/book_data")
            DocumentDirectoryType.BookImage -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/book_data/image")
            DocumentDirectoryType.BookJson -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/book_data/json")
            DocumentDirectoryType.BookAudio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/book_data/audio")

            // GameRoot is game_data itself, while GameData is the data subfolder inside it.
            DocumentDirectoryType.GameRoot -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/game_data")
            DocumentDirectoryType.GameData -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/game_data/data")
            DocumentDirectoryType.GameAudio -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/game_data/audio")
            DocumentDirectoryType.GameBackGround -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/game_data/background")
            DocumentDirectoryType.GameIcon -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/game_data/icon")

            DocumentDirectoryType.DataWallpaper -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_wallpaper")
            DocumentDirectoryType.DataWallpaperImage -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_wallpaper/image")

            DocumentDirectoryType.AppTranslatorSupport -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/app_translator_support")

            DocumentDirectoryType.WordsDictionary -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/words_dictionary")
            DocumentDirectoryType.DictionarySearch -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/dictionary_search")

            DocumentDirectoryType.SupportFiles -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/support_files")

            DocumentDirectoryType.DataSaved -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/data_saved")
            DocumentDirectoryType.ProgressDatetime -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/progress_datetime")
            DocumentDirectoryType.ProgressDatetimePurchase -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/progress_datetime_purchase")
            DocumentDirectoryType.VocabularyReview -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/vocabulary_review")
            // The folder name differs from the type name; the Screenshot download path uses the
            // same screenshot_lets_me_speak segment.
            DocumentDirectoryType.Screenshot -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/screenshot_lets_me_speak")
            DocumentDirectoryType.GoogleCredentials -> File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/google_credentials")

        }

        // exists is also true for a regular file, so a plain file at this path stops the folder
        // from being created.
        if (!fileDirectory.exists()) {
            // mkdir makes only the last segment, and when the parent is missing it returns false
            // instead of throwing, so the order of calls across types matters.
            fileDirectory.mkdir()
        }

    }
}
