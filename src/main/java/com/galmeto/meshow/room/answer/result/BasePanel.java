/*
 * Base for answer-game panels: it keeps the context and calls the subclass's bindViews with the
 * root view during construction.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.view.View;

/**
 * 分发现金抽象类
 */
public abstract class BasePanel
{
	protected Context context;
	private View rootView;

	public BasePanel(Context context, View rootView)
	{
		this.rootView = rootView;
		this.context = context;
		// Runs inside the super constructor, before subclass field initializers, so a subclass
		// view field given an initial value would overwrite what bindViews set.
		bindViews(rootView);
	}

	public abstract void bindViews(View rootView);


}
