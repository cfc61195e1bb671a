/*
 * Logs in one more account on behalf of another component and reports the outcome back to it.
 * onCreate keeps the callId from the launching intent. The confirm button copies the typed
 * credentials into UserGlobal and asks LoginViewModel to log in, and a successful result finishes
 * the screen. onDestroy answers the call with success or the error "loginFail", so closing the
 * screen any other way reports failure.
 */
package cn.zalvotec.user.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.viewmodel.LoginViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class AddAccountAtivity extends BaseActivity {

    private EditText mAccountView;
    private EditText mPasswordView;
    private LoginViewModel mLoginViewModel;
    /**
     * Stays false unless the login observer saw a successful result; it decides the reply sent in
     * onDestroy.
     */
    private boolean loginResult = false;
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        // Identifies the pending component call; onDestroy needs it to deliver the result.
        mCallId = getIntent().getStringExtra("callId");
        initView();
        addListener(R.id.tv_clean_msg,R.id.btn_confirm);
        subscribeUI();
    }

    private void initView() {
        // The return control is hidden and tv_clean_msg is shown instead. Clicking it simply
        // finishes, which reports failure.
        findViewById(R.id.rl_return).setVisibility(View.GONE);
        findViewById(R.id.tv_clean_msg).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getS(R.string.add_account));
        mAccountView = (EditText) findViewById(R.id.et_add_account);
        mPasswordView = (EditText) findViewById(R.id.et_add_psw);
        ((CheckBox)findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end of the password after the input type switches.
                Editable etable = mPasswordView.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_clean_msg) {
            finish();
        } else if (id == R.id.btn_confirm) {
            Editable text = mAccountView.getText();
            String account = String.valueOf(text);
            // Both fields are checked in turn, and a toast is shown for the first empty one. Login
            // starts only once both have text.
            if (account.isEmpty()) {
                ToastHelper.showToast("用户名不能为空");
                return;
            }
            String psw = String.valueOf(mPasswordView.getText());
            if (psw.isEmpty()) {
                ToastHelper.showToast("密码不能为空");
                return;
            }
            // The credentials are handed over through UserGlobal's static fields, since login()
            // takes no arguments.
            UserGlobal.account = account;
            UserGlobal.password = psw;
            mLoginViewModel.login();
        }
    }

    private void subscribeUI(){
        LoginViewModel.Factory factory = new LoginViewModel.Factory(new UserRepository(this));
        mLoginViewModel = ViewModelProviders.of(this,factory).get(LoginViewModel.class);
        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mLoginViewModel.loginResult().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User userBaseModel) {
                // A null result shows the generic failure text. A result with IsSuccess false
                // shows its Msg. In both cases the screen stays open.
                if(null == userBaseModel || !userBaseModel.IsSuccess) {
                    ToastHelper.showToast(null == userBaseModel ? getS(R.string.login_failed) : userBaseModel.Msg);
                }else{
                    loginResult = true;
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped during a configuration change such as rotation, because the activity is
        // recreated and the call is still pending. It runs only when the screen is really going
        // away.
        if (!isChangingConfigurations()) {
            CC.sendCCResult(mCallId, loginResult?CCResult.success():CCResult.error("loginFail"));
        }
    }

}
