/*
 * Collects a nickname and a password pair for the phone number passed in by the previous screen,
 * checks them locally, and posts a registration request. initView inflates the layout, finds the
 * views and attaches the listener fields. Text watchers show or hide each field's clear icon, and
 * the checkbox listener keeps isCheck in step with the agreement box. On a register tap,
 * validUserInput copies the field text into nickName, newPassword and confirmPassword; only if it
 * returns true is the loading dialog shown and sendHttpPost called with registerResponseListener
 * and registerErrorListener. Both listeners close the dialog, and a successful reply builds a
 * User, stores it as current and opens SelfCenterActivity.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

public class RegisterNameActivity extends BaseActivity {

    @Override
    public void initIntentParam(Intent intent) {

        super.initIntentParam(intent);
		// getStringExtra returns null when the intent has no "phoneNumber" extra, so the
		// empty-string default is replaced by null in that case and the request then carries that
		// value as the mobile parameter.
		phoneNumber = intent.getStringExtra("phoneNumber");
    }

    private RelativeLayout backIconLayout;
    private TextView registerButtonTextView;
    private TextView quickLoginTextview;
    private TextView userAgreementTextView;
    private EditText nickNameEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private ImageView clearNickNameIconImageView;
    private ImageView clearNewPasswordIconImageView;
    private ImageView clearConfirmPasswordIconImageView;
    private CheckBox userAgreementCheckBox;
	
    private Dialog mDialog;
    private Context mContext;
    
    private SystemBarTintManager manager;

	private User user;
    private	String phoneNumber = "";
    private String  nickName = "";
    private String  newPassword = "";
    private String 	confirmPassword = "";
    /**
     * Endpoint that the register button posts to; the mobile, password and nickname parameters are
     * added in registerButtonClickListener.
     */
    private String   registerUrl = "https://api.example/user/userRegister";

    /**
     * Starts true, so the agreement counts as accepted until the checkbox listener reports an
     * uncheck; validUserInput reads only this flag, not the checkbox itself.
     */
    private boolean isCheck = true;

    @Override
    public void initView() {
        mContext = this;
        mDialog = Util.createLoadingDialog(mContext, "加载中...");
        manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.white);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_registername);
        backIconLayout = (RelativeLayout) findViewById(R.id.back_icon_layout);
        nickNameEditText = (EditText) findViewById(R.id.nickname_edittext);
        nickNameEditText.clearFocus();
        newPasswordEditText = (EditText) findViewById(R.id.newpassword_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmpassword_edittext);
        clearNickNameIconImageView = (ImageView) findViewById(R.id.clearnickname_icon);
        clearNewPasswordIconImageView = (ImageView) findViewById(R.id.clearnewpassword_icon);
        clearConfirmPasswordIconImageView = (ImageView) findViewById(R.id.clearconfirmpassword_icon);
        registerButtonTextView = (TextView) findViewById(R.id.registerbutton);
        userAgreementCheckBox = (CheckBox) findViewById(R.id.useragreement_checkbox);
        userAgreementTextView = (TextView) findViewById(R.id.useragreement_textview);
        quickLoginTextview = (TextView) findViewById(R.id.quicklogin_textview);
        // Each listener is a field of this class, so all of them are already built by the time
        // these calls attach them.
        backIconLayout.setOnClickListener(backIconClickListener);
        nickNameEditText.addTextChangedListener(nickNameTextWatcher);
        newPasswordEditText.addTextChangedListener(newPasswordTextWatcher);
        confirmPasswordEditText.addTextChangedListener(confirmPasswordTextWatcher);
        clearNickNameIconImageView.setOnClickListener(clearNickNameIconClickListener);
        clearNewPasswordIconImageView.setOnClickListener(clearNewPasswordIconClickListener);
        clearConfirmPasswordIconImageView.setOnClickListener(clearconfirmPasswordIconClickListener);
        registerButtonTextView.setOnClickListener(registerButtonClickListener);
        quickLoginTextview.setOnClickListener(quickLoginClickListener);
        userAgreementCheckBox.setOnCheckedChangeListener(userAgreementCheckBoxListener);
        userAgreementTextView.setOnClickListener(userAgreementClickListener);
    }

    View.OnClickListener backIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    TextWatcher nickNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE hides the clear icon but keeps its space, so the field
            // does not shift as the icon comes and goes; the two password watchers follow the same
            // rule.
            if (s.length() == 0) {
                clearNickNameIconImageView.setVisibility(View.INVISIBLE);
            } else {
                clearNickNameIconImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher newPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                clearNewPasswordIconImageView.setVisibility(View.INVISIBLE);
            } else {
                clearNewPasswordIconImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher confirmPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                clearConfirmPasswordIconImageView.setVisibility(View.INVISIBLE);
            } else {
                clearConfirmPasswordIconImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    View.OnClickListener clearNickNameIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text fires nickNameTextWatcher with length 0, which hides this same
            // icon; the two password clear listeners work the same way.
            nickNameEditText.setText("");
        }
    };

    View.OnClickListener clearNewPasswordIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newPasswordEditText.setText("");
        }
    };


    View.OnClickListener clearconfirmPasswordIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmPasswordEditText.setText("");
        }
    };


    View.OnClickListener quickLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(RegisterNameActivity.this, LoginActivity.class);
            // Finishing here removes the registration screen, so Back from the login screen does
            // not return to it.
            startActivity(intent);
            finish();
        }
    };

    CompoundButton.OnCheckedChangeListener userAgreementCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                userAgreementCheckBox.setBackgroundResource(R.drawable.useragreement_checked);
            } else {
                userAgreementCheckBox.setBackgroundResource(R.drawable.useragreement_unchecked);
            }
            // Every change of the box is copied into isCheck, which is the value validUserInput
            // tests before allowing the request.
            isCheck = isChecked;
        }
    };

    View.OnClickListener userAgreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(RegisterNameActivity.this, UserAgreementActivity.class);
            // Unlike quick login, this screen is not finished, so Back from the agreement returns
            // here with the fields still filled in.
            startActivity(intent);
        }
    };

    View.OnClickListener registerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validUserInput()) {
                // The dialog is shown only after validation passes, and either response listener
                // dismisses it.
                if (mContext != null && mDialog != null)
                    mDialog.show();
                HttpParams httpParams = new HttpParams();
                // The password sent is the space-stripped value that validUserInput stored, not
                // the raw field text; confirmPassword is used only for the local comparison.
                httpParams.add("mobile", phoneNumber);
                httpParams.add("password", newPassword);
                httpParams.add("nickname", nickName);
                sendHttpPost(registerUrl, httpParams, registerResponseListener, registerErrorListener);
            }
        }
    };

    private boolean validUserInput() {
        boolean valid = false;
        // The && chain stops at the first field that fails Util.isEmptyValid, so the later fields
        // are not checked in that pass and the fields below keep their old values.
        if (Util.isEmptyValid(nickNameEditText, "请输入昵称") && Util.isEmptyValid(newPasswordEditText, "请输入新密码") && Util.isEmptyValid(confirmPasswordEditText, "请再次输入密码")) {
            nickName = nickNameEditText.getText().toString();
            // Spaces are removed from both passwords before the length test, so "ab cd 12" becomes
            // "abcd12" and passes the 6-character minimum, while the nickname is kept exactly as
            // typed.
            newPassword = newPasswordEditText.getText().toString().replaceAll(" ", "");
            confirmPassword = confirmPasswordEditText.getText().toString().replaceAll(" ", "");
            // The checks run in order and only the first failure shows a message; the
            // confirm-length check is reached only when newPassword has at least 6 characters.
            if (newPassword.length() < 6) {
                Toast.makeText(mContext, "密码少于6位", Toast.LENGTH_SHORT).show();
            } else if (confirmPassword.length() < 6) {
                Toast.makeText(mContext, "确认密码少于6位", Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            } else if (!isCheck) {
                Toast.makeText(mContext, "请勾选用户协议", Toast.LENGTH_SHORT).show();
            } else
                valid = true;
        }
        return valid;
    }

    // 注册请求的response listener
    Response.Listener<JSONObject> registerResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Any exception thrown while dismissing the dialog is swallowed, so the reply is
                // still handled.
                if (mContext != null && mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            } catch (Exception e) {
            }
            // the response carries the user token, so only the result code is logged
            Log.e(TAG, "response retCode = " + response.optInt("retCode"));
            String msg = response.optString("retMsg");
            JSONObject data = response.optJSONObject("retData");
            // optInt gives 0 when retCode is absent, so success rests on a zero code together with
            // a retData object.
            if (response != null && response.optInt("retCode") == 0 && data != null) {
			/**
			 * 注册成功
			 */
                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();

                //保存此次登陆的账号信息、用户信息以及用户的token

                user = new User();
                // optString gives an empty string for a missing key, so each User field is empty
                // rather than null when the server leaves it out.
                user.setScore(data.optString("score"));
                user.setSex(data.optString("sex"));
                user.setPhone(data.optString("phone"));
                user.setAvatar(data.optString("avatar"));
                user.setNick(data.optString("nick"));
                user.setToken(data.optString("token"));
                user.setName(data.optString("name"));

                // The new user is handed to User.setCurrentUser before the next screen starts.
                User.setCurrentUser(user);

                Intent intent = new Intent();
                intent.setClass(RegisterNameActivity.this, SelfCenterActivity.class);
                // CLEAR_TOP removes the activities above an existing SelfCenterActivity in the
                // task, and finish below removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // On failure the server's retMsg is shown; when that key is absent, optString
                // gives an empty string and the toast is blank.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 注册请求的error listener
    Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request closes the dialog and tells of the error; the fields keep their values
            // so the user can tap register again.
            try {
                if (mContext != null && mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            } catch (Exception e) {
            }
            // The same network-error text is shown for every VolleyError, whatever its cause.
            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
        }
    };

}
