/*
 * Maps a ranking response with Gson into an AnswerRankBean, then scales down by 100 its total
 * amount and each new-user task's total amount. It does not stop on a nonzero TagCode, so the bean
 * is built either way.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.AnswerRankBean;

import org.json.JSONObject;

public class AnswerRankParser extends BaseParser {

    private final String tag = "AnswerRankParser";
    public AnswerRankBean answerRank;

    public AnswerRankBean getAnswerRank() {
        return answerRank;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        long code = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String sTagCode = json.getString("TagCode");
                if (sTagCode != null)
                    code = Long.parseLong(sTagCode);
            }
            // The raw string is mapped, not the JSONObject. A failure here, or a null task list in
            // the loop below, ends in the catch and returns -1.
            answerRank = GsonUtil.fromJson(jsonStr, AnswerRankBean.class);

            // Divides by 100 as a float, e.g. 250 becomes 2.5f before the setter stores it.
            answerRank.setTotal_amount(answerRank.getTotal_amount()/100f);

            for (AnswerRankBean.NewUserTasksBean newUserTask:answerRank.getNewUserTasks()){
                newUserTask.setTotal_amount(newUserTask.getTotal_amount()/100f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;
    }
}
