/*
 * Plain holder for a task's id, name and progress toward a maximum, filled through setters and
 * read through getters.
 */
package com.galmeto.meshow.struct;

public class TaskInfo {
    private int taskId; //任务Id
    private String taskName; //任务名称
    private int progress; //当前进度
    private int maxProgress; //任务总数

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Stored as given; nothing keeps progress between 0 and maxProgress, so a caller computing a
     * ratio must guard against a maxProgress of 0.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
