/*
 * Checks AdsPreferences and AdsSetting under Robolectric. Any one purchase flag stored in the
 * Ads_Setting preferences must remove ads, and turning on isTestAds must swap every ad unit id.
 */
package com.garmedor.dutch5000wordswithpictures

import android.content.Context
import com.garmedor.dutch5000wordswithpictures.advertising.utils.AdsPreferences
import com.garmedor.dutch5000wordswithpictures.advertising.utils.AdsSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Test
    fun adsAreRemovedWhenAnyOneOfTheFivePurchaseFlagsIsStored() {
        val context: Context = RuntimeEnvironment.getApplication()
        val stored = context.getSharedPreferences("Ads_Setting", Context.MODE_PRIVATE)
        // Nothing is stored yet, so after init ads must not be removed.
        AdsPreferences.init(context)
        assertFalse(AdsPreferences.isAdsRemove())
        for (flag in listOf("com.garmedor.removeads", "com.garmedor.dutch5000wordswithpictures.remove.ad",
                "premium_sub_month", "premium_sub_6month", "premium_sub_annual")) {
            // clear drops the previous flag, so each pass shows that this one flag alone removes
            // the ads and that isAdsRemove sees changes made after init.
            stored.edit().clear().putBoolean(flag, true).commit()
            assertTrue(flag, AdsPreferences.isAdsRemove())
        }
    }

    @Test
    fun everyCallerGetsTheTestIdsOnceTheyAreOn() {
        fun ids(setting: AdsSetting) = listOf(
            setting.adUnitIdBanner(), setting.adUnitIdInterstitialTextImages(),
            setting.adUnitIdInterstitialTextImagesVideo(), setting.adUnitIdNativeAdvanced(),
            setting.adUnitIdRewarded(), setting.adUnitIdAppOpen()
        )
        // The ids the shared instance must give while test ads are off, in the order ids lists
        // them.
        val production = listOf(
            "YOUR_BANNER_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID", "YOUR_INTERSTITIAL_VIDEO_AD_UNIT_ID",
            "YOUR_NATIVE_ADVANCED_AD_UNIT_ID", "YOUR_REWARDED_AD_UNIT_ID", "YOUR_APP_OPEN_AD_UNIT_ID"
        )
        assertEquals(production, ids(AdsSetting.getSharedInstance()))
        try {
            AdsSetting.getSharedInstance().isTestAds = true
            val testIds = ids(AdsSetting.getSharedInstance())
            // Each test id must differ from its production id, and the six test ids must all
            // differ from each other.
            production.zip(testIds).forEach { (productionId, testId) -> assertNotEquals(productionId, testId) }
            assertEquals(6, testIds.distinct().size)
        } finally {
            // The shared instance outlives this test, so the flag is reset even when an assertion
            // fails.
            AdsSetting.getSharedInstance().isTestAds = false
        }
    }
}
