/*
 * Abstract serializable base for task list items; it holds position and total, and each subclass
 * decides whether it is playable or locked.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public abstract class BaseTask implements Serializable {
    private static final long serialVersionUID = 6208508701182618145L;

    public int position;

    public abstract boolean isPlayable();

    public abstract boolean isLocked();

    public int total;
}
