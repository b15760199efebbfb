/*
 * Dialog whose window size is given in density-independent units and converted to pixels. For
 * example, 160 × 120 at density 2.0 becomes 320 × 240 px, centered on screen.
 */
package com.galmeto.meshow.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class SizedDialog extends Dialog {

	private static int DEFAULT_WIDTH = 160;
	private static int DEFAULT_HEIGHT = 120;
	
	public SizedDialog(Context context, int width, int height, int contentId,
			int style) {
		super(context, style);
		setContentView(contentId);

		Window window = getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		float density = getDensity(context);
		// Casting truncates, so fractional pixels are dropped.
		attr.width = (int) (width * density);
		attr.height = (int) (height * density);
		attr.gravity = Gravity.CENTER;
		
		window.setAttributes(attr);
	}
	
	private float getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

}
