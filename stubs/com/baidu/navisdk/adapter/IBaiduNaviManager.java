// Stand-in for the Baidu navigation SDK (not available here): the engine manager.
package com.baidu.navisdk.adapter;

import android.content.Context;

public interface IBaiduNaviManager {

    boolean isInited();

    void init(Context context, String sdcardPath, String folderName, INaviInitListener listener);

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }
}
