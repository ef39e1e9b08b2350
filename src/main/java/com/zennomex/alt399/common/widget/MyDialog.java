/*
 * Shows a confirm dialog whose message is passed to the constructor and put into the view in
 * onCreate, with one button that calls the registered listener and one that only closes the
 * dialog. The listener is held statically, so registerListener must be called before the confirm
 * button is tapped, and the last registration serves every instance.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennomex.alt399.R;

public class MyDialog extends BaseDialog implements View.OnClickListener {
    private static DlgListener mListener;
	/**
	 * The text of this dialog; it is read when the view is created in onCreate.
	 */
	private String mValue;
    
	public static final String TAG = MyDialog.class.getSimpleName();
    private Button mBtnSet,mBtnCancel;//"设置"按钮；"取消"按钮
    private TextView mTvContent;
    
    /**
     * Only stores the text; the views do not exist until onCreate runs.
     */
    public MyDialog(Context context,String value) {
	    super(context, R.style.bottom_animation_dlg);
	    mValue = value;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.dialog_confirm_join);
     initView();
    }
    
    public void initView(){
        mBtnSet = (Button) findViewById(R.id.btn_set);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        
        mBtnSet.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mTvContent.setText(mValue);
    }
    
    public interface DlgListener {
        public void confirm();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //点击"取消"按钮
            case R.id.btn_cancel:
                dismiss();
                break;
            //点击"设置" 按钮    
            case R.id.btn_set:
               // The listener is called before dismiss, and a listener must already be registered
               // for this call to run.
               mListener.confirm();
               dismiss();
               break;
        }
    }


	public static void registerListener(DlgListener listener) {
		mListener = listener;
	}
    
}
