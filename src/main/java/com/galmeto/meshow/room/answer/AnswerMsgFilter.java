/*
 * Decodes answer-game socket messages and turns each known response code into one abstract
 * callback for a subclass to implement. Fields are read with JSONObject opt methods, so missing
 * keys become false, 0, "" or the given default instead of failing. Questions and results are
 * packed into RewardGroup and RewardItem objects. Winner lists are packed into UserInfo2 objects.
 * Unknown codes get no callback. A parse exception is printed and swallowed, and the message still
 * counts as handled.
 */
package com.galmeto.meshow.room.answer;

import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.RewardItem;
import com.galmeto.meshow.struct.RewardGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AnswerMsgFilter implements MessageInterceptor {

    /**
     * 解析答题相关消息并分发，始终返回 true
     */
    @Override
    public boolean handleMessage(int response, JSONObject jsondata) {
        // A null payload skips all parsing but still returns true.
        if (jsondata != null) {
            try {
                DebugLog.info("AnswerMsgFilter", "onAccept => " + jsondata.toString());
                // Codes not listed below fall through with no callback.
                switch (response) {
                    // 10030101 设置复活券状态
                    case 10030101:
                        // 可以答题标志
                        boolean canAnswer = jsondata.optBoolean("canAnswer");
                        // 所持有的复活券数量
                        int revivalCouponsCount = jsondata.optInt("revivalCouponsCount");
                        // 所持有的复活卷使用次数
                        int revivalOpportunityCount = jsondata.optInt("revivalOpportunityCount");
                        // Missing keys arrive as false and 0, so a user without these fields
                        // cannot answer.
                        onCanAnswer(canAnswer, revivalCouponsCount, revivalOpportunityCount);
                        break;
                    // 10030102 接收消息内容（昵称，内容）
                    case 10030102:
                        // 发送消息的昵称
                        String fromNickname = jsondata.optString("nickname");
                        // 接收的聊天内容
                        String content = jsondata.optString("content");
                        onMessageReceived(fromNickname, content);
                        break;
                    // 10030201 接收昵称
                    case 10030201:
                        String nickname = jsondata.optString("nickname");
                        onNicknameReceived(nickname);
                        break;
                    // 10030202 接收人数
                    case 10030202:
                        int count = jsondata.optInt("count");
                        onCount(count);
                        break;
                    // 10030203 接收下一题开始信息
                    case 10030203:
                        RewardGroup questionStart = new RewardGroup();
                        // RewardGroup fields are reused for a question: offset holds the time,
                        // groupStatus the round, limit the total, groupId the topic id and
                        // groupName its text.
                        questionStart.offset = jsondata.optInt("time");
                        // 第几轮
                        questionStart.groupStatus = jsondata.optInt("round");
                        questionStart.limit = jsondata.optInt("total");
                        // 题目ID
                        questionStart.groupId = jsondata.optInt("topicId");
                        // 题目
                        questionStart.groupName = jsondata.optString("topicContent");
                        if (jsondata.has("options")) {
                            questionStart.rewards = new ArrayList<>();
                            // If options is present but not an array, this is null and the loop
                            // throws. The catch below then ends handling, and onTopicStart is not
                            // called.
                            JSONArray rewardObjects = jsondata.optJSONArray("options");
                            // Options keep their server order. Each becomes a RewardItem with
                            // rewardId from optionId and rewardName from optionContent.
                            for (int i1 = 0; i1 < rewardObjects.length(); i1++) {
                                JSONObject rewardObject = rewardObjects.getJSONObject(i1);
                                RewardItem reward = new RewardItem();
                                reward.rewardId = rewardObject.optInt("optionId");
                                reward.rewardName = rewardObject.optString("optionContent");
                                questionStart.rewards.add(reward);
                            }
                        }
                        onTopicStart(questionStart);
                        break;
                    // 10030204 接收题目答案
                    case 10030204:
                        RewardGroup answerResult = new RewardGroup();
                        answerResult.offset = jsondata.optInt("time");
                        answerResult.groupStatus = jsondata.optInt("round");
                        answerResult.limit = jsondata.optInt("total");
                        // 题目ID
                        answerResult.groupId = jsondata.optInt("topicId");
                        // 题目
                        answerResult.groupName = jsondata.optString("topicContent");
                        if (jsondata.has("options")) {
                            answerResult.rewards = new ArrayList<>();
                            // 选项数据
                            JSONArray rewardObjects = jsondata.optJSONArray("options");
                            for (int i1 = 0; i1 < rewardObjects.length(); i1++) {
                                JSONObject rewardObject = rewardObjects.getJSONObject(i1);
                                RewardItem reward = new RewardItem();
                                reward.rewardId = rewardObject.optInt("optionId");
                                reward.rewardName = rewardObject.optString("optionContent");
                                // 多少人选择
                                reward.rewardCount = rewardObject.optInt("selectCount");
                                answerResult.rewards.add(reward);
                            }
                        }
                        // 是否复活
                        boolean isRevive = jsondata.optInt("isRevive") != 0;
                        // 选择了哪个id
                        int selecId = jsondata.optInt("selectOptionId", -1);
                        // 哪个id正确
                        int correctId = jsondata.optInt("correctId");
                        // A missing selectOptionId gives -1 and a missing correctId gives 0, so
                        // two missing fields never compare equal.
                        onTopicResult(answerResult, isRevive, selecId, correctId);
                        break;
                    // 10030205 接收获奖名单（获奖名单，奖励人数）
                    case 10030205:
                        // 获奖名单
                        boolean hasResult = jsondata.has("result");
                        // These defaults stand when result is missing or not an object.
                        // onRoundResult can therefore get hasResult true with 0 winners and a null
                        // list.
                        int winnerCount = 0;
                        int totalAmount = 0;
                        List<UserInfo2> winnerList = null;
                        if (hasResult) {
                            JSONObject result = jsondata.optJSONObject("result");
                            // bonus is divided by 100 with integer division, so 12345 becomes 123.
                            if (result != null) {
                                // 获奖人数
                                winnerCount = result.optInt("winnerCount");
                                // 奖金
                                totalAmount = result.optInt("bonus") / 100;
                                JSONArray winnersArray = result.optJSONArray("winners");
                                if (winnersArray != null) {
                                    winnerList = new ArrayList<>();
                                    for (int i1 = 0; i1 < winnersArray.length(); i1++) {
                                        // A non-object entry yields null here, and the next line
                                        // throws, dropping the whole message.
                                        JSONObject winnerData = winnersArray.optJSONObject(i1);
                                        UserInfo2 winner = new UserInfo2();
                                        // nickname is stored through setCountry and portrait
                                        // through setDisplayName, so consumers of winnerList must
                                        // read them from those fields.
                                        winner.setCountry(winnerData.optString("nickname"));
                                        winner.setDisplayName(winnerData.optString("portrait"));
                                        winner.setGender(winnerData.optInt("gender"));
                                        winnerList.add(winner);
                                    }
                                }
                            }
                        }
                        onRoundResult(hasResult, winnerCount, totalAmount, winnerList);
                        break;
                    // 10030206 接收人数（count，oCount）
                    case 10030206:
                        // oCount and count are passed to onCountPair as (count, oCount).
                        int olderCount = jsondata.optInt("oCount");
                        int normalCount = jsondata.optInt("count");
                        onCountPair(normalCount, olderCount);
                        break;
                    // 10030207 接收结算信息（总获奖人数，本轮获奖人数，奖金）
                    case 10030207:
                        // 获奖总人数
                        int totalCount = jsondata.optInt("totalCount");
                        // 本轮获奖人数
                        int amount = jsondata.optInt("winnerCount");
                        // Same scaling as the winner list: bonus 250 gives gem 2.
                        int gem = jsondata.optInt("bonus") / 100;
                        onSettlement(totalCount, amount, gem);
                        break;
                    // 10030301 报错信息
                    case 10030301:
                        int errCode = jsondata.optInt("errCode");
                        onError(errCode);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Each callback runs at most once per handleMessage call, and only after its fields were
     * parsed without an exception.
     */
    public abstract void onTopicStart(RewardGroup rewardGroup);

    public abstract void onTopicResult(RewardGroup questionResult, boolean isRevive, int selected, int correctId);

    public abstract void onCanAnswer(boolean canAnswer, int revivalCoupons, int revivalCount);

    public abstract void onRoundResult(boolean hasResult, int winnerCount, int totalAmount, List<UserInfo2> winnerList);

    public abstract void onCount(int peopleCount);

    public abstract void onNicknameReceived(String nickname);

    public abstract void onMessageReceived(String nickname, String content);

    public abstract void onCountPair(int better, int all);

    public abstract void onSettlement(int totalCount, int amount, int gem);

    public abstract void onError(int errCode);

}
