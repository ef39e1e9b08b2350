/*
 * Collects complaint text for one order and submits it through an OrderDto, closing the screen
 * once the server accepts it. The order id, order type and hint message arrive as intent extras,
 * which init reads before the views are set up. A submit with empty text only shows a prompt. The
 * model callbacks hide the loading indicator and report the server's code or description.
 */
package com.zennomex.alt399.order.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.order.model.OrderDto;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 投诉司机页面
 *
 */
public class ComplainActivity extends CommonActivity implements View.OnClickListener, TTModelDelegate<OrderDto>{

    private LinearLayout mBack;
    private TextView mTitleTextView;

    /**
     * Extra keys read in init; OrderDetailActivity fills ORDER_TYPE with CALL_CAR.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_TYPE = "order_type";
    public static final String MSG = "complain_msg";
    public static final String CALL_CAR = "1";
    /**
     * USER_TYPE is the first argument to complainDriver; MODULETYPE serves both as the screen
     * title and as its last argument.
     */
    public static final String USER_TYPE = "2";
    public static final String MODULETYPE = "用户投诉";
    private String mOrderId;
    private String mOrderType;
    private String mMsg;
    private EditText mComplainEditText;                   //投诉信息
    private Button mComplainSubmitButton;                 //提交
    private OrderDto mOrderDto;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_complain);
        // init has to run before setHint below, because it is what fills mMsg from the intent.
        init();
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTextView = (TextView) findViewById(R.id.header_title_textview);
        mComplainEditText = (EditText) findViewById(R.id.et_complain);
        mComplainSubmitButton = (Button) findViewById(R.id.btn_complain_submit);
        mBack.setOnClickListener(this);
        mComplainSubmitButton.setOnClickListener(this);
        mTitleTextView.setText(MODULETYPE);
        mComplainEditText.setHint(mMsg);
    }

    private void init(){
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra(ORDER_ID);
        mOrderType = intent.getStringExtra(ORDER_TYPE);
        mMsg = intent.getStringExtra(MSG);
        // Each screen has its own OrderDto, with this activity registered as its delegate so load
        // callbacks arrive here.
        mOrderDto = new OrderDto();
        mOrderDto.addDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back :
                finish();
                break;
            case R.id.btn_complain_submit :
                String msg = mComplainEditText.getText().toString().trim();
                // The text is trimmed first, so input that is only spaces counts as empty and
                // shows the prompt instead of sending a request.
                if (!TextUtils.isEmpty(msg)){
                    mOrderDto.complainDriver(USER_TYPE, mOrderId, mOrderType, msg, MODULETYPE);
                    // The indicator stays up until the finish or failure callback hides it.
                    showLoading();
                }else {
                    showToast("请输入您的意见");
                }
                break;
        }
    }

    @Override
    public void modelDidStartLoad(OrderDto model) {

    }

    @Override
    public void modelDidFinishLoad(OrderDto model) {
        hiddenLoading();
        // Only "0000" counts as success; any other code shows the server's desc, or a fixed
        // failure message when desc is empty.
        if ("0000".equals(model.mOrderComplainResponseModel.code)){
            showToast("投诉成功，稍后工作人员将接入处理");
            finish();
        }else if (TextUtils.isEmpty(model.mOrderComplainResponseModel.desc)){
            showToast("投诉失败，请联系客服");
        }else {
            showToast(model.mOrderComplainResponseModel.desc);
        }
    }

    @Override
    public void modelDidFailLoadWithError(OrderDto model, Throwable error) {
        // Hands the error to the parent's handling, then clears the indicator shown on submit.
        super.modelDidFailLoadWithError(model, error);
        hiddenLoading();
    }

    @Override
    public void modelDidCancelLoad(OrderDto model) {

    }
}
