/*
 * Checks which class AdFactory.create returns for each ad type and unit id. The config behind it
 * has a player part that gives each id either native settings or banner settings.
 */
package com.ad.sdk.ad.formats;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ad.sdk.config.UnitConfig;
import com.ad.sdk.request.AdConfigManager;

import org.cocos2dx.javascript.GameHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {

    @Test
    public void classFollowsTheTypeAndTheUnitsParams() throws Exception {
        try (GameHarness game = new GameHarness()) {
            UnitConfig config = new UnitConfig("", "{"
                    + "\"a\":{\"unitIdList\":[\"full\"],\"native\":{\"ad_show_type\":0}},"
                    + "\"b\":{\"unitIdList\":[\"overlay\"],\"native\":{\"ad_show_type\":1}},"
                    + "\"c\":{\"unitIdList\":[\"banner\"],\"banner\":{\"ad_height\":50}}}");
            config.parsePlayerJson();
            // The parsed config is written into AdConfigManager's private static adConfig field,
            // so create reads it without any network request.
            Field adConfig = AdConfigManager.class.getDeclaredField("adConfig");
            adConfig.setAccessible(true);
            adConfig.set(null, config);

            // ad_show_type 0 gives the full-screen class and 1 gives the overlay. An id with no
            // settings falls back to full screen, and an id with banner settings gives null for
            // native.
            assertTrue(AdFactory.create(BaseAd.AdType.NATIVE, "full") instanceof FullScreenNativeAd);
            assertTrue(AdFactory.create(BaseAd.AdType.NATIVE, "overlay") instanceof OverlayNativeAd);
            assertTrue(AdFactory.create(BaseAd.AdType.NATIVE, "unknown") instanceof FullScreenNativeAd);
            assertNull(AdFactory.create(BaseAd.AdType.NATIVE, "banner"));
            // Banner mirrors this: banner settings, or none, give BannerAd, while native settings
            // give null. Rewarded and interstitial get their class whatever settings the id has.
            assertTrue(AdFactory.create(BaseAd.AdType.BANNER, "banner") instanceof BannerAd);
            assertTrue(AdFactory.create(BaseAd.AdType.BANNER, "unknown") instanceof BannerAd);
            assertNull(AdFactory.create(BaseAd.AdType.BANNER, "full"));
            assertTrue(AdFactory.create(BaseAd.AdType.REWARDED_VIDEO, "full") instanceof RewardedVideoAd);
            assertTrue(AdFactory.create(BaseAd.AdType.INTERSTITIAL, "banner") instanceof InterstitialAd);
        }
    }
}
