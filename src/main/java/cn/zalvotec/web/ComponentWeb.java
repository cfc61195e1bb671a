/*
 * Serves as the CC component "component_web" and handles each incoming call by its action name.
 * One action starts X5 environment setup through QbSdk. Two others open WebActivity or
 * LiuLiangKaActivity with the URL, and for WebActivity also the title, taken from the call
 * parameters. Each of the three handled actions sends a success result at once, before setup
 * finishes or the screen opens.
 */
package cn.zalvotec.web;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.tencent.smtt.sdk.QbSdk;

public class ComponentWeb implements IComponent {
    @Override
    public String getName() {
        // Other components use this name to address this one through CC.
        return "component_web";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "web_init_webview":
                // The callback only logs whether the X5 core is in use and when core setup
                // completes, and the call result does not wait for it.
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean isX5Core) {
                        // x5內核初始化完成的回调
                        LogUtil.e("x5内核使用：" + isX5Core);
                    }

                    @Override
                    public void onCoreInitFinished() {
                        LogUtil.e("x5内核使用初始化完成");
                    }
                };
                //x5内核初始化接口
                QbSdk.initX5Environment(context, cb);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "web_show_url":
                // Both parameters are cast to String and passed on as extras under the same keys.
                String url = (String) cc.getParamItem("web_key_url");
                String title = (String) cc.getParamItem("web_key_title");
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_key_url", url);
                intent.putExtra("web_key_title", title);
                // The call's context may not be an activity, and starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "web_show_liuliangka":
                // This action passes only the URL, with no title.
                String url_liuliangka = (String) cc.getParamItem("web_key_url");
                Intent intentLiuliangka = new Intent(context, LiuLiangKaActivity.class);
                intentLiuliangka.putExtra("web_key_url", url_liuliangka);
                intentLiuliangka.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentLiuliangka);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
        }
        // false is returned for every action; each handled action has already sent its result, and
        // unknown action names send none.
        return false;
    }
}
