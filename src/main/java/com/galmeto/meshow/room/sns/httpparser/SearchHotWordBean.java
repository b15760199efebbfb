/*
 * Carries a single hot search word; @Keep retains it through code shrinking.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.support.annotation.Keep;

@Keep
public class SearchHotWordBean {
	public String hotWord;
}
