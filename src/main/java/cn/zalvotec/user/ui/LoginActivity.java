/*
 * Login screen that prefills credentials from the saved-account list, lets the user pick or remove
 * saved accounts from a popup, fills the account from a scanned code, and signs in. Credentials go
 * into UserGlobal before LoginViewModel.login is called, and on success the loginResult observer
 * asks the app component to open the main screen. The account field's text watcher clears the
 * password on every change, so code that sets both fields must set the account first.
 */
package cn.zalvotec.user.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.viewmodel.LoginViewModel;
import cn.zalvotec.user.widget.PopupAccountList;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener, PopupAccountList.OnPopItemClickListener {

    private EditText mAccountView;
    private EditText mPasswordView;
    private LoginViewModel mLoginViewModel;
    private PopupAccountList mAccountList;
    /**
     * Holds the saved accounts in the same reversed order handed to the popup, so positions the
     * popup reports index this list.
     */
    private List<UserBean> mAccountPasswordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initLogoWidthHeight();
        initView();
        addListener(R.id.rootview, R.id.sign_in_button, R.id.iv_pop,R.id.cb_password_visible, R.id.tv_i_try_to_use, R.id.tv_saomiao_erweima);
        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.v_line).setVisibility(View.GONE);
        // The trial-login entry starts hidden, though addListener still attaches its click
        // listener.
        findViewById(R.id.tv_i_try_to_use).setVisibility(View.GONE);
        mAccountView = (EditText) findViewById(R.id.et_account);
        mPasswordView = (EditText) findViewById(R.id.password);
        mAccountList = new PopupAccountList(this,this);
        mAccountList.setOnPopItemClickListener(this);
        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account empties the password, whether typed or set from code,
                // so a password never stays paired with another account.
                mPasswordView.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void subscribeUI() {
        LoginViewModel.Factory factory = new LoginViewModel.Factory(new UserRepository(getApplicationContext()));
        mLoginViewModel = ViewModelProviders.of(this, factory).get(LoginViewModel.class);

        mLoginViewModel.loginResult().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User userBaseModel) {
                if (null == userBaseModel || !userBaseModel.IsSuccess) {
                    ToastHelper.showToast(null == userBaseModel ? getS(R.string.login_failed) : userBaseModel.Msg);
                }else {
                    LogUtil.e("登录成功，跳转主页");
                    // Opens the main screen through a synchronous component call. The login screen
                    // finishes only if that call succeeds; otherwise it stays and shows the
                    // success text.
                    CCResult result = CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
                    if(result.isSuccess()){
                        finish();
                    }else {
                        ToastHelper.showToast(getS(R.string.login_success));
                    }
                }
            }
        });

        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if(aBoolean) {
                    mLoadingDialog.show();
                }else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mLoginViewModel.getUserList().observe(this, new Observer<List<UserBean>>() {
            @Override
            public void onChanged(@Nullable List<UserBean> userBeans) {
                // Cleared first, so an empty update also empties the index list. In that case the
                // popup data and the fields are left as they were.
                mAccountPasswordList.clear();
                if(userBeans!=null&&userBeans.size()>0) {
                    // Reversed on a copy so the list Room delivered is not changed. For example,
                    // rows [a, b, c] become [c, b, a], and c fills the fields.
                    userBeans = new ArrayList<>(userBeans);
                    Collections.reverse(userBeans);
                    mAccountList.setData(userBeans);
                    mAccountPasswordList.addAll(userBeans);
                    UserBean userBean = userBeans.get(0);
                    // The account is set before the password because the text watcher clears the
                    // password when the account changes.
                    mAccountView.setText(userBean.account);
                    mPasswordView.setText(userBean.password);
                }
            }
        });

    }

    @Override
    public void addListener(@IdRes int... items) {
        for(int id : items) {
            // The visibility checkbox gets a checked-change listener instead of a click listener,
            // since onCheckedChanged acts on its new state. Every other id gets this activity as
            // its click listener.
            if(id==R.id.cb_password_visible) {
                ((CheckBox)findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(this);
            }else{
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rootview) {
            closeKeyboard();

        } else if (i == R.id.sign_in_button) {
            Editable text = mAccountView.getText();
            String account = String.valueOf(text);
            if (account.isEmpty()) {
                ToastHelper.showToast("用户名不能为空");
                return;
            }
            String psw = String.valueOf(mPasswordView.getText());
            if (psw.isEmpty()) {
                ToastHelper.showToast("密码不能为空");
                return;
            }
            // Credentials are passed through UserGlobal's static fields, since login() takes no
            // arguments.
            UserGlobal.account = account;
            UserGlobal.password = psw;
            mLoginViewModel.login();
        } else if (i == R.id.iv_pop) {
            closeKeyboard();
            mAccountList.showPopup(mAccountView);
        } else if (i == R.id.tv_i_try_to_use) {
            // Signs in with fixed trial credentials.
            UserGlobal.account = "trialuser";
            UserGlobal.password = "<TRIAL_PASSWORD>";
            mLoginViewModel.login();
        } else if (i == R.id.tv_saomiao_erweima) {
            // Asks the camera component for a scan asynchronously. The callback runs on the main
            // thread, and the call is cancelled if this activity is destroyed first.
            CC.obtainBuilder("component_camera")
                    .cancelOnDestroyWith(this)
                    .setActionName("camera_capture")
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                // A missing scan value leaves the fields as they are. Otherwise
                                // the value becomes the account and the password is emptied.
                                Object value = result.getDataItem("camera_key_scan_code_value");
                                if(value!=null){
                                    String account = value.toString();
                                    mAccountView.setText(account);
                                    mPasswordView.setText("");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Sizes the logo view to the background image's aspect ratio at full screen width. For a
     * 640x250 image on a 1080-pixel-wide screen, 1080/640*250 = 421.875, which the int cast turns
     * into 421, so the height is set to 422.
     */
    private void initLogoWidthHeight(){
        ImageView iv_logo_qtus = (ImageView) findViewById(R.id.logo_qtus);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // only read the image bounds, no bitmap is allocated
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.login_bg,opt);
        int iconWidth = opt.outWidth;
        int iconHeight = opt.outHeight;
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        float scWidth = wm.getDefaultDisplay().getWidth();
        float result = (scWidth/iconWidth)*iconHeight;
        ViewGroup.LayoutParams params = iv_logo_qtus.getLayoutParams();
        params.height = ((int) result) + 1;
        iv_logo_qtus.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sets the account first, then the password, so the text watcher does not wipe the chosen
        // password. The cursor then goes to the end of the password.
        mAccountView.setText(mAccountPasswordList.get(position).account);
        mPasswordView.setText(mAccountPasswordList.get(position).password);
        mPasswordView.requestFocus();
        mPasswordView.setSelection(mPasswordView.getText().toString().length());
        mAccountList.dismiss();
    }

    @Override
    public void onPopItemClick(int position) {
        // The position indexes mAccountPasswordList, whose order matches the popup. The chosen
        // account is removed through the view model, and both fields are emptied.
        mLoginViewModel.deleteUser(mAccountPasswordList.get(position));
        mAccountView.setText("");
        mPasswordView.setText("");
    }

}
