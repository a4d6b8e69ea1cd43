/*
 * Shows a full-width sheet at the bottom of MemberCenterActivity. When pay is tapped, it fetches
 * signed order info from the server and starts an Alipay or WeChat payment with it. initPayAmount
 * sets goodsType, which getPaySign sends with the saved token to Kt2JavaApi.paySign; the callback
 * then picks goWeChatPay or goAlipay by isWechatPay. The Alipay path runs PayTask on a new thread
 * and sends the result map to mHandler, which turns the status code into a PayResultEvent posted
 * on EventBus. The WeChat path only launches the request and posts nothing here.
 */
package com.bridaro.businesstreasure.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bridaro.businesstreasure.R;
import com.bridaro.businesstreasure.activity.MemberCenterActivity;
import com.bridaro.businesstreasure.base.BaseDialog;
import com.bridaro.businesstreasure.bean.AlipayResultBean;
import com.bridaro.businesstreasure.bean.PaySignResp;
import com.bridaro.businesstreasure.bean.event.PayResultEvent;
import com.bridaro.businesstreasure.utils.ActivityHelper;
import com.bridaro.businesstreasure.utils.Kt2JavaApi;
import com.bridaro.businesstreasure.utils.PrefUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PaymentDialog extends BaseDialog implements View.OnClickListener {

    private AppCompatTextView mTvCancel;
    private AppCompatTextView mTvPay;

    private MemberCenterActivity mContext;

    private boolean isWechatPay = false;

    private String payAmount = "0";

    private static final int SDK_PAY_FLAG = 1;
    private String goodsType;

    /**
     * Uses a public BaseDialog constructor, so BaseDialog's onCreate leaves this content and
     * window alone; the view is set here and the window is made full width, bottom aligned and
     * animated.
     */
    public PaymentDialog(MemberCenterActivity context) {
        super(context, R.style.common_alert_dialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        setCancelable(true);
        initView(view);
    }

    private void initView(View view) {
        mTvCancel = view.findViewById(com.PouYY.CaeRU.R.id.tv_cancel);
        mTvPay = view.findViewById(com.PouYY.CaeRU.R.id.tv_pay);
        mTvPay.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Pay starts the sign request without dismissing, so the sheet stays open during payment;
        // cancel only dismisses.
        int id = v.getId();
        if (id == com.PouYY.CaeRU.R.id.tv_pay) {
            getPaySign();
        } else if (id == com.PouYY.CaeRU.R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * goodsType stays null until this is called, and getPaySign sends whatever value is current.
     */
    public void initPayAmount(String payAmount, String goodsType) {
        this.payAmount = payAmount;
        this.goodsType = goodsType;
    }

    private void getPaySign() {
        Kt2JavaApi kt2JavaApi = new Kt2JavaApi(mContext);
        // A missing token is sent as an empty string. A null response or an empty orderInfo ends
        // the flow with no event or message.
        kt2JavaApi.paySign(PrefUtils.getString("token", ""), goodsType, new Function1<PaySignResp, Unit>() {
            @Override
            public Unit invoke(PaySignResp result) {
                if (result != null && !TextUtils.isEmpty(result.getOrderInfo())) {
                    String signResult = result.getOrderInfo();
                    if (isWechatPay) {
                        goWeChatPay(signResult);
                    } else {
                        goAlipay(signResult);
                    }
                }
                return null;
            }
        });
    }

    private void goAlipay(final String signResult) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask gets the Activity from ActivityHelper rather than mContext. payV2 blocks
                // until the payment finishes, which is why it runs on payThread, and it returns
                // the result map that is sent to mHandler.
                PayTask alipay = new PayTask(ActivityHelper.getInstance().getCurrentActivity());
                Map<String, String> result = alipay.payV2(signResult, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without a Looper while the dialog is constructed, so it handles messages on that
     * constructing thread, where the EventBus posts then happen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AlipayResultBean payResult = new AlipayResultBean((Map<String, String>) msg.obj);
            /**
             对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResultStatus();
            // Maps Alipay's resultStatus: 9000 posts a success event, and 6001 and 6002 post
            // failure events with their own messages. 8000 posts nothing, and any other code,
            // including a null one, posts the generic failure.
            if (TextUtils.equals(resultInfo, "9000")) {
                EventBus.getDefault().post(new PayResultEvent("支付成功", true));
            } else if (TextUtils.equals(resultInfo, "8000")) {

            } else if (TextUtils.equals(resultInfo, "6001")) {
                EventBus.getDefault().post(new PayResultEvent("支付取消", false));
            } else if (TextUtils.equals(resultInfo, "6002")) {
                EventBus.getDefault().post(new PayResultEvent("网络连接错误", false));
            } else {
                EventBus.getDefault().post(new PayResultEvent("支付失败", false));
            }
        }
    };

    private void goWeChatPay(String signResult) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), "");
        // Returns with a toast if WeChat is not installed or its supported API level is below
        // PAY_SUPPORTED_SDK_INT; neither case posts a PayResultEvent.
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "未安装微信应用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (msgApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(mContext, "微信版本不支持支付功能，请升级", Toast.LENGTH_SHORT).show();
            return;
        }
        // signResult must be a JSON object whose keys match PayReq's fields, since fastjson fills
        // the request from it before sendReq hands it to WeChat.
        PayReq req = JSON.parseObject(signResult, PayReq.class);
        msgApi.sendReq(req);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
