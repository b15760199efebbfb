/*
 * Adds nothing to BottomPanel; it fixes the listener type to a plain PanelListener, so the base
 * bindViews does all the wiring.
 */
package com.galmeto.meshow.push.panel;

import android.view.View;

/**
 * 只有退出直播，观众的面板
 */
public class SimpleBottomPanel extends BottomPanel<PanelContracts.PanelListener>
{
    public SimpleBottomPanel(View v, PanelContracts.PanelListener listener) {
        super(v, listener);
    }
}
