/*
 * Prepares the app's offline data when the model is created: on a private background thread it
 * creates the document folders, then requests the translation support files, a credentials file,
 * the wallpaper archive and the main data archive through MyDownloadManager. The wallpaper and
 * main archives are fetched only if their zip is missing, and are extracted into the app's data
 * directory when their download finishes. For the main archive, extraction also happens when a zip
 * is already present but its extracted folder is not. Download progress goes to dataViewModel and
 * the main archive's outcome goes to isDownloadFinished, both posted from background code. The
 * work is queued once from init after a short delay, and it is dropped if the model is cleared
 * first.
 */
package com.garmedor.dutch5000wordswithpictures.app_introductions

import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garmedor.dutch5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectory
import com.garmedor.dutch5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectoryType
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.DataDownloadType
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.MyDownloadListener
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.MyDownloadManager
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import java.io.File
import java.util.zip.ZipFile

/**
 * All file and download work is started from handlerThread, and observers learn about it only
 * through the two LiveData fields.
 */
class SetupDataViewModel : ViewModel() {
    /**
     * Receives the latest progress value from every download that forwards onProgress, so values
     * from different files interleave in one stream and an observer cannot tell which file a
     * number belongs to.
     */
    private var _dataViewModel = MutableLiveData<Int>()
    /**
     * Only downloadDatabase posts to this: true once the data is in place, false when its
     * download fails.
     */
    private var _isDownloadFinished = MutableLiveData<Boolean>()
    /**
     * Milliseconds setupData waits before starting; if onCleared runs within this window, quitting
     * the looper discards the queued block and nothing is created or downloaded.
     */
    private val delayTime = 500L
    /**
     * The single worker thread on which setupData's block runs; it is started in init and quit in
     * onCleared.
     */
    private var handlerThread: HandlerThread
    private var backgroundHandler: Handler

    /**
     * Exposes the MutableLiveData itself rather than a read-only LiveData, so callers can write to
     * it as well as observe it.
     */
    val dataViewModel
        get() = _dataViewModel

    val isDownloadFinished
        get() = _isDownloadFinished

    /**
     * handlerThread must be started before its looper is read, because getLooper returns null for
     * a thread that has not started and the Handler needs a real looper. setupData is called last
     * so that backgroundHandler exists when it posts.
     */
    init {
        handlerThread = HandlerThread("BackgroundWorker")
        handlerThread.start()
        backgroundHandler = Handler(handlerThread.looper)
        setupData()
    }

