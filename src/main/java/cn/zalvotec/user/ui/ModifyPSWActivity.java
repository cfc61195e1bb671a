/*
 * Lets the signed-in user change their password. The current and new passwords are checked locally
 * against UserGlobal.password and a set of format rules, and only then is the new one sent through
 * ModifyPswViewModel, whose returned LiveData is observed. On success the new password is stored
 * in UserGlobal, success is recorded and the screen closes. A call id taken from the launching
 * intent ties the screen to a CC component call, and onDestroy reports success or error for that
 * call, so mModifySuccess must be set before finish runs.
 */
package cn.zalvotec.user.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.viewmodel.ModifyPswViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.regex.Pattern;

public class ModifyPSWActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText mEtOldPsw;
    private EditText mEtnewPsw;
    private ModifyPswViewModel mModifyPswViewModel;
    /**
     * Id of the CC call that opened this screen, read from the "call_id" extra; it is null when
     * the screen was started without one.
     */
    private String callId;
    /**
     * Set only after the server confirms the change; onDestroy reads it to choose between a
     * success and an error result.
     */
    private boolean mModifySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        callId = getIntent().getStringExtra("call_id");
        initView();
        // The checkbox id gets a checked-change listener and the other two ids get click
        // listeners; see addListener.
        addListener(R.id.cb_password_visible, R.id.btn_confirm, R.id.rl_return);
        // The view model is created here, before any click can reach onClick, which depends on
        // mModifyPswViewModel.
        subscribe();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.change_password_text);
        mEtOldPsw = (EditText) findViewById(R.id.et_original_psw);
        mEtnewPsw = (EditText) findViewById(R.id.et_new_psw);
    }

    private void subscribe() {
        // A factory is needed because ModifyPswViewModel takes a UserRepository in its
        // constructor; the repository is given the application context, not the activity.
        ModifyPswViewModel.Factory factory = new ModifyPswViewModel.Factory(new UserRepository
                (getApplicationContext()));
        // ViewModelProviders.of with this activity returns the same instance across configuration
        // changes.
        mModifyPswViewModel = ViewModelProviders.of(this, factory).get(ModifyPswViewModel.class);

        mModifyPswViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The loading flag drives the inherited mLoadingDialog: true shows it and false
                // dismisses it.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void addListener(@IdRes int... ids) {
        for (int id : ids) {
            // The visibility checkbox reports toggles through OnCheckedChangeListener rather than
            // a click listener.
            if (id == R.id.cb_password_visible) {
                ((CheckBox) findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(this);
            } else {
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_confirm) {
            final String oldPsw = mEtOldPsw.getText().toString();
            final String newPsw = mEtnewPsw.getText().toString();
            // judgeInlocal shows its own toast when it rejects the input, so nothing more is done
            // here on false.
            if (judgeInlocal(oldPsw, newPsw)) {

                // Each confirm tap that passes validation calls modifyPsw again and observes the
                // LiveData it returns, tied to this activity's lifecycle.
                mModifyPswViewModel.modifyPsw(newPsw).observe(this, new Observer<BaseModel>() {
                    @Override
                    public void onChanged(@Nullable BaseModel baseModel) {

                        // The new password replaces UserGlobal.password, which judgeInlocal and
                        // LoginViewModel.login later read. mModifySuccess is set before finish so
                        // that onDestroy reports success.
                        if (baseModel.IsSuccess) {
                            UserGlobal.password = newPsw;
                            mModifySuccess = true;
                            ToastHelper.showToast(getS(R.string
                                    .prelogin));
                            finish();
                        } else {
                            // On failure the server message is shown and the screen stays open.
                            ToastHelper.showToast(baseModel.Msg);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the new-password field switches visibility; the old-password field keeps its input
        // type.
        if (isChecked) {
            mEtnewPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 设置密码为可见
            // The cursor is put back at the end of the text after the input type changes, so
            // typing continues after the last character.
            Editable etable = mEtnewPsw.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            mEtnewPsw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType
                    .TYPE_CLASS_TEXT);// 设置密码隐藏
            Editable etable = mEtnewPsw.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast: old password
     * empty; old password not equal to UserGlobal.password (which also clears the old field); new
     * password empty; new length outside 6 to 32; new equal to old; new not made of letters,
     * digits and underscores. For example "abc_12" with the correct old password passes, while
     * "abc-123" fails only the pattern check.
     */
    protected boolean judgeInlocal(String original_psw, String password) {
        boolean isEffective = false;
        String pattern = "^[a-zA-Z0-9_]+$";
        // Pattern.matches needs the whole string to match, and "+" requires at least one
        // character.
        boolean isMatch = Pattern.matches(pattern, password);
        if (original_psw.isEmpty()) {
            ToastHelper.showToast(getS(R.string.modify_psw_psw_not_null));
        } else if (!original_psw.equals(UserGlobal.password)) {
            ToastHelper.showToast(getS(R.string.falsepassword));
            mEtOldPsw.setText("");
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getS(R.string.modify_psw_psw_not_null));
        } else if (password.length() < 6 || password.length() > 32) {
            ToastHelper.showToast(getS(R.string.lengthno));
        } else if (password.equals(original_psw)) {
            ToastHelper.showToast(getS(R.string.modify_psw_psw_not_equal));
        } else if (!isMatch) {
            ToastHelper.showToast(getS(R.string.modify_psw_psw_match_regex));
        } else {
            isEffective = true;
        }
        return isEffective;
    }

    @Override
    protected void onDestroy() {
        // A success result is sent only when a call id exists and the change succeeded; every
        // other exit, including the return button, sends an error with an empty message.
        CCResult result = null;
        if (callId != null && mModifySuccess) {
            result = CCResult.success();
        } else {
            result = CCResult.error("");
        }
        CC.sendCCResult(callId, result);
        super.onDestroy();
    }
}
