/*
 * Shows a toast with a custom centered layout and cancels it after a caller-chosen number of
 * seconds. create builds the instance by inflating the layout into the toast, show displays it and
 * queues a delayed message to the inner handler, and when that message arrives the handler calls
 * dismiss, which cancels the toast.
 */
package com.galmeto.game.room.vr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.game.room.R;

/**
 * 在屏幕正中央的toast
 */

public class CenterToast {

    private Toast toast;
    private double duration;
    private ToastHandler handler;
    private WindowManager windowManager;
    private View view;

    /**
     * The context must be an Activity, since it is cast to one to inflate the layout, and the view
     * found by rootId is passed as the parent for inflation. The toast starts as LENGTH_LONG, but
     * show cancels it after time seconds.
     */
    private CenterToast(Context context, String message, double time,boolean showIcon,int rootId) {
        windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler=new ToastHandler();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.kk_vr_center_toast,(ViewGroup) ((Activity) context).findViewById(rootId) );
        TextView textView =  view.findViewById(R.id.message);
        ImageView icon=view.findViewById(R.id.kk_vr_toast_icon) ;

        toast.setView(view);

        if(showIcon){
            icon.setVisibility(View.VISIBLE);
        }else {
            // Without the icon, the right padding is copied to the left so the text sits evenly
            // between both edges.
            int paddingRight = textView.getPaddingRight();
            textView.setPadding(paddingRight,textView.getPaddingTop(),paddingRight,textView.getPaddingBottom());
            icon.setVisibility(View.GONE);
        }
        textView.setText(message);
        duration=time;
    }

    public static CenterToast create(Context context, String message, double time,boolean showIcon,int rootId){
        CenterToast toast;
        toast=new CenterToast(context, message,time,showIcon,rootId);
        return toast;
    }

    public void show(){
        toast.show();
        // Seconds become milliseconds and are truncated, e.g. 1.5 gives a 1500 ms delay; the
        // handler, bound to the thread that built this toast, turns message 2 into dismiss.
        handler.sendEmptyMessageDelayed(2, (long) (duration * 1000));
    }

    public void dismiss(){
        toast.cancel();
    }

    private class ToastHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    }

}
