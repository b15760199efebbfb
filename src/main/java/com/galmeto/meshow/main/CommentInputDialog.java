/*
 * Controls a comment input dialog's visibility: showInputMode swaps the list for the empty layout
 * and shows the toolbar, while hide and close both drop the soft keyboard from the input field
 * before hiding or dismissing the dialog.
 */
package com.galmeto.meshow.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kkcommon.util.CommonUtil;

public class CommentInputDialog {

    private Dialog dialog;
    private Context context;

    private EditText inputField;

    private View listLayout;
    private View emptyLayout;
    private View toolbar;

    public void showInputMode() {
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the window without dismissing it, so it can be shown again.
     */
    public void hide() {
        if ( null != dialog && dialog.isShowing()) {
            CommonUtil.hideKeyboard(context, inputField);
            dialog.hide();
        }
    }

    /**
     * Unlike hide, this dismisses the dialog; both do nothing unless it is showing.
     */
    public void close() {
        if ( null != dialog && dialog.isShowing()) {
            CommonUtil.hideKeyboard(context, inputField);
            dialog.dismiss();
        }
    }

}
