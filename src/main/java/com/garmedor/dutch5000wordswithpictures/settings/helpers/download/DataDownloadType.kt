/*
 * Names the kinds of remote files that both download managers can fetch; each constant selects the
 * folder prefix of the shared storage and local path.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.download

enum class DataDownloadType {
    DataRoot,
    /**
     * Maps to data_root/element_words, the only prefix that starts with data_root.
     */
    ElementWords,
    Image,
    Json,
    DataAllLanguagesAudio,
    DataAllLanguagesJson,
    DataRootConversation,
    DataConversationAudio,
    DataConversationImage,
    DataConversationJson,
    DataSentencesExamplesAudio,
    DataSentencesExamplesJson,
    DataRootGrammar,
    DataGrammarPdf,
    TopicImages,
    GameData,
    GameAudio,
    GameBackGround,
    GameIcon,
    DataWallpaper,
    DataWallpaperImage,
    AppTranslatorSupport,
    WordsDictionary,
    DictionarySearch,
    SupportFiles,
    DataRootBook,
    BookImage,
    BookJson,
    Screenshot,
    GoogleCredentials
}
