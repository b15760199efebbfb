package com.galmeto.meshow.struct;

/**
 * Level range from startValue to endValue, with progress toward a total.
 */
public class LevelProgress {
    private int startValue;
    private int endValue;
    private int progress;
    private int total;

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    /**
     * Progress can be set but there is no getter for it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
