package cn.zalvotec.msg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's own service, named to it in ComponentMsg.initGeTuiPushService; it keeps the push
 * connection in its process and binds no one.
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
