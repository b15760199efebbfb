/*
 * Drives the clear-mode overlay. The exit button reports onOpen, touches on the clear view report
 * onTouchOutside while the keyboard is up, and each new room runs refresh. refresh picks between
 * restoreState, which scrolls the view sideways and reports onClose, and a reset that scrolls it
 * back and reports onReset. setExpanded and setExitHidden must be called before refresh to take
 * effect.
 */
package com.galmeto.meshow.push.panel;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;

// 清场模式 操作面板
public class ClearModePanel extends BaseRoomPresenter
{
    private final View clearView;
    private final View exitButton;
    private PanelContracts.ControlListener controller;
    /**
     * True only between onKeyboardShown and onKeyboardHidden.
     */
    private boolean clearActive;
    private boolean expanded = false;
    private boolean exitHidden;

    public ClearModePanel(View panel, final PanelContracts.ControlListener listener ) {
        clearView = panel.findViewById(R.id.can_clear);
        exitButton = panel.findViewById(R.id.btn_exit_in_clear);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpen();
            }
        });
        this.controller = listener;

        clearView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning clearActive consumes the touch only while the keyboard is shown;
                // otherwise the event falls through to the views below.
                if (clearActive)
                    controller.onTouchOutside();
                return clearActive;
            }
        });
    }

    @Override
    public void onKeyboardShown(int height){
        super.onKeyboardShown(height);
        clearActive = true;
    }

    @Override
    public void onKeyboardHidden(){
        super.onKeyboardHidden();
        clearActive = false;
    }

    @Override
    public void onDestroy2(){
        super.onDestroy2();
    }

    @Override
    public void onNewRoom(GiftBundle room) {
        refresh();
    }

    public void restoreState()
    {
        // Scrolls the content by AppConfig.fallbackWidth on the x axis; the other branch of
        // refresh scrolls it back to the origin.
        clearView.scrollTo(AppConfig.fallbackWidth,0);
        if(exitHidden)
            exitButton.setVisibility(View.GONE);
        else
            exitButton.setVisibility(View.VISIBLE);
        controller.onClose();
    }

    public void refresh() {
        if(expanded)
        {
            restoreState();
        }
        else {
            // When not expanded, the content returns to the origin and the exit button is hidden,
            // whatever exitHidden holds.
            clearView.setVisibility(View.VISIBLE);
            clearView.scrollTo(0, 0);
            exitButton.setVisibility(View.GONE);
            controller.onReset();
        }
    }

    public void showExitButton()
    {
        exitButton.setVisibility(View.VISIBLE);
    }

    public void hideExitButton()
    {
        exitButton.setVisibility(View.GONE);
    }

    public void setExpanded(boolean isExpand) {
        this.expanded = isExpand;
    }

    public void setExitHidden(boolean exitHidden) {
        this.exitHidden = exitHidden;
    }
}
