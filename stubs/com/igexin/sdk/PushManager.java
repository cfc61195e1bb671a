// Stand-in for the GeTui push SDK's entry point: a plain replacement written from this app's calls.
// It keeps the services the app names and hands the app's GTIntentService what the push cloud would
// send: a client id once the SDK is initialised and an intent service registered, and pass-through
// messages. deliverTransmitMessage is the stand-in's own trigger for a pass-through message (the
// real one comes from the push cloud); tests call it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> mPushService;
    private Class<? extends GTIntentService> mIntentService;
    /**
     * This is a new random id on every process start; the real client id stays the same across
     * starts.
     */
    private final String mClientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        mPushService = pushService;
        deliverClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
        deliverClientId(context);
    }

    /** Starts the registered intent service with a pass-through message. */
    public synchronized void deliverTransmitMessage(Context context, byte[] payload) {
        if (mIntentService != null) {
            context.startService(new Intent(context, mIntentService).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        }
    }

    private void deliverClientId(Context context) {
        if (mPushService != null && mIntentService != null) {
            context.startService(new Intent(context, mIntentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId));
        }
    }
}
