/*
 * Builds dialogs whose lifetime follows the Activity they were created on. An optional Builder
 * path also sets the content view, background, size and outside-touch cancel. Every constructor
 * ends in addLifecycleCallback, which for an Activity context keeps that Activity weakly,
 * remembers its Application and registers one LifecycleCallback there. show re-registers that
 * callback and dismiss removes it. The callback's onActivityDestroyed matches the destroyed
 * Activity against the weak reference and dismisses the dialog. Subclasses that use the public
 * constructors set their own content, because onCreate only acts when a Builder supplied a view.
 */
package com.bridaro.businesstreasure.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.PouYY.CaeRU.R;

import java.lang.ref.WeakReference;

/**
 * Dialog that, when created on an Activity, dismisses itself if that Activity is destroyed, shown
 * or hidden. It also skips show() once the Activity is finishing. Layout, size and background
 * are applied in onCreate only for instances made by Builder.
 */
public class BaseDialog extends AppCompatDialog {
    /**
     * Set only through Builder; a non-null value is what makes onCreate apply the Builder's view,
     * background and size.
     */
    private View mView;
    /**
     * Feeds setCanceledOnTouchOutside only; it defaults to false in Builder, so a built dialog
     * ignores outside taps unless setCancelable(true) was called.
     */
    private boolean mCancelable;
    /**
     * Non-null only when the context was an Activity, which show and dismiss use to decide whether
     * a callback is registered.
     */
    private Application mApplication;

    private LifecycleCallback lifecycleCallback;

    private Context context;

    /**
     * Window size in pixels from Builder; onCreate treats zero or below as WRAP_CONTENT, and width
     * follows the same rule.
     */
    private int height;

    private int width;

    private Drawable windowDrawable;

    public BaseDialog(@NonNull Context context) {
        super(context);
        addLifecycleCallback(context);
    }

    public BaseDialog(@NonNull Context context, int theme) {
        super(context, theme);
        addLifecycleCallback(context);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        addLifecycleCallback(context);
    }

    private BaseDialog(Builder builder) {
        this(builder, 0);
    }

    /**
     * build() passes builder.mTheme as defStyleRes, so it becomes the dialog theme given to
     * AppCompatDialog; the Builder's other fields are copied here for onCreate.
     */
    private BaseDialog(Builder builder, int defStyleRes) {
        super(builder.mContext, defStyleRes);
        this.height = builder.height;
        this.width = builder.width;
        this.mCancelable = builder.mCancelable;
        this.mView = builder.mView;
        this.windowDrawable = builder.windowDrawable;
        addLifecycleCallback(builder.mContext);
    }

    /**
     * Treats any value with a nonzero top byte as a real resource id and returns it unchanged;
     * otherwise it reads alertDialogTheme from the context's theme. For example resId 0 gives 0
     * >>> 24 = 0, so the attribute is resolved, which is what Builder(Context) always does.
     */
    private static int resolveDialogTheme(@NonNull Context context, int resId) {
        if (resId >>> 24 >= 1) {
            return resId;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Public constructors leave mView null, so dialogs made that way keep whatever content and
        // window settings they apply themselves.
        if (mView != null) {
            setContentView(mView);
            setCanceledOnTouchOutside(mCancelable);
            Window window = getWindow();
            if (window != null) {
                if (windowDrawable != null) {
                    window.setBackgroundDrawable(windowDrawable);
                } else {
                    window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                            com.bridaro.businesstreasure.R.drawable.ic_launcher_background));
                }
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.CENTER;
                // For example height(600) sets 600 px, while height(0) or a LayoutParams constant
                // such as MATCH_PARENT (-1) is not above zero and becomes WRAP_CONTENT.
                if (height > 0) {
                    attributes.height = height;
                } else {
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }

                if (width > 0) {
                    attributes.width = width;
                } else {
                    attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                window.setAttributes(attributes);
            }
        }

    }

    /**
     * Runs once per construction. A dialog on a non-Activity context registers nothing and has no
     * weak reference, so Activity destruction never dismisses it. The null check keeps a single
     * LifecycleCallback instance per dialog, which lets show and dismiss unregister exactly the
     * object that was registered.
     */
    private void addLifecycleCallback(Context context) {
        if (context instanceof Activity) {
            contextWeakReference = new WeakReference<Activity>((Activity) context);
            Activity activity = contextWeakReference.get();
            mApplication = activity.getApplication();
            if (lifecycleCallback == null) {
                lifecycleCallback = new LifecycleCallback(this);
            }
            mApplication.registerActivityLifecycleCallbacks(lifecycleCallback);
        }
        this.context = context;
    }

    @Override
    public void show() {
        if (checkContext()) {
            // dismiss() unregisters the callback, so a dialog shown again registers it anew, once.
            if (mApplication != null) {
                mApplication.unregisterActivityLifecycleCallbacks(lifecycleCallback);
                mApplication.registerActivityLifecycleCallbacks(lifecycleCallback);
            }
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // mApplication is set only for Activity contexts, so this undoes the registration made in
        // the constructor or in show().
        if (mApplication != null) {
            if (lifecycleCallback != null) {
                mApplication.unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * A dialog on an Activity shows only while that Activity is neither finishing nor, from API 17
     * on, destroyed; a dialog on any other non-null context always passes.
     */
    private boolean checkContext() {
        if (this.context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed() && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }
        return this.context != null;
    }


    /**
     * Weak, so the reference from the dialog does not by itself keep the Activity reachable; stays
     * null for non-Activity contexts, and onActivityDestroyed then skips the dismiss.
     */
    private WeakReference<Activity> contextWeakReference;


    private WeakReference<Activity> getContextWeakReference() {
        return contextWeakReference;
    }

    /**
     * Collects settings in package-private fields that the private BaseDialog constructor reads;
     * unset sizes are 0, the drawable null and cancelable false.
     */
    public static final class Builder {

        final Context mContext;
        int mTheme;
        View mView;
        boolean mCancelable;
        int width;
        int height;
        Drawable windowDrawable;

        public Builder(Context context) {
            this(context, resolveDialogTheme(context, 0));
        }

        public Builder(Context context, int themeResId) {
            this.mContext = context;
            this.mTheme = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder theme(int themeId) {
            this.mTheme = themeId;
            return this;
        }

        public Builder view(View view) {
            this.mView = view;
            return this;
        }

        /**
         * Inflating with a null parent drops the root element's layout_ attributes, so the window
         * size comes from width and height instead.
         */
        public Builder view(int layoutId) {
            this.mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder windowDrawable(Drawable windowDrawable) {
            this.windowDrawable = windowDrawable;
            return this;
        }

        public BaseDialog build() {
            return new BaseDialog(this, mTheme);
        }

    }

    /**
     * Holds its dialog weakly, so staying registered with the Application does not keep the dialog
     * reachable; only onActivityDestroyed does anything.
     */
    private static class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

        public LifecycleCallback(BaseDialog dialog) {
            weakReference = new WeakReference<>(dialog);
        }

        WeakReference<BaseDialog> weakReference;


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Runs for every Activity in the app. The destruction of the dialog's own Activity
            // dismisses it, shown or hidden, which also unregisters this callback; a callback whose
            // dialog is gone unregisters itself.
            BaseDialog dialog = weakReference.get();
            if (dialog == null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            } else if (dialog.getContextWeakReference() != null) {
                // Compares with equals against the stored Activity, so destroying any other
                // Activity leaves this dialog open.
                if (activity.equals(dialog.getContextWeakReference().get())) {
                    dialog.dismiss();
                }
            }
        }
    }
}
