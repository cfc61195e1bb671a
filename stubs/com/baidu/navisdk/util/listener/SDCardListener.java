// Stand-in for the Baidu navigation SDK (not available here): the receiver of storage changes; it ignores them.
package com.baidu.navisdk.util.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
