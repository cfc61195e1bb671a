package cn.zalvotec.base.base;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.zalvotec.base.widget.LoadingDialog;

/**
 * Base of every screen: a loading dialog ready right after super.onCreate, a resumed flag, click
 * registration by view id and a few text and keyboard helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate, so it is null before then. Subclasses may show it from then until
     * onDestroy.
     */
    public LoadingDialog mLoadingDialog;
    /**
     * True between onResume and onPause.
     */
    protected boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so it is true only while the
        // activity is fully in the foreground.
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Registers this activity as click listener of each view found by id; ids not in the content
     * view are skipped.
     */
    public void addListener(@IdRes int... ids) {
        // Call after setContentView. Before that every id is missing and nothing is registered.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public String getS(@StringRes int resId) {
        return getResources().getString(resId);
    }

    /**
     * Hides the soft keyboard if the focused view holds it.
     */
    public void closeKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Label followed by value, the value drawn in the given colour, e.g. "地址：" + address. A null
     * value counts as empty.
     */
    public SpannableStringBuilder getSpannableStringBuilder(int color, String label, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label == null ? "" : label);
        int start = builder.length();
        builder.append(value == null ? "" : value);
        // The span covers only the value. With label "地址：" and value "A1", characters 3 to 5 are
        // coloured. Text appended later past either end stays uncoloured.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
