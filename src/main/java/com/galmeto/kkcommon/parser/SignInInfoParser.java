/*
 * Parses the sign-in page response and packs most of it into one ListState by reusing its generic
 * fields. The new-user tasks go to categories, daily check-in rewards to counts, first-recharge
 * rewards to members, signed days to ids and the seven-day rewards to labels. page, pageSize,
 * total, offset, limit and selectedIndex carry single numbers. The collections are added to rather
 * than replaced, so a second parse without reset keeps earlier entries. A positive vip value is
 * also written into the shared CommonSettings instance.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.ChannelItem;
import com.galmeto.kkcommon.struct.KeyValuePair;
import com.galmeto.kkcommon.struct.ListState;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInInfoParser extends BaseParser {
	private final String tag = SignInInfoParser.class.getSimpleName();
	public long money;
	public ListState signInInfo = new ListState();
	public List<ChannelItem> taskList = new ArrayList<>();
	public SparseIntArray checkinRewards = new SparseIntArray();
	public List<KeyValuePair> firstRechargeRewards = new ArrayList<>();
	/**
	 * Counts tasks whose status is 0. parse only increments it, so only reset brings it back to 0.
	 */
	public int finishedTaskCount = 0;
	public SparseArray<String> weeklyCheckinRewards = new SparseArray<>();
	public ArrayList<Integer> signInDays = new ArrayList<>();

	@Override
	public long parse(String jsonStr) {
		long res = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null)
					res = Long.parseLong(tagCode);
				if (res == 0) {
					money = getLong2("getMoney");
					int vip = getInt2("getVip");
					if (vip > 0)
						CommonSettings.getInstance().setProfileInt(vip);

/* 新手任务 */
					String taskJaString = getString3("newUserTaskList");
					// Skips the task section when the string is empty or is the literal text null
					// in any case.
					if (!TextUtils.isEmpty(taskJaString) && !"".equals(taskJaString) && !"null".equalsIgnoreCase(taskJaString)) {
						try {
							JSONArray taskList_jka = new JSONArray(taskJaString);
							int c = taskList_jka.length();
							for (int i = 0; i < c; ++i) {
								// A non-object element makes this cast throw. Tasks already read
								// stay in taskList, the rest are skipped, and the sections below
								// are still parsed.
								JSONObject jb = (JSONObject) taskList_jka.get(i);
								ChannelItem channelItem = new ChannelItem();
								if (jb.has("versionCode"))
									channelItem.count = jb.getInt("versionCode");
								if (jb.has("taskId"))
									channelItem.id = jb.getInt("taskId");
								if (jb.has("taskdesc"))
									channelItem.name = jb.getString("taskdesc");
								if (jb.has("getMoney"))
									channelItem.type = jb.getInt("getMoney");
								if (jb.has("taskReward"))
									channelItem.desc = jb.getString("taskReward");
								if (jb.has("status")) {
									channelItem.status = jb.getInt("status");
									if (jb.getInt("status") == 0)//0：完成状态
										++finishedTaskCount;
								}
								taskList.add(channelItem);
							}
						} catch (Exception e) {
							DebugLog.error(tag, "get TaskList failed");
							ThrowableExtension.printStackTrace(e);
						}
					} else {
						DebugLog.error(tag, "TaskList null");
					}

					// If taskList were null, the loop above would throw; this branch only logs
					// that case.
					if (taskList != null) {
						// setCategories runs even when no task was parsed, so it can receive an
						// empty list.
						signInInfo.setCategories(taskList);
						DebugLog.verbose(tag, "get TaskList size=>" + taskList.size());
					} else {
						DebugLog.error(tag, "something is wrong and TaskList null");
					}
/*新手任务*/

					//签到按钮位置
					int checkedDays = getInt2("checkedDays");
					// The index follows checkedDays only when the value is positive and login is
					// not required. For example, checkedDays 3 with no login needed gives
					// selectedIndex 3, and any other case gives 0.
					if (checkedDays > 0 && !CommonSettings.getInstance().isLoginRequired())
						signInInfo.selectedIndex = checkedDays;
					else
						signInInfo.selectedIndex = 0;

/*奖励信息*/
					String rewardJstr = getString3("checkinReward");
					if (!TextUtils.isEmpty(rewardJstr)) {
						try {
							JSONArray rewardJA = new JSONArray(rewardJstr);
							int c = rewardJA.length();
							for (int i = 0; i < c; ++i) {
								// Each element may hold the day keys 1 to 3, and other keys are
								// ignored. A later element with the same day overwrites the
								// earlier reward.
								JSONObject jb = (JSONObject) rewardJA.get(i);
								if (jb.has("1"))//第一天
									checkinRewards.put(1, jb.getInt("1"));
								if (jb.has("2"))//第二天
									checkinRewards.put(2, jb.getInt("2"));
								if (jb.has("3"))//第三天
									checkinRewards.put(3, jb.getInt("3"));
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						// counts is set only when at least one day reward was read. Otherwise the
						// counts already in signInInfo are left as they were.
						if (checkinRewards.size() > 0)
							signInInfo.setCounts(checkinRewards);

					}
/* 签到奖励 */
/**
 * 首次充值奖励
 */
					String frje_String = getString3("firstRechargeReward");
					if (!TextUtils.isEmpty(frje_String) && !"".equals(frje_String) && !"null".equalsIgnoreCase(frje_String)) {
						try {
							JSONArray taskList_jka = new JSONArray(frje_String);
							for (int i = 0; i < taskList_jka.length(); ++i) {
								KeyValuePair pair = new KeyValuePair();
								JSONObject jb = (JSONObject) taskList_jka.get(i);
								if (jb.has("icon")) //图片标识
									pair.key = jb.getString("icon");
								if (jb.has("desc")) //描述
									pair.value = jb.getString("desc");
								// A pair is kept when either icon or desc is non-empty, so an
								// element with neither is dropped.
								if (!TextUtils.isEmpty(pair.value) || !TextUtils.isEmpty(pair.key))
									firstRechargeRewards.add(pair);
							}
							// setMembers runs only when the whole array was read without an
							// exception.
							if (firstRechargeRewards.size() > 0) {
								signInInfo.setMembers(firstRechargeRewards);
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					// The ListState paging fields hold unrelated counts here: page gets the
					// sunshine count, pageSize the replenish days and total the replenish money.
					int sunShineCount = getInt2("sunShineCount");
					signInInfo.page = sunShineCount;

					int replenishDays = getInt2("replenishDays");
					signInInfo.pageSize = replenishDays;

					int replenishMoney = getInt2("replenishMoney");
					signInInfo.total = replenishMoney;

					String signInDays_Str = getString3("signInDays");
					if (!TextUtils.isEmpty(signInDays_Str)) {
						try {
							JSONArray signInJaa = new JSONArray(signInDays_Str);
							for (int i = 0; i < signInJaa.length(); ++i) {
								// A non-numeric element makes getInt throw, which ends the loop
								// with the days read so far. Those days are still passed to setIds
								// below.
								Integer action_id = signInJaa.getInt(i); //第几天
								if (action_id != null)
									signInDays.add(action_id);
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						if (signInDays.size() > 0) {
							signInInfo.setIds(signInDays);
						}
					}

/**
 * 七日签到
 */
                    String weeklyCheckinRewardStr = getString3("weeklyCheckinReward");
                    if (!TextUtils.isEmpty(weeklyCheckinRewardStr)) {
                        try {
                                JSONArray weeklyCheckinJa = new JSONArray(weeklyCheckinRewardStr);
                            int c = weeklyCheckinJa.length();
                            for (int i = 0; i < c; ++i) {
                                // Day keys 1 to 7 are read as strings, and values from a later
                                // element override earlier ones for the same day.
                                JSONObject jb = (JSONObject) weeklyCheckinJa.get(i);
                                    if (jb.has("1"))
                                        weeklyCheckinRewards.put(1, jb.getString("1"));
                                    if (jb.has("2"))
                                        weeklyCheckinRewards.put(2, jb.getString("2"));
                                    if (jb.has("3"))
                                        weeklyCheckinRewards.put(3, jb.getString("3"));
                                    if (jb.has("4"))
                                        weeklyCheckinRewards.put(4, jb.getString("4"));
                                    if (jb.has("5"))
                                        weeklyCheckinRewards.put(5, jb.getString("5"));
                                    if (jb.has("6"))
                                        weeklyCheckinRewards.put(6, jb.getString("6"));
                                    if (jb.has("7"))
                                        weeklyCheckinRewards.put(7, jb.getString("7"));
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                            if (weeklyCheckinRewards.size() > 0) {
                            signInInfo.setLabels(weeklyCheckinRewards);
                        }
                    }
					int weeklyCheckedDays = getInt2("weeklyCheckedDays");
					// offset and limit carry the weekly checked-day count and the current day
					// index.
					signInInfo.offset = weeklyCheckedDays;

					int indexDay = getInt2("indexDay");
					signInInfo.limit = indexDay;
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Errors outside the per-section try blocks reset the result to -1, but the sections
			// already filled stay filled.
			res = -1;
		}
		return res;
	}

	/**
	 * Replaces taskList and signInInfo with new empty objects, so the next parse starts fresh.
	 */
	public void reset() {
		// The first-recharge and check-in reward collections are emptied in place. taskList is
		// emptied and then replaced by a new list.
		if (firstRechargeRewards != null)
			firstRechargeRewards.clear();
		if (taskList != null)
			taskList.clear();
		taskList = new ArrayList<>();
		if (checkinRewards != null)
			checkinRewards.clear();
		json = null;
		signInInfo = new ListState();
		// Reset here because parse only ever increments it.
		finishedTaskCount = 0;
	}

}
