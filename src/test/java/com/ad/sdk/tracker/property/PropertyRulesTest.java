/*
 * Checks what the user-property trackers store in the shared properties file, read back through
 * PropertiesUtils. Trackers that need the server's date are anonymous subclasses whose
 * fetchServerDate passes a fixed date to the callback at once. That lets each stored value be
 * asserted as soon as track returns.
 */
package com.ad.sdk.tracker.property;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ad.sdk.util.PropertiesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The trackers' rules, with the server's date given in place of the network answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyRulesTest {

    private Context context;
    private String path;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        path = context.getFilesDir() + "/Chest_UserProperty.ini";
    }

    private static void answer(String date, TrackingEvent.ResultCallback callback) {
        callback.onResult(date);
    }

    @Test
    public void initDateAndVersionAreWrittenOnce() {
        InitDateProperty initDate = new InitDateProperty() {
            @Override
            void fetchServerDate(String url, ResultCallback callback) {
                answer("20261201", callback);
            }
        };
        initDate.track(context);
        assertEquals("20261201", PropertiesUtils.getProperty(path, "icn_init_date"));
        // Seeded by hand before VersionProperty runs, so the final check shows that an existing
        // version is left as it is.
        PropertiesUtils.saveProperty(path, "icn_init_version", "0.9");
        // A later tracker answering 20261205 must not replace the init date already stored.
        new InitDateProperty() {
            @Override
            void fetchServerDate(String url, ResultCallback callback) {
                answer("20261205", callback);
            }
        }.track(context);
        new VersionProperty().track(context);
        assertEquals("20261201", PropertiesUtils.getProperty(path, "icn_init_date"));
        assertEquals("0.9", PropertiesUtils.getProperty(path, "icn_init_version"));
    }

    /**
     * Runs UserProperty, then InstallDayProperty, with the same server date and returns
     * "icn_user/icn_installday", for example "1/0" on the init day.
     */
    private String trackOn(String today) {
        new UserProperty() {
            @Override
            void fetchServerDate(String url, ResultCallback callback) {
                answer(today, callback);
            }
        }.track(context);
        new InstallDayProperty() {
            @Override
            void fetchServerDate(String url, ResultCallback callback) {
                answer(today, callback);
            }
        }.track(context);
        return PropertiesUtils.getProperty(path, "icn_user") + "/"
                + PropertiesUtils.getProperty(path, "icn_installday");
    }

    @Test
    public void userIsNewOnTheInitDayAndInstallDaysCountWholeDays() {
        assertEquals("0/0", trackOn("20261201"));
        PropertiesUtils.saveProperty(path, "icn_init_date", "20261201");
        assertEquals("1/0", trackOn("20261201"));
        assertEquals("0/1", trackOn("20261202"));
        // From 20261201 to 20270115 is 30 days to the end of December plus 15, so 45.
        assertEquals("0/45", trackOn("20270115"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, hence the restore in finally; 20261201 to 20270401 is 31 +
        // 31 + 28 + 31 = 121 whole days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The clocks go forward in March, so one of these days is 23 hours long.
            assertEquals("0/121", trackOn("20270401"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void countryComesFromTheLocaleRegion() {
        // The "en" qualifier gives a locale with no region, so the stored country is empty.
        new CountryProperty().track(context);
        assertEquals("", PropertiesUtils.getProperty(path, "icn_country"));
    }
}
