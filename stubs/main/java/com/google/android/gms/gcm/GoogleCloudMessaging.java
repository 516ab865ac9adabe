/*
 * Stand-in for the push client of Google Play services (play-services-gcm is not served): it
 * gives this device a registration id for the sender without reaching any push service. Only the
 * members that the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final String pacote;

    private GoogleCloudMessaging(Context context) {
        pacote = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Builds a new object on every call, whereas the real client hands back one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return pacote + ":" + senderIds[0] + ":" + UUID.randomUUID();
    }
}
