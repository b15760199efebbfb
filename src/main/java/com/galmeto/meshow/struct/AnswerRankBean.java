package com.galmeto.meshow.struct;

import java.util.List;

/**
 * The quiz prize ranking (Gson): the user's own place and amount, and the ranked winners.
 * Amounts arrive in hundredths; the parser turns them into whole units.
 */
public class AnswerRankBean {

    private int count;
    private int ranking;
    private String nickname;
    private String portrait;
    private float total_amount;
    private List<NewUserTasksBean> newUserTasks;

    public int getCount() {
        return count;
    }

    public int getRanking() {
        return ranking;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }

    public List<NewUserTasksBean> getNewUserTasks() {
        return newUserTasks;
    }

    public static class NewUserTasksBean {

        private int ranking;
        private String nickname;
        private String portrait;
        private float total_amount;

        public int getRanking() {
            return ranking;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public float getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(float total_amount) {
            this.total_amount = total_amount;
        }
    }
}
