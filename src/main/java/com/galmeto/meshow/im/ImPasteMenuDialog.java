/*
 * Shows a small paste menu as a dialog placed next to an anchor view. onCreate fixes the width at
 * 100 dp, draws the pointer arrow and sets the label. showAt positions the window, shows it and
 * then attaches the paste click handler.
 */
package com.galmeto.meshow.im;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.app.common.popup.TriangleDrawable;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ImPasteMenuDialog extends Dialog {
    private TextView pasteView;
    private Context context;

    public ImPasteMenuDialog(Context context) {
        super(context, R.style.IMPopDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_im_menu);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width only; the height stays as the dialog style and layout set it.
        lp.width = CommonUtil.dpToPxCtx(context, 100.0F);
        window.setAttributes(lp);
        ImageView ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivArrow.setImageDrawable(new TriangleDrawable(context.getResources().getColor(R.color.kk_black_80), 80));
        pasteView = (TextView) findViewById(R.id.tv_paste);
        pasteView.setText(R.string.kk_im_paste);

    }

    public void showAt(View anchorView, View.OnClickListener clickListener) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Window window = getWindow();
        // TOP|LEFT gravity makes lp.x and lp.y offsets from the screen's top-left corner.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: an anchor at screen x 200 at density 2 puts the dialog at x 200 + 100 = 300.
        lp.x = location[0] + CommonUtil.dpToPxCtx(context, 50.0F);
        // Moves up by the anchor's measured height, so the anchor must already have been measured.
        lp.y = location[1] - anchorView.getMeasuredHeight();
        window.setAttributes(lp);
        show();
        // Set after show() because pasteView is found in onCreate, which the first show()
        // triggers; before that it is null.
        pasteView.setOnClickListener(clickListener);

    }

}
