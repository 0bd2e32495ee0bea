/*
 * Checks UnitConfig's parsing of its two JSON texts. The loader text maps each ad type to its unit
 * ids, and the player text also builds a params object per unit id. The constructor takes the
 * loader text first and the player text second, and each parse method returns whether its text was
 * read.
 */
package com.ad.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnitConfigTest {

    @Test
    public void loaderDropsBlankIdsAndAdsWithoutIds() {
        UnitConfig config = new UnitConfig(
                "{\" banner \":{\"unitIdList\":[\" \",\"b1 \",12]},\"native\":{\"unitIdList\":[\"\"]},\"x\":5}", "");
        // The key " banner " is trimmed to "banner", the blank id is dropped, "b1 " is trimmed and
        // the number 12 becomes "12". "native" has only an empty id and is left out, and the
        // non-object "x" does not make the parse fail.
        assertTrue(config.parseLoaderJson());
        assertEquals(Arrays.asList("b1", "12"), config.getLoaderMap().get("banner"));
        assertFalse(config.getLoaderMap().containsKey("native"));
        // A top-level array is not a loader map, so the parse returns false.
        assertFalse(new UnitConfig("[]", "").parseLoaderJson());
    }

    @Test
    public void playerBuildsParamsByNativeShowTypeAndBannerSettings() {
        UnitConfig config = new UnitConfig("", "{"
                + "\"full\":{\"unitIdList\":[\"f\"],\"native\":{\"close_button_size\":3,\"shade_stay_time\":4}},"
                + "\"overlay\":{\"unitIdList\":[\"o\"],\"native\":{\"ad_show_type\":1,\"ad_placeholder\":\"http://p\"}},"
                + "\"odd\":{\"unitIdList\":[\"x\"],\"native\":{\"ad_show_type\":2}},"
                + "\"banner\":{\"unitIdList\":[\"b\"],\"banner\":{\"place_type\":2,\"ad_height\":90,\"show_time\":5}},"
                + "\"padded\":{\"unitIdList\":[\" p \"],\"banner\":{\"place_type\":1,\"show_time\":1}}}");
        assertTrue(config.parsePlayerJson());

        // A native block without ad_show_type is full screen. When they are absent, shade type
        // defaults to 1 and shade start time to -1.
        NativeParams full = (NativeParams) config.getParams("f");
        assertEquals(NativeParams.ShowType.FULL_SCREEN, full.getShowType());
        assertEquals(3, full.getCloseButtonSize());
        assertEquals(1, full.getShadeType());
        assertEquals(-1, full.getShadeStartTime());
        assertEquals(4, full.getShadeStayTime());

        NativeParams overlay = (NativeParams) config.getParams("o");
        assertEquals(NativeParams.ShowType.SCREEEN, overlay.getShowType());
        assertEquals("http://p", overlay.getAdPlaceholder());

        // ad_show_type 2 yields no params, yet the id still appears under its placement in the
        // player map.
        assertNull(config.getParams("x"));
        assertEquals(Arrays.asList("x"), config.getPlayerMap().get("odd"));

        AdParams banner = (AdParams) config.getParams("b");
        assertEquals(2, banner.getGravityIndex());
        assertEquals(90, banner.getBannerHeight());
        assertEquals(5, banner.getShowTime());
        // A banner block without a start delay keeps the default of -1.
        assertEquals(-1, banner.getStartShowDelay());

        // Player ids are trimmed too, so " p " is found as "p".
        AdParams padded = (AdParams) config.getParams("p");
        assertEquals(1, padded.getGravityIndex());
        assertEquals(1, padded.getShowTime());
    }
}
