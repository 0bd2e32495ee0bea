/*
 * Checks through Robolectric that the app's manifest routes a push-message intent to
 * MyFirebaseMessagingService and that the service handles it.
 */
package com.ad.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void registeredServiceReceivesAPushMessage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender-1");
        // Exactly one service in the app answers the messaging action with this package set, and
        // it is this class.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(push, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        ServiceController<MyFirebaseMessagingService> controller =
                Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Started with the push intent, the service has stopped itself once the start command
        // returns.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        String[] sender = new String[1];
        // The anonymous message records what getFrom returns. This shows that onMessageReceived
        // reads the sender, here "sender-1" from the intent extras.
        controller.get().onMessageReceived(new RemoteMessage(push.getExtras()) {
            @Override
            public String getFrom() {
                sender[0] = super.getFrom();
                return sender[0];
            }
        });
        assertEquals("sender-1", sender[0]);
    }
}
