/*
 * A small dialog for typing a place name. It opens with the hint as editable text. Set passes the
 * trimmed text to the static listener and closes; blank text shows a toast instead. The hint and
 * listener are static, so every instance shares them.
 */
package com.zennomex.alt399.callcar.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.widget.BaseDialog;

public class EditPosDlg extends BaseDialog implements View.OnClickListener {

    public static final String TAG = EditPosDlg.class.getSimpleName();

    private Button mBtnSet;
    private Button mBtnCancel;
    /**
     * Each constructor call overwrites it, so onCreate shows the hint passed last.
     */
    private static String mHint;
    private EditText mEtContent;

    private static DlgListener mListener;

    public interface DlgListener {
        public void set(String content);
    }

    public EditPosDlg(Context context, String hint) {
        super(context, R.style.custom_dlg);
        mHint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_edit_pos);
        initView();
    }

    public void initView() {
        mBtnSet = (Button) findViewById(R.id.btn_set);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mEtContent = (EditText) findViewById(R.id.et_content);

        mBtnSet.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        // The hint is set as the field's content, not as a hint, so the user edits it in place.
        mEtContent.setText(mHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_set:
                // Input made only of spaces counts as empty.
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入新地点的名称", Toast.LENGTH_SHORT).show();
                } else {
                    // registerListener must have been called first, since the listener is used
                    // directly here.
                    mListener.set(mEtContent.getText().toString().trim());
                    dismiss();
                }
                break;
        }
    }

    public static void registerListener(DlgListener listener) {
        mListener = listener;
    }
}
