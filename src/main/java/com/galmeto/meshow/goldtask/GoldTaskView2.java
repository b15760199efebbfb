/*
 * Contract for a panel in the gold-task screen: it yields its view, tracks and changes visibility,
 * receives the host activity's resume, pause and result callbacks and can be locked, while
 * StateListener adds onBegin, onCancel and onEnd. onShow has an empty default body, so
 * implementers need not override it.
 */
package com.galmeto.meshow.goldtask;

import android.content.Intent;
import android.view.View;

import com.galmeto.kkcommon.event.StateListener;

public interface GoldTaskView2 extends StateListener {

    /**
     * 获取面板View
     */
    View getView();

    /**
     * @return 面板是否可见
     */
    boolean isShown();

    /**
     * 决定面板是否可见
     */
    void setVisible(boolean visible, boolean fromRecharge);

    /**
     * 当面板不可见时，释放面板
     */
    void dismiss();

    /**
     * 面板被选中显示时调用
     */
    default void onShow() {
    }

    /**
     * 当面板Activity onResume 时调用
     */
    void onResume();

    /**
     * 当面板Activity onPause 时调用
     */
    void onPause();

    /**
     * 当面板不可见时调用
     */
    void onDismissed();

    /**
     * ActivityResult 结果回调
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 设置面板是否可操作
     */
    void setLocked(boolean locked);
}
