/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is served by no
 * registry here). It holds only what the app calls: a registration id made up on this device, and
 * the message type of a received push intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instancia;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instancia == null)
            instancia = new GoogleCloudMessaging();
        return instancia;
    }

    /** A new registration id for this device; the sender ids are not checked. */
    public String register(String... senderIds) throws IOException {
        return "regid-" + UUID.randomUUID();
    }

    /** The push's "message_type" extra, or a normal message when it has none. */
    public String getMessageType(Intent intent) {
        String tipo = intent.getStringExtra("message_type");
        return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
    }
}
