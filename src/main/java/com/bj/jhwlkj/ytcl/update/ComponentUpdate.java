package com.bj.jhwlkj.ytcl.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.update.data.remote.NewestVersionRequest;
import com.bj.jhwlkj.ytcl.update.data.remote.model.VersionModel;
import com.bj.jhwlkj.ytcl.utils.IOReaderTool;

import io.reactivex.schedulers.Schedulers;

/**
 * 版本更新组件: asks the server for the newest version and stores in "app_update" whether it is
 * newer than the installed one. Unless "update_key_auto_check" is true, the user is told the
 * outcome: the newest version is installed, or a dialog offers the download link.
 */
public class ComponentUpdate implements IComponent {

    @Override
    public String getName() {
        return "component_update";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("update_check_and_update".equals(cc.getActionName())) {
            // A missing or non-Boolean "update_key_auto_check" counts as a manual check, so the
            // user sees the outcome.
            check(cc.getContext(), Boolean.TRUE.equals(cc.getParamItem("update_key_auto_check")));
            // The check runs in the background, so a call on the main thread returns at once.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
        }
        // The result was already sent above, so false tells CC not to wait for another one.
        return false;
    }

    @SuppressLint("CheckResult")
    private void check(final Context context, final boolean autoCheck) {
        // A manual check shows the caller's loading dialog until the answer comes.
        final LoadingDialog loading = !autoCheck && context instanceof BaseActivity
                ? ((BaseActivity) context).mLoadingDialog : null;
        // Both the answer and the error path below dismiss it.
        if (loading != null) {
            loading.show();
        }
        new NewestVersionRequest().request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    // A failed or empty answer returns before "app_update" is written, so the flag
                    // keeps its last value.
                    if (!model.IsSuccess || model.ExtraData == null) {
                        if (!autoCheck) {
                            ToastHelper.showToast(model.Msg);
                        }
                        return;
                    }
                    // Example: server "1.10" against installed "1.9" gives 1, so newer is true;
                    // equal versions give 0 and false.
                    boolean newer = compareVersion(model.ExtraData.Version, IOReaderTool.getCurrentVersion(context)) > 0;
                    // Written on auto and manual checks alike, before the auto check stops.
                    SPUtil.putBoolean("app_update", newer);
                    if (autoCheck) {
                        return;
                    }
                    if (newer) {
                        showDownload(context, model.ExtraData);
                    } else {
                        ToastHelper.showToast(context.getString(R.string.update_newest));
                    }
                }, throwable -> {
                    // On an error the flag is left as it was, and an auto check stays silent.
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (!autoCheck) {
                        ToastHelper.showToast(throwable.getMessage());
                    }
                });
    }

    private void showDownload(final Context context, final VersionModel.ExtraDataBean version) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_found)
                .setMessage(context.getString(R.string.update_found_message, version.Version))
                .setPositiveButton(R.string.update_download, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.DownloadUrl));
                    // Starting an activity from a context that is not an Activity needs a new
                    // task, or Android throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Compares dotted version numbers part by part as numbers, so "1.10" is above "1.9"; a missing
     * part counts as 0, so "1.0" equals "1.0.0". The sign of the result is that of a - b.
     */
    static int compareVersion(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            long x = i < partsA.length ? number(partsA[i]) : 0;
            long y = i < partsB.length ? number(partsB[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** The digits of one part as a number; a part without digits counts as 0. */
    private static long number(String part) {
        // Digits are joined, so "2beta" is 2 and "1rc3" is 13; a part with more digits than a long
        // holds throws NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
