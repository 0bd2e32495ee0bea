// Stand-in for Firebase Cloud Messaging's message, built from the extras of the delivered intent.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** The sender. */
    public String getFrom() {
        return data.getString("from");
    }
}
