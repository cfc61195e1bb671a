package cn.zalvotec.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import cn.zalvotec.tinker.service.PatchResultService;
import cn.zalvotec.tinker.service.ResultCallBack;

/**
 * Installs Tinker once with its default reporters and listener, and PatchResultService as result
 * service, which forwards every patch result to the callback set here.
 */
public class TinkerManager {

    /**
     * Created eagerly, so getPatchResultCallback works before init and returns null until a
     * callback is set.
     */
    private static final TinkerManager INSTANCE = new TinkerManager();

    /**
     * volatile so a callback set on one thread is seen by the service reading it on another.
     */
    private volatile ResultCallBack mCallBack;

    private TinkerManager() {
    }

    /**
     * Installs Tinker unless it already is; returns the manager to set the result callback on.
     */
    public static synchronized TinkerManager init(ApplicationLike applicationLike) {
        // Checked under the class lock, so repeated or concurrent calls install once; later calls
        // only return the manager.
        if (!Tinker.isTinkerInstalled()) {
            Context context = applicationLike.getApplication();
            TinkerInstaller.install(applicationLike,
                    new DefaultLoadReporter(context),
                    new DefaultPatchReporter(context),
                    new DefaultPatchListener(context),
                    PatchResultService.class,
                    new UpgradePatch());
        }
        return INSTANCE;
    }

    public void setPatchResultCallback(ResultCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * The callback set last, or null; read by PatchResultService.
     */
    public static ResultCallBack getPatchResultCallback() {
        return INSTANCE.mCallBack;
    }
}
