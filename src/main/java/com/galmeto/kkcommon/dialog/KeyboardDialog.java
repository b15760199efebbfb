/*
 * Wraps a themed dialog so callers can attach a keyboard popup window and keyboard listeners to
 * it. show registers a listener and, the first time, builds the popup, relays its keyboard changes
 * to every registered listener, and shows it at the bottom of the view after 200 ms. dismiss
 * raises a flag that cancels a pending delayed show, then closes the popup and drops it, so a
 * later show builds a fresh one.
 */
package com.galmeto.kkcommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardDialog extends Dialog
{
	private KeyboardPopupWindow keyboardPopup;
	private boolean dismissed = false;

	List<BaseActivity.KeyboardListener> listeners = new ArrayList<BaseActivity.KeyboardListener>();
	private Context context;

	public KeyboardDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}

	public void removeListener(BaseActivity.KeyboardListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A null view does nothing, not even registering the listener; while a popup already exists, a
	 * call only adds the listener.
	 */
	public void show(final View view, BaseActivity.KeyboardListener listener) {

		if (view != null) {

			if (!listeners.contains(listener)) {
				listeners.add((listener));
			}
			if (keyboardPopup == null) {

				keyboardPopup = new KeyboardPopupWindow(context);
				keyboardPopup.getLayout().setListener(new KeyboardPopLayout.OnKeyboardListener() {
					// Lets a hidden event through only after a shown one, so listeners never
					// receive onKeyboardHidden without a matching onKeyboardShown first.
					private boolean keyboardShown;

					@Override
					public void onKeyboardChanged(boolean shown, int height) {
						if (shown) {
							keyboardShown = true;
							for (int i = 0; i < listeners.size(); i++) {
								listeners.get(i).onKeyboardShown(height);
							}
						} else {
							if (keyboardShown) {
								keyboardShown = false;
                                for(int i=0; i<listeners.size(); i++) {
                                	listeners.get(i).onKeyboardHidden();
                                }
							}	
						}
					}
				});
				dismissed = false;
				view.postDelayed(new Runnable(){
					@Override
					public void run() {
						// dismiss may run during the 200 ms wait and clear the popup reference, so
						// the flag is checked before showing.
						if (!dismissed) {
							keyboardPopup.showAtBottom(view);
						}
					}
				}, 200);
									
			}
		}
	}

	@Override
	public void dismiss() {
		dismissed = true;
		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
			keyboardPopup = null;
		}
		super.dismiss();
	}
}
