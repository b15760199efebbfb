package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The base of the state objects that are passed along with a progress or state update.
 */
public class ProgressUpdate extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
