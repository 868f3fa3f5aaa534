/*
 * Stores and reads the language choice. setLanguage writes the code to data_saved/language.txt,
 * and getTranslator reads that code back and looks it up in a file under app_translator_support.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.translation

import android.os.Environment
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Gives a label in the language the user picked on the language page. Each translation file is a
 * JSON object from language code to text, for example {"en": "Confirm", "de": "Bestätigen"}.
 */
object Translator {

    /**
     * Recomputed on each read from the system data directory and the package name written out in
     * full.
     */
    private val appFolder
        get() = "${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures"

    /**
     * The picked language code, kept in data_saved, which the intro clears at each start.
     */
    private val languageFile
        get() = File("$appFolder/data_saved/language.txt")

    fun setLanguage(languageCode: String) {
        // data_saved may have been deleted, so the folder is made before writing; the code
        // replaces the file's whole content.
        languageFile.parentFile?.mkdirs()
        languageFile.writeText(languageCode)
    }

    /**
     * The text for the picked language, or null when the file, the choice or that language's text
     * is missing, so that the caller shows its own fallback.
     */
    fun getTranslator(fileName: String): String? {
        val translationFile = File("$appFolder/app_translator_support/$fileName")
        if (!languageFile.isFile || !translationFile.isFile) {
            return null
        }
        return try {
            // The code is trimmed, so a code followed by a newline still matches its key;
            // optString gives an empty string for a missing key, which then becomes null.
            val text = JSONObject(translationFile.readText()).optString(languageFile.readText().trim())
            text.ifEmpty { null }
        } catch (e: JSONException) {
            null
        }
    }
}
