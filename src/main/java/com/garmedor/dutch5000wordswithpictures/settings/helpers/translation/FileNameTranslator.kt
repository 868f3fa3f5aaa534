/*
 * Names the four translation files by label. fileName is each file's name under
 * app_translator_support, and DataSetupTest expects every one of them there after setup.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.translation

/**
 * One translation file for each label. SetupDataViewModel downloads every fileName into
 * app_translator_support, and Translator reads it from there.
 */
enum class FileNameTranslator(val fileName: String) {
    Confirm("confirm.json"),
    Cancel("cancel.json"),
    ReminderNotificationsHaveBeenTurnedOff("reminder_notifications_have_been_turned_off.json"),
    PleaseEnableThisFunctionToGetMoreVocabulary("please_enable_this_function_to_get_more_vocabulary.json")
}
