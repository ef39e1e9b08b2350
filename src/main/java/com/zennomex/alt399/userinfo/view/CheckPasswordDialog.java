/*
 * Shows a password prompt for the signed-in user before opening one of two screens. The isShowdesc
 * flag is fixed at construction and decides two things: whether the description text is shown, and
 * which screen opens when the password matches. When false, ForgotPasswordActivity starts with the
 * cached user name and the type "CC_CHANGEBIND". When true, GetSalaryActivity starts. The typed
 * text is checked against the password held in AltUserCache, and a mismatch only shows a toast
 * while the dialog stays open.
 */
package com.zennomex.alt399.userinfo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.activity.ForgotPasswordActivity;
import com.zennomex.alt399.userinfo.activity.GetSalaryActivity;

public class CheckPasswordDialog extends Dialog implements View.OnClickListener {


    protected Context mContext;
    private Button mSetButton;
    private Button mCancelButton;
    private EditText mContentEditText;
    private TextView mDescTextView;
    /**
     * Set only by the constructors; it controls both the description's visibility in initView and
     * the branch taken on a correct password.
     */
    private boolean isShowdesc = false;

    public CheckPasswordDialog(Context context, int themeResId, boolean isShowdesc) {
        super(context, themeResId);
        this.mContext = context;
        this.isShowdesc = isShowdesc;
    }

    public CheckPasswordDialog(Context context, boolean isShowdesc) {
        super(context);
        this.mContext = context;
        this.isShowdesc = isShowdesc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Runs from onCreate; setContentView must come before the findViewById calls, or those lookups
     * find no views and the later listener setup fails.
     */
    public void initView() {
        setContentView(R.layout.dialog_check_password);
        mSetButton = (Button) findViewById(R.id.btn_set);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mContentEditText = (EditText) findViewById(R.id.et_pwd);
        mDescTextView = (TextView) findViewById(R.id.tv_desc);

        mSetButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        if (isShowdesc){
            mDescTextView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden description takes no layout space.
            mDescTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set:

                // Only leading and trailing spaces are trimmed, so " abc " matches a stored "abc",
                // but the rest of the comparison is exact and case-sensitive. If the cache holds
                // no password, equals(null) is false and every attempt is rejected.
                if (mContentEditText.getText().toString().trim().equals(AltUserCache.shareInstance().getPassword())) {
                    if (!isShowdesc){
                        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
                        intent.putExtra("loginName", AltUserCache.shareInstance().getUserName());
                        intent.putExtra("type", "CC_CHANGEBIND");
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, GetSalaryActivity.class);
                            mContext.startActivity(intent);
                    }
                    // Dismissal happens only after the next screen is started. On the failure path
                    // the dialog stays up so the user can retry.
                    dismiss();

                } else {
                    Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_cancel:
                dismiss();
                // Cancel also calls selected(null) on the host when the host is a
                // HomePageActivity; with any other context it only dismisses.
                if (mContext instanceof HomePageActivity)
                    ((HomePageActivity)mContext).selected(null);
                break;
        }
    }
}
