/*
 * Checks that getAdvertisingId answers from the "GAID" chest value and otherwise starts a fetch on
 * the SDK's worker pool. The first test fakes Play services with an installed Play Store package
 * and a bound Binder for the id service, then waits for the id to be stored. The second test has
 * neither and expects exactly one finished background task and nothing stored.
 */
package com.ad.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import org.cocos2dx.javascript.GameHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdUtilsTest {

    private static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    @Test
    public void idIsReadFromPlayServicesInTheBackgroundAndStored() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        // The device's Play services: the advertising id service answers transaction 1.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws unless the caller wrote this interface token first; code
                // 1 gets the id, and any other code gets an empty string.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? ID : "");
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);

        // Nothing is stored yet, so the first call returns an empty string while the fetch runs.
        assertEquals("", AdvertisingIdUtils.getAdvertisingId(app));
        GameHarness.idleUntil(() -> !ChestUtils.getChestValue(app, "GAID").isEmpty());
        assertEquals(ID, AdvertisingIdUtils.getAdvertisingId(app));
    }

    @Test
    public void withoutPlayServicesOneFetchRunsAndNoneFollows() {
        Application app = RuntimeEnvironment.getApplication();
        ThreadPoolExecutor executor = GameHarness.workerPool();
        // The pool is static and shared, so earlier work is drained before the completed count is
        // taken as the baseline.
        GameHarness.awaitBackgroundWork();
        long before = executor.getCompletedTaskCount();

        assertEquals("", AdvertisingIdUtils.getAdvertisingId(app));
        GameHarness.awaitBackgroundWork();
        assertEquals(before + 1, executor.getCompletedTaskCount());
        assertEquals("", ChestUtils.getChestValue(app, "GAID"));
    }
}
