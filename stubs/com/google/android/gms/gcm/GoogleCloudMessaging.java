// Replacement for the GCM client (play-services-gcm is not served here): registers this app locally,
// with no network, making a registration id for the app and its sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final Map<String, String> registrations = new HashMap<String, String>();
    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /** Returns this app's registration id for the senders, the one it has or a new one. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) throw new IOException("INVALID_SENDER");
        }
        String prefix = packageName + ":" + String.join(",", senderIds) + ":";
        String id = registrations.get(packageName);
        // An id is kept only while package and senders match; the real client obtains ids from the
        // GCM servers instead.
        if (id == null || !id.startsWith(prefix)) {
            id = prefix + UUID.randomUUID();
            registrations.put(packageName, id);
        }
        return id;
    }

    public void unregister() throws IOException {
        registrations.remove(packageName);
    }
}
