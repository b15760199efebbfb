/*
 * Popup content contract that adds listener setters for share, report, copy, delete, edit and
 * cancel actions to the base PopupContent methods.
 */
package com.galmeto.kkcommon.popup;

import android.view.View;

public interface ActionPopup extends PopupContent {
    void setOnShareClickListener(View.OnClickListener listener);
    void setOnReportClickListener(View.OnClickListener listener);
    void setOnCopyClickListener(View.OnClickListener listener);
    void setOnDeleteClickListener(View.OnClickListener listener);
    void setOnEditClickListener(View.OnClickListener listener);
    void setOnCancelClickListener(View.OnClickListener listener);
}
