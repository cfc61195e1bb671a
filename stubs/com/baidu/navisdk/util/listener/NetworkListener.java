// Stand-in for the Baidu navigation SDK (not available here): the receiver of network changes; it ignores them.
package com.baidu.navisdk.util.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkListener extends BroadcastReceiver {

    public NetworkListener(boolean notify) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
