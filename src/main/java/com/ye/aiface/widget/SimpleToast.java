/*
 * Shows toast messages through one shared instance, created lazily by get(), that holds the
 * application context and a TextView inflated once. show() builds a Toast with that context, swaps
 * in the shared TextView as its view, positions it by gravity, sets the text and shows it. The
 * wrapper methods each fix a duration and gravity and catch any exception.
 */
package com.ye.aiface.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerix.base.tools.DisplayUtil;
import com.ye.aiface.App;
import com.ye.aiface.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SimpleToast {

    private static SimpleToast simpleToast;
    private Context mContext;
    private TextView mTextView;
    private Toast _toast;

    public static SimpleToast get() {
        if (simpleToast == null) {
            simpleToast = new SimpleToast();
        }
        return simpleToast;
    }

    public SimpleToast() {
        this.mContext = App.application;
        // Inflated with no parent, so the same view object serves every toast.
        this.mTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout
                .layout_toast, null);
    }

    /**
     显示消息提示,顶部显示时向下偏移 50dp

     @param msg 需要显示的消息
     @param duration 显示时长
     @param gravity 显示位置
     */
    public static void show(String msg, @Duration int duration, int gravity) throws Exception {
        Toast toast = Toast.makeText(get().mContext, msg, duration);
        toast.setDuration(duration);
        toast.setView(get().mTextView);

        // Gravity.BOTTOM keeps the toast's default position.
        if (gravity == Gravity.TOP) {
            // dip2px turns the 50dp offset into pixels for the screen density.
            toast.setGravity(gravity, 0, DisplayUtil.dip2px(get().mContext, 50));
        } else if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, 0, 0);
        }
        get().mTextView.setText(msg);
        toast.show();
    }

    /**
     show long msg

     @param msg 需要显示的消息
     */
    public static void showLong(String msg) {
        // show declares Exception, so this wrapper catches and prints it and callers need no try
        // block.
        try {
            SimpleToast.show(msg, Toast.LENGTH_LONG, Gravity.TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     显示短消息提示

     @param msg 需要显示的消息
     */
    public static void showShort(int msg) {
        // Resolves the string resource id with the application context, then shows it centered and
        // short.
        SimpleToast.showShort(get().mContext.getString(msg));
    }

    /**
     显示短消息提示

     @param msg 需要显示的消息
     */
    public static void showShort(String msg) {
        try {
            SimpleToast.show(msg, Toast.LENGTH_SHORT, Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showNormal(String msg) {
        try {
            // BOTTOM matches neither branch in show, so the toast keeps its default position.
            SimpleToast.show(msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

}
