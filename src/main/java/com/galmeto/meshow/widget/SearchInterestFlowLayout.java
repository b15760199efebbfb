/*
 * Shows interest words as tappable text views on a single flow line, all sharing one click
 * listener. Children are cleared before the empty check, so a null or empty list leaves the layout
 * empty.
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

public class SearchInterestFlowLayout extends FlowLineLayout {

	public SearchInterestFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("InflateParams") 
	public void setTexts(List<String> texts, View.OnClickListener clickListener) {
		removeAllViews();
		if (texts == null || texts.size() == 0)
			return;

		setLineNum(1);

		for (String text : texts) {
			// Each text gets its own inflated wrapper, from which only the text view is kept.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.search_word_interest_actor_comment, null);
			TextView textView = (TextView) layout.findViewById(R.id.search_word_actor_short_comment);
			textView.setText(text);

			textView.setOnClickListener(clickListener);
			
			// detach the text view from its inflated parent before adding it here
			layout.removeAllViews();
			addView(textView);
		}
		
		invalidate();
	}
}
