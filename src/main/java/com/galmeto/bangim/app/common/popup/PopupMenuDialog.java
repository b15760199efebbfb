/*
 * Shows a small copy menu as a dialog above a given view, with a downward triangle below it as a
 * pointer. The first show call runs onCreate, which fixes the width at 100 dp and looks up the
 * views, so showAt attaches its listener only after show.
 */
package com.galmeto.bangim.app.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.CommonUtil;

public class PopupMenuDialog extends Dialog
{
    private TextView copyView;
    private Context context;
    private LinearLayout rootLayout;

    public PopupMenuDialog(Context context)
    {
        super(context, R.style.IMPopDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_base_im_menu);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = CommonUtil.dpToPxCtx(context, 100);
        window.setAttributes(layoutParams);

        //arrow image
        ImageView arrowImageView = (ImageView) findViewById(R.id.ivArrow);
        arrowImageView.setImageDrawable(new TriangleDrawable(context.getResources().getColor(R.color.kk_black_80), Gravity.BOTTOM));

        rootLayout = (LinearLayout) findViewById(R.id.llRoot);
        copyView = (TextView) findViewById(R.id.tv_copy);
    }

    public void showAt(View view, View.OnClickListener copyClickListener, View.OnClickListener deleteClickListener)
    {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Centres the dialog over the view: a view at x=200 that is 300 px wide, with 100 dp equal
        // to 200 px, gives x = 200 + (300 - 200) / 2 = 250.
        layoutParams.x = loc[0] + (view.getMeasuredWidth() - CommonUtil.dpToPxCtx(context, 100)) / 2;
        // The dialog's top sits one and a half view heights above the view's top: an 80 px view at
        // y=500 gives 380.
        layoutParams.y = (int) (loc[1] - view.getMeasuredHeight() * 1.5);
        window.setAttributes(layoutParams);
        show();

        // copyView is assigned in onCreate, which the first show runs, so setting the listener
        // before show would hit a null view on first use.
        copyView.setOnClickListener(copyClickListener);
    }
}
