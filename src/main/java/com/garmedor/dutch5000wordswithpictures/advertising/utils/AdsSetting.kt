/*
 * Supplies ad unit IDs for each ad format from one shared instance. The isTestAds flag chooses
 * between the test and live IDs. Each method reads the flag when it is called, so callers set it
 * on getSharedInstance() before requesting IDs.
 */
package com.garmedor.dutch5000wordswithpictures.advertising.utils

class AdsSetting {

    companion object{
        /**
         * Created eagerly with the companion, but the constructor stays public, so separately
         * built instances keep their own flag.
         */
        private val sharedInstance: AdsSetting = AdsSetting()

        fun getSharedInstance() : AdsSetting {
            return sharedInstance
        }
    }


    /**
     * Defaults to false, so live IDs are returned unless a caller switches it on.
     */
    var isTestAds = false
    var listTestId = listOf(
        "00000000-0000-0000-0000-000000000001",
        "00000000-0000-0000-0000-000000000002")


    fun adUnitIdBanner(): String {
        return if (isTestAds) {
            " 9942544/6300978111"
        } else {
            "YOUR_BANNER_AD_UNIT_ID"
        }

    }

    fun adUnitIdInterstitialTextImages(): String {
        return if (isTestAds) {
            "c 42544/1033173712"
        } else {
            "YOUR_INTERSTITIAL_AD_UNIT_ID"
        }
    }


    fun adUnitIdInterstitialTextImagesVideo(): String {
        return if (isTestAds) {
            "ca- 9942544/8691691433"
        } else {
            "YOUR_INTERSTITIAL_VIDEO_AD_UNIT_ID"
        }

    }



    fun adUnitIdNativeAdvanced(): String {
        return if (isTestAds) {
            "ca-app-p 044960115"
        } else {
            "YOUR_NATIVE_ADVANCED_AD_UNIT_ID"
        }
    }

    fun adUnitIdRewarded(): String {
        return if (isTestAds) {
            "ca-app- 4/5224354917"
        } else {
            "YOUR_REWARDED_AD_UNIT_ID"
        }
    }

    fun adUnitIdAppOpen(): String {
        return if (isTestAds) " 44/3419835294" else "YOUR_APP_OPEN_AD_UNIT_ID"
    }
}
