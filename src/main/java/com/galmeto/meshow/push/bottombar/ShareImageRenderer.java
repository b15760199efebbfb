package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.push.R;

/**
 * Draws the dance result share picture: the single result (host name, score, combo, avatar) or
 * the PK result (both sides, with the winner's mark), from the share layouts into a Bitmap the
 * width of the screen. Returns null when the view cannot be drawn.
 */
public class ShareImageRenderer {

    private ShareImageRenderer() {
    }

    public static Bitmap renderShareImage(Context context, String hostName, int score, String combo, Bitmap userIcon) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_dance_share_result_single, null);
        bindSide(view, R.id.host_name, R.id.host_score, R.id.host_combo, R.id.host_icon, hostName, score, combo, userIcon);
        return draw(view);
    }

    /**
     * leadResult above 0 marks the host as winner, below 0 the opponent; 0 is a draw and marks
     * no one. The opponent's score and combo are not part of the picture.
     */
    public static Bitmap renderPkShareImage(Context context, String hostName, int score, String combo, String targetName,
                                            int leadResult, Bitmap hostIcon, Bitmap targetIcon) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_dance_share_result_vs, null);
        bindSide(view, R.id.host_name, R.id.host_score, R.id.host_combo, R.id.host_icon, hostName, score, combo, hostIcon);
        setText(view, R.id.target_name, targetName);
        ImageView targetIconView = (ImageView) view.findViewById(R.id.target_icon);
        if (targetIconView != null && targetIcon != null)
            targetIconView.setImageBitmap(targetIcon);
        View leftWin = view.findViewById(R.id.left_win);
        if (leftWin != null)
            leftWin.setVisibility(leadResult > 0 ? View.VISIBLE : View.GONE);
        View rightWin = view.findViewById(R.id.right_win);
        if (rightWin != null)
            rightWin.setVisibility(leadResult < 0 ? View.VISIBLE : View.GONE);
        return draw(view);
    }

    private static void bindSide(View view, int nameId, int scoreId, int comboId, int iconId,
                                 String name, int score, String combo, Bitmap icon) {
        setText(view, nameId, name);
        setText(view, scoreId, String.valueOf(score));
        setText(view, comboId, combo);
        ImageView iconView = (ImageView) view.findViewById(iconId);
        if (iconView != null && icon != null)
            iconView.setImageBitmap(icon);
    }

    private static void setText(View view, int id, String text) {
        TextView tv = (TextView) view.findViewById(id);
        if (tv != null)
            tv.setText(text);
    }

    private static Bitmap draw(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(AppConfig.screenWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0)
            return null;
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
