/*
 * A ViewPager that only adds the XML inflation constructor, with no behavior of its own.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SkillViewPage extends ViewPager{

	public SkillViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
