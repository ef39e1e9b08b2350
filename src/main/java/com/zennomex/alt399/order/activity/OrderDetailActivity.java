/*
 * Shows one order with its driver and lets the user complain, call the driver, rate the driver or
 * cancel the order. Data comes from a serialized OrderModel in the "order" extra or, when an
 * "orderId" extra is present, from loadOrderItem, whose first result replaces mOrderModel and
 * redraws the screen. All server calls go through one OrderDto, and its completion callback is
 * routed by the model's tag: appraiseDriver, cancalOrder or loadOrderItem. Leaving by the back
 * view or the back key sends an openOrderList broadcast when the screen was opened with isCallCar.
 */
package com.zennomex.alt399.order.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.ColoredRatingBar;
import com.zennomex.alt399.order.model.OrderDto;
import com.zennomex.alt399.order.model.OrderModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 订单明细界面
 *
 */
public class OrderDetailActivity extends CommonActivity implements View.OnClickListener, TTModelDelegate<OrderDto>{

    /**
     * Sent as the user type with both the cancel and the appraise requests.
     */
    public static final String USER_TYPE = "2";
    private OrderDto mOrderDto;
    private LinearLayout mBack;
    private TextView mFromPlaceTextView;              //出发地

    private TextView mEndPlaceTextView;               //结束地

    private ImageView mHeadSculptureImageView;        //头像

    private TextView mDriverInfoTextView;             //司机信息

    private ColoredRatingBar mHaveStartsColoredRatingBar;        //显示评分等级

    private TextView mFinishOrdersTextView;           //完成订单数

    private Button mComplainButton;                   //投诉

    private Button mCallButton;                       //呼叫

    private ColoredRatingBar mGradeColoredRatingBar;             //给出评分等级

    private Button mAppraiseButton;                       //评价

    private ImageView mAppointImageView;              //预约图片

    private TextView mAppointmentTimeTextView;        //预约时间

    private TextView mOrderIdTextView;                //订单号

    private TextView mCreateTimeTextView;             //创建(下单)时间

    private TextView mCancelOrderTextView;           //取消订单

    private LinearLayout mDriverContainerLinearLayout;      //司机信息父容器

    private TextView mNoOrderTextView;                      //有可能没有司机，显示没有司机

    /**
     * The order on screen; it is swapped for the first loaded order after loadOrderItem succeeds.
     */
    private OrderModel mOrderModel;

    /**
     * Set in init from an extra that defaults to false, so the unboxing in onClick and
     * onBackPressed gets a value once init has run.
     */
    private Boolean isCallCar;

