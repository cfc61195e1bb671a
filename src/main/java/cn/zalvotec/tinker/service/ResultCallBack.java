package cn.zalvotec.tinker.service;

import com.tencent.tinker.lib.service.PatchResult;

/**
 * Told the outcome of each patch attempt.
 */
public interface ResultCallBack {

    /**
     * Called before Tinker's default handling; the result is never null here.
     */
    void onPatchResult(PatchResult patchResult);
}
