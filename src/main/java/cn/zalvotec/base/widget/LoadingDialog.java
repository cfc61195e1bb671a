package cn.zalvotec.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Untitled loading dialog holding only a spinning ProgressBar, built in code. It does not cancel
 * on outside touches; the back key still cancels it.
 */
public class LoadingDialog {

    private final Context mContext;
    private Dialog mDialog;

    public LoadingDialog(Context context) {
        mContext = context;
    }

    /**
     * Shows the dialog unless it is already showing or the owning activity is finishing.
     */
    public void show() {
        // Does nothing while the activity is finishing. A context that is not an activity is never
        // checked.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // The dialog is built on the first show and reused by every later show.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(new ProgressBar(mContext));
            mDialog.setCanceledOnTouchOutside(false);
            Window window = mDialog.getWindow();
            if (window != null) {
                // A transparent window background means only the spinner shows, without the
                // default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns false both before the first show and after a dismiss.
     */
    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
