/*
 * Fills a flow layout with a tappable text view for each string, all sharing one click listener. A
 * null or empty list returns early and leaves the current children in place.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.widget.FlowLineLayout;

import java.util.List;

public class SearchFlowLayout extends FlowLineLayout {
	
	public SearchFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("InflateParams")
	public void setTexts(List<String> texts, View.OnClickListener clickListener) {
		if (texts == null || texts.size() == 0)
			return;

		// The line limit of 10 is set on each call before the children are rebuilt.
		setLineNum(10);
		removeAllViews();

		for (String text : texts) {
			// inflater is inherited from FlowLineLayout.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.kk_search_comment_text, null);
			TextView textView = (TextView) layout.findViewById(R.id.comment_tv);
			textView.setText(text);

			textView.setOnClickListener(clickListener);

			// detach the text view from its inflated parent before adding it here
			layout.removeAllViews();
			addView(textView);
		}

		invalidate();
	}
}
