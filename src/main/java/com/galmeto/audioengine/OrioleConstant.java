/*
 * Integer codes for engine channels and music modes. Both groups reuse 0 to 2, so ADJUST equals
 * SOUNDSNAP, and a value alone doesn't tell which group it belongs to.
 */
package com.galmeto.audioengine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OrioleConstant {
	public static final int MUSIC = 0; //music
	public static final int NORMAL = 1; //speech
	public static final int SOUNDSNAP = 2; //pin-tuning

	public static final int ADJUST = 2; //副歌
	public static final int PREVIEW = 0; //预览
	public static final int SPEECH = 1; //说唱

	/**
	 * SOURCE retention means these annotations mark parameters for readers only: they are gone at
	 * runtime and restrict no values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface InputChannel {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface Mode {}

}
