/*
 * Stores ad-removal purchase flags in a private SharedPreferences file and reports whether ads
 * should be hidden. Call init before any read or write, because preferences is lateinit and
 * touching it earlier throws UninitializedPropertyAccessException. Each flag is a key paired with
 * its default of false. isAdsRemove ORs all five flags, so any one true flag hides ads. Writes go
 * through the private edit helper.
 */
package com.garmedor.dutch5000wordswithpictures.advertising.utils

import android.content.Context
import android.content.SharedPreferences

object AdsPreferences {

    private lateinit var preferences: SharedPreferences
    private const val NAME = "Ads_Setting"
    private const val MODE = Context.MODE_PRIVATE

    /**
     * first is the preference key and second is the value returned when that key was never
     * written.
     */
    private val IS_ADS_REMOVE_LIFETIME_KEY_ONE = Pair("com.garmedor.removeads", false)
    private val IS_ADS_REMOVE_LIFETIME_KEY_TWO =
        Pair("com.garmedor.dutch5000wordswithpictures.remove.ad", false)
    private val IS_ADS_REMOVE_MONTHLY = Pair("premium_sub_month", false)
    private val IS_ADS_REMOVE_6MONTH = Pair("premium_sub_6month", false)
    private val IS_ADS_REMOVE_ANNUAL = Pair("premium_sub_annual", false)

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    fun isAdsRemove(): Boolean {
        // The check short-circuits: if the first lifetime flag is true, the other four keys are
        // not read.
        return isAdsRemoveLifeTimeKeyOne() ||
                isAdsRemoveLifeTimeKeyTwo() ||
                isAdsRemoveMonthly() ||
                isAdsRemove6Month() ||
                isAdsRemoveAnnual()
    }

    private fun isAdsRemoveLifeTimeKeyOne(): Boolean =
        preferences.getBoolean(IS_ADS_REMOVE_LIFETIME_KEY_ONE.first, IS_ADS_REMOVE_LIFETIME_KEY_ONE.second)

    private fun setAdsRemoveLifeTimeKeyOne(value: Boolean) {
        preferences.edit {
            it.putBoolean(IS_ADS_REMOVE_LIFETIME_KEY_ONE.first, value)
        }
    }

    private fun isAdsRemoveLifeTimeKeyTwo(): Boolean =
        preferences.getBoolean(IS_ADS_REMOVE_LIFETIME_KEY_TWO.first, IS_ADS_REMOVE_LIFETIME_KEY_TWO.second)

    private fun setAdsRemoveLifeTimeKeyTwo(value: Boolean) {
        preferences.edit {
            it.putBoolean(IS_ADS_REMOVE_LIFETIME_KEY_TWO.first, value)
        }
    }

    private fun isAdsRemoveMonthly(): Boolean =
        preferences.getBoolean(IS_ADS_REMOVE_MONTHLY.first, IS_ADS_REMOVE_MONTHLY.second)

    private fun setAdsRemoveMonthly(value: Boolean) {
        preferences.edit {
            it.putBoolean(IS_ADS_REMOVE_MONTHLY.first, value)
        }
    }

    private fun isAdsRemove6Month(): Boolean =
        preferences.getBoolean(IS_ADS_REMOVE_6MONTH.first, IS_ADS_REMOVE_6MONTH.second)

    private fun setAdsRemove6Month(value: Boolean) {
        preferences.edit {
            it.putBoolean(IS_ADS_REMOVE_6MONTH.first, value)
        }
    }

    private fun isAdsRemoveAnnual(): Boolean =
        preferences.getBoolean(IS_ADS_REMOVE_ANNUAL.first, IS_ADS_REMOVE_ANNUAL.second)

    private fun setAdsRemoveAnnual(value: Boolean) {
        preferences.edit {
            it.putBoolean(IS_ADS_REMOVE_ANNUAL.first, value)
        }
    }
}
