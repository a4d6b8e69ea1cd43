/*
 * Shows a consent dialog that must be answered with a button, with text whose two bracketed titles
 * open the user policy and privacy policy pages. The constructor inflates the layout, sizes and
 * centers the window, then initView finds the views, builds the linked text through setPrivacy and
 * wires the buttons. Each link opens WebViewActivity with the page address in the h5Url extra.
 * Agreeing saves true under PRIVACY_KEY before dismissing; disagreeing dismisses and then exits
 * the app through ActivityHelper.
 */
package com.bridaro.businesstreasure.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridaro.businesstreasure.R;
import com.bridaro.businesstreasure.activity.WebViewActivity;
import com.bridaro.businesstreasure.base.BaseDialog;
import com.bridaro.businesstreasure.utils.ActivityHelper;
import com.bridaro.businesstreasure.utils.PrefUtils;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener{
    private AppCompatTextView mTvPrivacy;
    private AppCompatTextView mTvUnagree;
    private AppCompatTextView mTvAgree;

    public static final String PRIVACY_KEY = "PRIVACY_KEY";

    private Context mContext;

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so only
     * the two buttons end it.
     */
    public PrivacyDialog(Context context) {
        super(context, R.style.common_alert_dialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        setCancelable(false);
        initView(view);
    }

    private void initView(View view) {
        mTvPrivacy = view.findViewById(R.id.tv_privacy);
        mTvUnagree = view.findViewById(R.id.tv_unagree);
        mTvAgree = view.findViewById(R.id.tv_agree);
        setPrivacy();
        mTvUnagree.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
    }

    /**
     * colorId is applied directly as a paint color, so callers pass a resolved color value, as
     * setPrivacy does with getColor. onClick does nothing here, and the anonymous subclasses in
     * setPrivacy supply the navigation.
     */
    public class MyClickSpan extends ClickableSpan {
        private Context context;
        private int colorId;
        private boolean isUnderline;

        public MyClickSpan(Context context, int colorId, boolean isUnderline) {
            this.context = context;
            this.colorId = colorId;
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(colorId);// 设置文字颜色
            // 设置下划线，这里若要设置下划线则为true，若不设置下划线则改为false
            ds.setUnderlineText(isUnderline);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    public void setPrivacy() {
        // Spans use zero-based character indices with an exclusive end. The range 14 to 20 covers
        // the first bracketed title, brackets included, and 21 to 27 the second, so editing the
        // sentence means recounting both ranges.
        SpannableString content = new SpannableString("在你使用本应用前，请认真阅读《用户协议》及《隐私政策》，在同意并接受全部条款后方可开始享受阅读服务！");
        content.setSpan(new MyClickSpan(mContext, mContext.getResources().getColor(R.color.blue2), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                navigationToH5("http://app.example/policy/user_policy.html");
            }
        }, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        content.setSpan(new MyClickSpan(mContext, mContext.getResources().getColor(R.color.blue2), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                navigationToH5("http://app.example/policy/privacy_policy.html");
            }
        }, 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans; the
        // highlight color is what a pressed link shows.
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacy.setHighlightColor(Color.parseColor("#F0F3F5"));
        mTvPrivacy.setText(content);
    }

    // 跳转到H5
    private void navigationToH5(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("h5Url", url);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This path writes nothing, so PRIVACY_KEY keeps whatever value it held before.
        if (id == R.id.tv_unagree) {
            dismiss();
            ActivityHelper.getInstance().exitApp();
        } else if (id == R.id.tv_agree) {
            PrefUtils.putBoolean(PRIVACY_KEY, true);
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