    /**
     * Quitting the looper ends the worker thread and discards any message still queued, including
     * the delayed setup block; removeCallbacksAndMessages(null) then clears everything this
     * handler posted. No call here stops downloads already handed to MyDownloadManager.
     */
    override fun onCleared() {
        super.onCleared()
        handlerThread.quit()
        backgroundHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The steps run in this order on the worker thread, so the folders from
     * createDirectoryDatabase exist before any download is requested. Whether each download call
     * waits for its transfer depends on MyDownloadManager, and downloadDatabase's folder checks
     * run right after its request either way.
     */
    private fun setupData() {
        backgroundHandler.postDelayed({
            createDirectoryDatabase()
            downloadSupportTranslateFiles()
            downloadGoogleCredentials()
            downloadDataWallpaper()
            downloadDatabase()
        }, delayTime)
    }

    /**
     * Asks DocumentDirectory for one folder per listed DocumentDirectoryType; a type left out here
     * gets no folder from this setup. The same calls run on every launch, since init always
     * schedules setup.
     */
    private fun createDirectoryDatabase() {
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.Data)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.Audio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.Image)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.Json)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataAllLanguages)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataAllLanguagesAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataAllLanguagesJson)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataConversation)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataConversationAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataConversationJson)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataConversationImage)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataSentencesExamples)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataSentencesExamplesAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataSentencesExamplesJson)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataRootGrammar)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataGrammarPdf)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataSaved)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.TopicImages)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.AppTranslatorSupport)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.WordsDictionary)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DictionarySearch)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GameRoot)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GameData)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GameAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GameIcon)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GameBackGround)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataWallpaper)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.DataWallpaperImage)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.SupportFiles)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.BookData)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.BookImage)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.BookJson)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.BookAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.ProgressDatetime)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.ProgressDatetimePurchase)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.VocabularyReview)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.Screenshot)
        DocumentDirectory.getInstance().createDocumentDirectory(DocumentDirectoryType.GoogleCredentials)
    }

    private fun downloadDatabase() {
        // The app's private data directory; every archive below except the dictionary search one
        // is extracted relative to this root, so the entry names inside each zip decide the final
        // folders.
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/"
        val zipFileName = "data_root.zip"
        // Example: with getDataDirectory() as "/data", this is
        // "/data/data/com.garmedor.dutch5000wordswithpictures/data/data_root.zip".
        val zipFilePath = "${targetPath}data/$zipFileName"
        // File only wraps the path, and exists() reads the disk each time it is called, so the
        // later checks see files written in the meantime.
        val zipFile = File(zipFilePath)
        // A zip left from an earlier run skips the download; nothing here deletes it after
        // extraction, so the skip also happens on later launches.
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {
                        _dataViewModel.postValue(progress)
                    }

                    // Runs when MyDownloadManager reports completion, possibly on another thread;
                    // it extracts first and posts true afterwards, so observers see true only once
                    // the files are written.
                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/data/data_root.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/"
                        )
                        _isDownloadFinished.postValue(true)
                    }

                    override fun onFail(errorInfo: String) {
                        // This is the only place that posts false; no retry is made here, so
                        // another attempt happens only when a new model runs setup.
                        _isDownloadFinished.postValue(false)
                    }
                })
            myDownloadManager.download(
                DataDownloadType.DataRoot,
                zipFileName
            )
        }
        // Extraction is judged by a data_root folder under the app root, which appears only if the
        // archive's entries are named under data_root/, because unZip writes them relative to
        // targetPath.
        val unzippedFolderPath = targetPath + "data_root"
        val unzippedFolder = File(unzippedFolderPath)
        // Covers a zip on disk without its extracted folder: the archive is extracted now on the
        // worker thread and true is posted.
        if (!unzippedFolder.exists() && zipFile.exists()) {
            unZip(zipFilePath, targetPath)
            _isDownloadFinished.postValue(true)
        }
        // Checked after the step above, so a run that has just extracted can post true a second
        // time. If the folder exists but the zip does not, true is posted here even though a new
        // download was just requested.
        if (unzippedFolder.exists()) {
            _isDownloadFinished.postValue(true)
        }
    }

    /**
     * Follows the same pattern as downloadDatabase for the wallpaper archive, stored under
     * data_wallpaper and extracted into the app root, but it reports neither progress nor result
     * to the LiveData fields and a failure is silent.
     */
    private fun downloadDataWallpaper() {
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/"
        val zipFileName = "data_root_wallpaper.zip"
        val zipFilePath = "${targetPath}data_wallpaper/$zipFileName"
        val zipFile = File(zipFilePath)
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {}

                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/data_wallpaper/" +
                                    "data_root_wallpaper.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/"
                        )
                    }

                    override fun onFail(errorInfo: String) {}
                })
            myDownloadManager.download(
                DataDownloadType.DataWallpaper,
                zipFileName
            )
        }

        val unzippedFolderPath = targetPath + "data_wallpaper"
        val unzippedFolder = File(unzippedFolderPath)

        if (!unzippedFolder.exists() && zipFile.exists()) {
            unZip(zipFilePath, targetPath)
        }
    }

    /**
     * Conversation archive: it is downloaded under data_conversation when missing and extracted
     * into the app root on completion, and a zip already present is extracted again while
     * data_root_conversation is absent. No progress or result is posted.
     */
    private fun downloadDatabaseConversation() {
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/"
        val zipFileName = "data_root_conversation.zip"
        val zipFilePath = "${targetPath}data_conversation/$zipFileName"
        val zipFile = File(zipFilePath)
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {}

                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/data_conversation/" +
                                    "data_root_conversation.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/"
                        )
                    }

                    override fun onFail(errorInfo: String) {}
                })
            myDownloadManager.download(
                DataDownloadType.DataRootConversation,
                zipFileName
            )
        }

        val unzippedFolderPath = targetPath + "data_root_conversation"
        val unzippedFolder = File(unzippedFolderPath)

        if (!unzippedFolder.exists() && zipFile.exists()) {
            unZip(zipFilePath, targetPath)
        }
    }

    /**
     * Grammar archive kept under grammar and extracted into the app root on completion; like the
     * wallpaper step, it posts nothing to the LiveData fields.
     */
    private fun downloadDatabaseGrammar() {
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/"
        val zipFileName = "data_root_grammar.zip"
        val zipFilePath = "${targetPath}grammar/$zipFileName"
        val zipFile = File(zipFilePath)
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {}

                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/grammar/" +
                                    "data_root_grammar.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/"
                        )
                    }

                    override fun onFail(errorInfo: String) {}
                })
            myDownloadManager.download(
                DataDownloadType.DataRootGrammar,
                zipFileName
            )
        }

        val unzippedFolderPath = targetPath + "grammar"
        val unzippedFolder = File(unzippedFolderPath)

        if (!unzippedFolder.exists() && zipFile.exists()) {
            unZip(zipFilePath, targetPath)
        }
    }

    /**
     * Flash card archive, kept in the same data folder as data_root.zip and requested with
     * DataDownloadType.DataRoot and its own file name. Its progress goes to dataViewModel, and a
     * zip on disk is extracted while data_flash_card is missing.
     */
    private fun downloadDataFlashCard() {
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/"
        val zipFileName = "data_flash_card.zip"
        val zipFilePath = "${targetPath}data/$zipFileName"
        val zipFile = File(zipFilePath)
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {
                        _dataViewModel.postValue(progress)
                    }

                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/data/" +
                                    "data_flash_card.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/"
                        )
                    }

                    override fun onFail(errorInfo: String) {}
                })
            myDownloadManager.download(
                DataDownloadType.DataRoot,
                zipFileName
            )
        }

        val unzippedFolderPath = targetPath + "data_flash_card"
        val unzippedFolder = File(unzippedFolderPath)

        if (!unzippedFolder.exists() && zipFile.exists()) {
            unZip(zipFilePath, targetPath)
        }
    }

    /**
     * Fetches credential.json into google_credentials only when it is absent. The file is used as
     * it arrives, with no extraction, and only its progress is posted, not its completion or
     * failure.
     */
    private fun downloadGoogleCredentials() {
        val fileName = "credential.json"
        val localFile = File(
            Environment.getDataDirectory().toString() +
                    "/data/com.garmedor.dutch5000wordswithpictures/google_credentials",
            fileName
        )
        if (!localFile.exists()) {
            val myDownloadManager = MyDownloadManager(object : MyDownloadListener {
                override fun onStartDownload() {}

                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

                override fun onFail(errorInfo: String) {}
            })
            myDownloadManager.download(
                DataDownloadType.GoogleCredentials,
                fileName
            )
        }
    }

    /**
     * Book archive in book_data, extracted into the app root when its download finishes; unlike
     * the other archive steps, there is no fallback extraction, so a zip already on disk is not
     * extracted here.
     */
    private fun downloadDataRootBook() {
        val fileName = "data_root_book.zip"
        val localFile = File(
            Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.dutch5000wordswithpictures/book_data", fileName
        )
        if (!localFile.exists()) {
            val myDownloadManager = MyDownloadManager(object : MyDownloadListener {

                override fun onStartDownload() {}

                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {
                    unZip(
                        Environment.getDataDirectory().toString() +
                                "/data/com.garmedor.dutch5000wordswithpictures/book_data/data_root_book.zip",
                        Environment.getDataDirectory().toString() +
                                "/data/com.garmedor.dutch5000wordswithpictures/"
                    )
                }

                override fun onFail(errorInfo: String) {}
            })
            myDownloadManager.download(DataDownloadType.DataRootBook, fileName)
        }
    }

    /**
     * Fetches one JSON configuration file into support_files only when it is absent; it is not
     * extracted, and only progress is posted.
     */
    private fun downloadSupportFiles() {
        val fileName = "words_details_configuration.json"
        val localFile = File(
            Environment.getDataDirectory().toString() +
                    "/data/com.garmedor.dutch5000wordswithpictures/support_files/",
            fileName
        )
        if (!localFile.exists()) {
            val myDownloadManager = MyDownloadManager(object : MyDownloadListener {
                override fun onStartDownload() {}

                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

                override fun onFail(errorInfo: String) {}
            })
            myDownloadManager.download(DataDownloadType.SupportFiles, fileName)
        }
    }

    /**
     * Requests every FileNameTranslator file on each run, with no check for files already present,
     * using a new MyDownloadManager per file; all their progress lands in the one dataViewModel
     * stream.
     */
    private fun downloadSupportTranslateFiles() {
        for (translator in FileNameTranslator.values()) {
            val myDownloadManager = MyDownloadManager(object : MyDownloadListener {
                override fun onStartDownload() {}

                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

                override fun onFail(errorInfo: String) {}
            })
            myDownloadManager.download(DataDownloadType.AppTranslatorSupport, translator.fileName)
        }
    }

    /**
     * Requests dictionary.json on every call, with no existence check and no extraction.
     */
    private fun downloadWordsDictionary() {
        val myDownloadManager = MyDownloadManager(object : MyDownloadListener {
            override fun onStartDownload() {
            }

            override fun onProgress(progress: Int) {
                _dataViewModel.postValue(progress)
            }

            override fun onFinishDownload() {
            }

            override fun onFail(errorInfo: String) {
            }
        })
        myDownloadManager.download(DataDownloadType.WordsDictionary, "dictionary.json")
    }

    private fun downloadDictionarySearch() {
        // Unlike the other archives, this one is stored in and extracted into dictionary_search
        // itself, so its entries must resolve below that folder rather than below the app root.
        val targetPath = Environment.getDataDirectory().toString() +
                "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search/"
        val zipFileName = "dictionary_search.zip"
        val zipFilePath = "${targetPath}${zipFileName}"
        val zipFile = File(zipFilePath)
        if (!zipFile.exists()) {
            val myDownloadManager =
                MyDownloadManager(object : MyDownloadListener {

                    override fun onStartDownload() {}

                    override fun onProgress(progress: Int) {
                        _dataViewModel.postValue(progress)
                    }

                    override fun onFinishDownload() {
                        unZip(
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search/" +
                                    "dictionary_search.zip",
                            Environment.getDataDirectory().toString() +
                                    "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search"
                        )
                    }

                    override fun onFail(errorInfo: String) {}
                })
            myDownloadManager.download(
                DataDownloadType.DictionarySearch,
                zipFileName
            )
        }
        val jsonFileName = "/dictionary_search.zip"
        val jsonFile = File(
            Environment.getDataDirectory().toString() +
                    "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search" + jsonFileName
        )
        if (!jsonFile.exists() && zipFile.exists()) {
            unZip(
                zipFilePath, Environment.getDataDirectory().toString() +
                        "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search"
            )
        }
    }

    // Extracts every entry of the archive that resolves below targetPath, creating directories as they appear.
    private fun unZip(zipFilePath: String, targetPath: String) {
        // The canonical form resolves symlinks and . or .. segments, so resolveEntry can compare
        // plain path prefixes against it.
        val baseDir = File(targetPath).canonicalFile
        // use closes the archive even when extraction throws. An IOException, for example from a
        // corrupt or truncated zip, is not caught here and reaches the worker thread or the
        // download callback that called unZip.
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val destination = resolveEntry(baseDir, entry.name) ?: return@forEach
                if (!entry.isDirectory) {
                    // Existing files at the destination are overwritten, not merged. An archive
                    // need not list a file's folders as entries of their own.
                    destination.parentFile?.mkdirs()
                    // Streams the entry's bytes with copyTo, so memory use does not grow with file
                    // size, and both streams are closed even if the copy fails.
                    zip.getInputStream(entry).use { input ->
                        destination.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                } else {
                    // Directory entries only create folders; mkdirs returns false without an error
                    // when the folder already exists.
                    destination.mkdirs()
                }
            }
        }
    }

    /**
     * Returns the canonical destination for entryName when it is baseDir or lies inside it, and
     * null otherwise so that unZip skips the entry. For baseDir /a/root, "data_root/x.json" gives
     * /a/root/data_root/x.json and is kept, while "../other/x.json" resolves to /a/other/x.json
     * and is dropped. Appending File.separator to the prefix stops a sibling such as /a/root2 from
     * passing the check.
     */
    private fun resolveEntry(baseDir: File, entryName: String): File? {
        val destination = File(baseDir, entryName).canonicalFile
        return if (destination == baseDir ||
            destination.path.startsWith(baseDir.path + File.separator)
        ) destination else null
    }
}
