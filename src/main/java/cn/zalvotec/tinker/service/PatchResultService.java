package cn.zalvotec.tinker.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

import cn.zalvotec.tinker.TinkerManager;

/**
 * Tinker's result service: hands each patch result to the callback set on TinkerManager, then
 * does Tinker's default handling (which may restart the process after a successful patch).
 * Must be declared in the manifest.
 */
public class PatchResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        // The callback runs before super, since Tinker's default handling may restart the process
        // once a patch succeeds.
        ResultCallBack callBack = TinkerManager.getPatchResultCallback();
        if (result != null && callBack != null) {
            callBack.onPatchResult(result);
        }
        super.onPatchResult(result);
    }
}