    /**
     * When it is non-empty and not the text "null", the order is fetched from the server instead
     * of the passed model being used.
     */
    private String mTempOrderId;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        mCancelOrderTextView = (TextView) findViewById(R.id.tv_cancel_order);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mAppointImageView = (ImageView) findViewById(R.id.iv_appoint);
        mAppointmentTimeTextView = (TextView) findViewById(R.id.tv_appointment_time);
        mOrderIdTextView = (TextView) findViewById(R.id.tv_order_id);
        mCreateTimeTextView = (TextView) findViewById(R.id.tv_create_time);
        mFromPlaceTextView = (TextView) findViewById(R.id.tv_from_place);
        mEndPlaceTextView = (TextView) findViewById(R.id.tv_end_place);
        mDriverContainerLinearLayout = (LinearLayout) findViewById(R.id.ll_driver_container);
        mHeadSculptureImageView = (ImageView) findViewById(R.id.iv_head_sculpture);
        mDriverInfoTextView = (TextView) findViewById(R.id.tv_driver_info);
        mHaveStartsColoredRatingBar = (ColoredRatingBar) findViewById(R.id.rtb_have_starts);
        mFinishOrdersTextView = (TextView) findViewById(R.id.tv_finish_orders);
        mComplainButton = (Button) findViewById(R.id.btn_complain);
        mCallButton = (Button) findViewById(R.id.btn_call);
        mGradeColoredRatingBar = (ColoredRatingBar) findViewById(R.id.rtb_grade);
        mAppraiseButton = (Button) findViewById(R.id.bt_appraise);
        mNoOrderTextView = (TextView) findViewById(R.id.tv_no_order);
        mBack.setOnClickListener(this);
        mCancelOrderTextView.setOnClickListener(this); //取消订单
        mComplainButton.setOnClickListener(this);
        mCallButton.setOnClickListener(this);
        mAppraiseButton.setOnClickListener(this);
        // The parent's cancel handler sends the same cancalOrder request as the cancel text view,
        // and it reads mOrderModel at click time.
        super.setCacelOrderClickHandler(new ClickHandler() {
            @Override
            public void handleClick() {
                mOrderDto.cancalOrder(mOrderModel.getOrderId(),"-1",USER_TYPE);
                showLoading();
            }
        });
        // init runs after the views are bound and before beforUpdateUI, which needs mOrderDto and
        // the extras that init reads.
        init();
        beforUpdateUI();
    }

    private void init(){
        // getSerializable yields null when "order" is absent, and beforUpdateUI then depends on
        // orderId.
        mOrderModel = (OrderModel) getIntent().getExtras().getSerializable("order");
        mTempOrderId=getIntent().getStringExtra("orderId");
        isCallCar=getIntent().getBooleanExtra("isCallCar",false);
        Log.e("399",  "39999" + mTempOrderId);
        mOrderDto = new OrderDto();
        mOrderDto.addDelegate(this);
    }

    /**
     * On returning from another screen, such as the complaint screen, the extras are read again
     * and the data is reloaded. isCallCar and mOrderDto are kept.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mOrderModel = (OrderModel) getIntent().getExtras().getSerializable("order");
        mTempOrderId=getIntent().getStringExtra("orderId");
        beforUpdateUI();
    }//重新加载界面

    /**
     * Picks the data source: a usable order id wins over the passed model, and the text "null"
     * counts as absent. When neither is available, only an error toast is shown.
     */
    private void beforUpdateUI() {
        if (!TextUtils.isEmpty(mTempOrderId) && !mTempOrderId.equals("null")) {
            mOrderDto.loadOrderItem(mTempOrderId);
        } else {
            if (mOrderModel!=null) {
                updateUi();
            } else {
                showToast("未知错误");
            }
        }
    }


    private void updateUi(){
        // The image loader is initialised with the default configuration on every redraw, before
        // any image is shown.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The cancel text view starts hidden and comes back only in the status "0" branch with no
        // driver.
        mCancelOrderTextView.setVisibility(View.GONE);
        // Order type "2" shows the appointment icon.
        if (mOrderModel.getOrderType().equals("2")){
            mAppointImageView.setVisibility(View.VISIBLE);
        }else {
            mAppointImageView.setVisibility(View.GONE);
        }
        mOrderIdTextView.setText(mOrderModel.getOrderId());
        // Times are stored as 14 digits in yyyyMMddHHmmss form and shown as yy-MM-dd HH:mm,
        // because substring(2) drops the first two year digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatterout = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTime =  mOrderModel.getCreateTime();
        String appointmentTime = mOrderModel.getStartTime();
        // Both parses share one try block, so if the create time fails to parse, the appointment
        // time is not set either; the error is only printed.
        try {
            Date date = formatter .parse(createTime);
            mCreateTimeTextView.setText( formatterout .format( date).substring(2));
            date = formatter .parse(appointmentTime);
            mAppointmentTimeTextView.setText( formatterout .format( date).substring(2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mFromPlaceTextView.setText(mOrderModel.getFromEdited());
        mEndPlaceTextView.setText(mOrderModel.getToEdited());

        // The driver section appears only when there is a driver with a non-empty id; otherwise a
        // message keyed by order status is shown.
        if (mOrderModel.getMcDriver()!=null && !TextUtils.isEmpty(mOrderModel.getMcDriver().getDriverId())){
            mDriverContainerLinearLayout.setVisibility(View.VISIBLE);
            mNoOrderTextView.setVisibility(View.GONE);

            mDriverInfoTextView.setText(mOrderModel.getMcDriver().getName() + "  " + mOrderModel.getMcDriver().getCarInfo().getCarNo());

            //显示评分
            mHaveStartsColoredRatingBar.setRating(Integer.parseInt(mOrderModel.getMcDriver().getScore()) / 20.0f);
            //给出评分
            if (!TextUtils.isEmpty(mOrderModel.getDriverScores()) &&!mOrderModel.getDriverScores().equals("null")) {
                mAppraiseButton.setBackgroundResource(R.drawable.common_gray_cancel_selector);
                mAppraiseButton.setEnabled(false);
                mGradeColoredRatingBar.setIndicator(true);
                mAppraiseButton.setText("已评价");
                mGradeColoredRatingBar.setRating(Integer.parseInt(mOrderModel.getDriverScores()) / 20.0f);
            }else if (mOrderModel.getStatus().equals("3")){//订单过期

                mAppraiseButton.setBackgroundResource(R.drawable.common_gray_cancel_selector);
                mAppraiseButton.setEnabled(false);
                mGradeColoredRatingBar.setIndicator(true);
                mAppraiseButton.setText("订单已过期，不可评价");
                mGradeColoredRatingBar.setRating(0 / 20.0f);
            }else {
                // Otherwise the bar can be changed and starts at 3 stars.
                mGradeColoredRatingBar.setRating(3);
                mGradeColoredRatingBar.setIndicator(false);
            }
            //完成订单数
            if (TextUtils.isEmpty(mOrderModel.getMcDriver().getFinishOrders()) || mOrderModel.getMcDriver().getFinishOrders().equals("null")){
                mFinishOrdersTextView.setText("完成订单：0单");
            }else {
                mFinishOrdersTextView.setText("完成订单："+mOrderModel.getMcDriver().getFinishOrders()+"单");
            }

            //加载照片
            if (!TextUtils.isEmpty(mOrderModel.getMcDriver().getHeadPic()) && !mOrderModel.getMcDriver().getHeadPic().equals("null")) {
                mHeadSculptureImageView.setImageResource(R.drawable.user_avatar_default);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                mImageLoader.displayImage(mOrderModel.getMcDriver().getHeadPic().replace(" ",""), mHeadSculptureImageView, options);
            }

        }else {
            mNoOrderTextView.setVisibility(View.VISIBLE);
            mDriverContainerLinearLayout.setVisibility(View.GONE);
            // Status "4" means expired and "-1" means cancelled. Only "0" shows the cancel
            // control, and other statuses keep the layout's default text.
            if(mOrderModel.getStatus().equals("4")){
                //订单过期
                mNoOrderTextView.setText("订单已经过期，没有司机接单");
                showCancelOrderTextView=false;
            }else if(mOrderModel.getStatus().equals("-1")){ //-1客户取消订单
                mNoOrderTextView.setText("交易已关闭");
                showCancelOrderTextView=false;
            }else if(mOrderModel.getStatus().equals("0")){ //0新订单，可取消
                mNoOrderTextView.setVisibility(View.VISIBLE);
                mCancelOrderTextView.setVisibility(View.VISIBLE);
                showCancelOrderTextView=true; //取消订单按钮出现的判定
            }
        }
    }
    /**
     * Records whether the last redraw showed the cancel control.
     */
    boolean showCancelOrderTextView=false;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                // finish only schedules the close, so the broadcast below is still sent.
                if (isCallCar)
                {
                    Intent orderIntent = new Intent();
                    // Asks a receiver to open the order list; onBackPressed sends the same action.
                    orderIntent.setAction("com.zennomex.atl399.openOrderList");
                    OrderDetailActivity.this.sendBroadcast(orderIntent);
                }
                break;
            case R.id.btn_complain:
                // Opens the complaint screen with the order id, the CALL_CAR type and a hint
                // naming the order and driver. The button sits in the driver section, which is
                // visible only when a driver exists.
                Intent complainIntent = new Intent(this,ComplainActivity.class);
                complainIntent.putExtra(ComplainActivity.ORDER_ID,mOrderModel.getOrderId());
                complainIntent.putExtra(ComplainActivity.ORDER_TYPE,ComplainActivity.CALL_CAR);
                String msg = "对叫车订单,"+ mOrderModel.getOrderId()+"(司机："+mOrderModel.getMcDriver().getName() + ")的投诉";
                complainIntent.putExtra(ComplainActivity.MSG,msg);
                startActivity(complainIntent);
                break;
            case R.id.btn_call:
                if (mOrderModel!=null) {
                    // Spaces are stripped from the number before the tel: URI is built;
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    if (TextUtils.isEmpty(mOrderModel.getMcDriver().getPhoneNo())) {
                        showToast("电话号码不存在");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOrderModel.getMcDriver().getPhoneNo().replaceAll(" ", "")));
                    startActivity(intent);
                }else {showToast("订单错误");}
                break;
            case R.id.bt_appraise:    //给出主动评价
                showLoading();
                if (mOrderModel != null && !TextUtils.isEmpty(mOrderModel.getOrderId())) {
                    // The rating is truncated to whole stars and scaled back to 0–100, so 3.5
                    // stars becomes 3 and is sent as "60".
                    mOrderDto.appraiseDriver(USER_TYPE, mOrderModel.getOrderId(),
                            ((int) mGradeColoredRatingBar.getRating()) * 20 + "");

                } else {
                    showToast("订单错误");
                }
                break;
            case R.id.tv_cancel_order:
                // Sends "-1", the cancelled status, as the second argument.
                mOrderDto.cancalOrder(mOrderModel.getOrderId(),"-1",USER_TYPE);
                showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * The back key behaves like the back view, including the broadcast.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (isCallCar)
        {
            Intent orderIntent = new Intent();
            orderIntent.setAction("com.zennomex.atl399.openOrderList");
            OrderDetailActivity.this.sendBroadcast(orderIntent);
        }
    }

    @Override
    public void modelDidStartLoad(OrderDto model) {
        Log.e("modelDidStartLoad", "modelDidStartLoad");
    }

    /**
     * Each request sets model.tag, so the tag decides which response model to read.
     */
    @Override
    public void modelDidFinishLoad(OrderDto model) {
        Log.e("modelDidFinishLoad", "modelDidFinishLoad");
        hiddenLoading();
        String tag = model.tag;
        if (tag.equals("appraiseDriver")){
            String code = model.mOrderAppraiseResponeModel.code;
            // On success the controls are locked, but mOrderModel is not updated; a later reload
            // shows the server's stored score.
            if ("0000".equals(code)){
                showToast("评价成功");
                mAppraiseButton.setBackgroundResource(R.drawable.order_detail_btn_appraise_selector);
                mAppraiseButton.setEnabled(false);
                mGradeColoredRatingBar.setIndicator(true);
                mAppraiseButton.setText("已评价");
            }else if (!TextUtils.isEmpty(model.mOrderAppraiseResponeModel.desc)){
                showToast(model.mOrderAppraiseResponeModel.desc);
            }else {
                showToast("未知错误");
            }
        }else if (tag.equals("cancalOrder")){
            String responseCode = model.mOrderCancelResponeModel.code;
            if ("0000".equals(responseCode)) {
                // Result code 2 tells the caller the cancellation succeeded before the screen
                // closes.
                setResult(2);
                finish();
            } else if (!TextUtils.isEmpty(model.mOrderCancelResponeModel.desc)) {
                showToast(model.mOrderCancelResponeModel.desc);
            } else {
                showToast("取消订单失败");
            }
        }else if (tag.equals("loadOrderItem")){
            String code = model.mOrderResponeModel.code;
            if ("0000".equals(code)){
                Log.e("399", "" + model.mOrderResponeModel.retData.getOrders());
                List<OrderModel> orders = model.mOrderResponeModel.retData.getOrders();
                // Only the first order is used; an empty list leaves the screen unchanged and
                // shows no message.
                if (orders != null && orders.size() > 0) {
                    mOrderModel = orders.get(0);
                    updateUi();  //load完成后更新界面
                }
            }else if (!TextUtils.isEmpty(model.mOrderResponeModel.desc)){
                showToast(model.mOrderResponeModel.desc);
            }else {
                showToast("未知错误");
            }
        }
    }

    @Override
    public void modelDidFailLoadWithError(OrderDto model, Throwable error) {
        // The parent's error handling runs first, then the loading indicator is hidden.
        super.modelDidFailLoadWithError(model, error);
        Log.e("loadWithError", "modelDidFailLoadWithError");
        hiddenLoading();
    }

    @Override
    public void modelDidCancelLoad(OrderDto model) {

    }
}
