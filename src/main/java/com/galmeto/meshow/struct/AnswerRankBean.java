package com.galmeto.meshow.struct;

public class AnswerRankBean {
    public static class NewUserTasksBean {
    }
}
