// Stand-in for the Umeng analytics SDK: a plain stand-in that records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics agent. Nothing is collected here.
 */
public class MobclickAgent {

    /** The usage scenario the app reports. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
