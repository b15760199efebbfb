/*
 * Builds one FamilyDetail from a family-info JSON response, with its leader, deputies and sorted
 * medal prices. parse checks TagCode first and, only on 0, creates a new family and fills it field
 * by field from top-level keys and the nested familyLeader, familyDeputy, familyHonor and
 * medalInfo sections, prefixing pathPrefix onto image paths. The private key constants name every
 * JSON key read except TagCode, pathPrefix and screenType. Any exception, including a missing
 * required key, makes parse return -1 while family keeps whatever was filled before the failure.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.FamilyDetail;
import com.galmeto.meshow.struct.FamilyMemberInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyInfoParser extends BaseParser {
    /**
     * Null until the first TagCode-0 response; each such parse replaces it with a new object.
     */
    public FamilyDetail family;

    /**
     * JSON key names; parse decides which setter each value feeds, for example familyRoomId goes
     * to setLevel and roomSource to setRank.
     */
    private final String familyIdKey = "familyId";
    private final String familyNameKey = "familyName";
    private final String familyRoomIdKey = "familyRoomId";
    private final String roomSourceKey = "roomSource";
    private final String familyPosterKey = "familyPoster";
    private final String path222Key = "path_222";
    private final String path270Key = "path_270";
    private final String familyMedalKey = "familyMedal";
    private final String actorCountKey = "actorCount";
    private final String memberCountKey = "memberCount";
    private final String familyNoticeKey = "familyNotice";
    private final String createTimeKey = "createTime";
    private final String familyLeaderKey = "familyLeader";
    private final String familyDeputyKey = "familyDeputy";
    private final String familyHonorKey = "familyHonor";
    private final String userIdKey = "userId";
    private final String portraitPath128Key = "portrait_path_128";
    private final String nicknameKey = "nickname";
    private final String actorTagKey = "actorTag";
    private final String memberGradeKey = "memberGrade";
    private final String richLevelKey = "richLevel";
    private final String actorLevelKey = "actorLevel";
    private final String consumeTotalRankKey = "consumeTotalRank";
    private final String medalCountRankKey = "medalCountRank";
    private final String memberCountRankKey = "memberCountRank";
    private final String totalLiveRankKey = "totalLiveRank";
    private final String crownCountRankKey = "crownCountRank";
    private final String diamondCountRankKey = "diamondCountRank";
    private final String medalInfoKey = "medalInfo";
    private final String medalIdKey = "medalId";
    private final String medalTitleKey = "medalTitle";
    private final String medalPriceKey = "medalPrice";
    private final String periodKey = "period";
    private final String priceKey = "price";

    public FamilyInfoParser() {
    }

    @Override
    public long parse(String jsonStr) {

        // Stays -1 when TagCode is absent.
        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String retTag = json.getString("TagCode");
                // A TagCode that is not a number makes Long.parseLong throw, caught below as -1.
                lTagCode = (retTag != null) ? Long.parseLong(retTag) : -1;

                if (lTagCode == 0) {

                    // Prepended to the poster and avatar paths below; familyMedal and the other
                    // strings are stored without it. A missing pathPrefix leaves those paths
                    // unprefixed.
                    String pathPrefix = json.has("pathPrefix") ? json.getString("pathPrefix") : "";

                    family = new FamilyDetail();
                    // familyId is required: getInt throws when it is absent or non-numeric, and
                    // parse returns -1 with family holding only a fresh object.
                    family.setFamilyId(json.getInt(familyIdKey));
                    family.setFamilyName(json.optString(familyNameKey, ""));
                    if (json.has(familyPosterKey)) {
                        // familyPoster is a string holding its own JSON object, so it is parsed a
                        // second time; with pathPrefix "p/" and path_222 "a.jpg" the announcement
                        // becomes "p/a.jpg".
                        JSONObject poster2Obj = new JSONObject(json.getString(familyPosterKey));
                        if (poster2Obj.has(path222Key)) {
                            family.setAnnouncement(pathPrefix + poster2Obj.getString(path222Key));
                        }
                        if (poster2Obj.has(path270Key)) {
                            family.setLogoUrl(pathPrefix + poster2Obj.getString(path270Key));
                        }
                    }

                    if (json.has(familyMedalKey)) {
                        family.setCoverUrl(json.getString(familyMedalKey));
                    }

                    // actorCount is stored as the member count and memberCount as the maximum
                    // members.
                    if (json.has(actorCountKey)) {
                        family.setMemberCount(json.getInt(actorCountKey));
                    }

                    if (json.has(memberCountKey)) {
                        family.setMaxMembers(json.getInt(memberCountKey));
                    }

                    if (json.has(familyNoticeKey)) {
                        family.setIntro(json.getString(familyNoticeKey));
                    }

                    if (json.has(familyRoomIdKey)) {
                        family.setLevel(json.getInt(familyRoomIdKey));
                    }

                    if (json.has(roomSourceKey)) {
                        family.setRank(json.getInt(roomSourceKey));
                    }

                    // screenType is optional with a default of 1, stored through setScore.
                    family.setScore(json.optInt("screenType", 1));
                    if (json.has(createTimeKey)) {
                        // getString coerces a numeric createTime to its text, so 1500 is stored as
                        // "1500".
                        family.setBulletin(json.getString(createTimeKey));
                    }

                    // familyLeader is required, as is its userId; either missing throws and parse
                    // returns -1. Only the leader's avatar gets pathPrefix, and its other fields
                    // are optional.
                    JSONObject familyLeader = json.getJSONObject(familyLeaderKey);
                    FamilyMemberInfo leader = new FamilyMemberInfo();
                    leader.setUserId(familyLeader.getLong(userIdKey));
                    if (familyLeader.has(portraitPath128Key)) {
                        leader.setAvatarUrl(pathPrefix + familyLeader.getString(portraitPath128Key));
                    }
                    if (familyLeader.has(nicknameKey)) {
                        leader.setNickname(familyLeader.getString(nicknameKey));
                    }

                    if (familyLeader.has(richLevelKey)) {
                        leader.setRichLevel(familyLeader.getInt(richLevelKey));
                    }
                    if (familyLeader.has(actorLevelKey)) {
                        // actorLevel is assigned to the field directly while the other member
                        // values go through setters.
                        leader.actorLevel = familyLeader.getInt(actorLevelKey);
                    }

                    if (familyLeader.has(actorTagKey)) {
                        leader.setActorTag(familyLeader.getInt(actorTagKey));
                    }

                    if (familyLeader.has(memberGradeKey)) {
                        leader.setMemberGrade(familyLeader.getInt(memberGradeKey));
                    }
                    // The owner is set before deputies are read, so a later failure still leaves
                    // the leader on family.
                    family.setOwner(leader);

                    if (json.has(familyDeputyKey)) {
                        JSONArray deputyArray = json.getJSONArray(familyDeputyKey);
                        // An empty deputy array leaves members untouched rather than setting an
                        // empty list.
                        if (deputyArray.length() > 0) {
                            JSONObject familyDeputy;
                            ArrayList<FamilyMemberInfo> list = new ArrayList<>();
                            for (int i = 0; i < deputyArray.length(); i++) {
                                familyDeputy = deputyArray.getJSONObject(i);
                                if (null != familyDeputy) {
                                    FamilyMemberInfo deputy = new FamilyMemberInfo();
                                    // Each deputy needs userId; one without it throws and aborts
                                    // the whole parse.
                                    deputy.setUserId(familyDeputy.getLong(userIdKey));

                                    if (familyDeputy.has(portraitPath128Key)) {
                                        deputy.setAvatarUrl(pathPrefix + familyDeputy.getString(portraitPath128Key));
                                    }
                                    if (familyDeputy.has(nicknameKey)) {
                                        deputy.setNickname(familyDeputy.getString(nicknameKey));
                                    }
                                    if (familyDeputy.has(richLevelKey)) {
                                        deputy.setRichLevel(familyDeputy.getInt(richLevelKey));
                                    }
                                    if (familyDeputy.has(actorLevelKey)) {
                                        deputy.actorLevel = familyDeputy.getInt(actorLevelKey);
                                    }
                                    if (familyDeputy.has(actorTagKey)) {
                                        deputy.setActorTag(familyDeputy.getInt(actorTagKey));
                                    }
                                    if (familyDeputy.has(memberGradeKey)) {
                                        deputy.setMemberGrade(familyDeputy.getInt(memberGradeKey));
                                    }

                                    list.add(deputy);
                                }
                            }
                            family.setMembers(list);
                        }
                    }

                    // familyHonor ranks map as: consumeTotalRank to daily income, medalCountRank
                    // to weekly, memberCountRank to monthly, totalLiveRank to online count,
                    // crownCountRank to view count, diamondCountRank to live count.
                    if (json.has(familyHonorKey)) {
                        JSONObject familyHonor = json.getJSONObject(familyHonorKey);
                        if (familyHonor.has(consumeTotalRankKey)) {
                            family.setDailyIncome(familyHonor.getInt(consumeTotalRankKey));
                        }
                        if (familyHonor.has(medalCountRankKey)) {
                            family.setWeeklyIncome(familyHonor.getInt(medalCountRankKey));
                        }
                        if (familyHonor.has(memberCountRankKey)) {
                            family.setMonthlyIncome(familyHonor.getInt(memberCountRankKey));
                        }
                        if (familyHonor.has(totalLiveRankKey)) {
                            family.setOnlineCount(familyHonor.getInt(totalLiveRankKey));
                        }
                        if (familyHonor.has(crownCountRankKey)) {
                            family.setViewCount(familyHonor.getInt(crownCountRankKey));
                        }
                        if (familyHonor.has(diamondCountRankKey)) {
                            family.setLiveCount(familyHonor.getInt(diamondCountRankKey));
                        }
                    }

                    // From medalInfo, medalId goes into setCreateTime as a long and medalTitle
                    // into setCreator; medalPrice is an array of period and price objects.
                    if (json.has(medalInfoKey)) {
                        JSONObject medalInfo = json.getJSONObject(medalInfoKey);
                        if (medalInfo.has(medalIdKey)) {
                            family.setCreateTime(medalInfo.getLong(medalIdKey));
                        }

                        if (medalInfo.has(medalTitleKey)) {
                            family.setCreator(medalInfo.getString(medalTitleKey));
                        }

                        if (medalInfo.has(medalPriceKey)) {
                            JSONArray medalPriceArray = medalInfo.getJSONArray(medalPriceKey);
                            if (medalPriceArray.length() > 0) {
                                ArrayList<MedalPrice> list = new ArrayList<>();
                                for (int j = 0; j < medalPriceArray.length(); j++) {
                                    JSONObject medalPriceObj = medalPriceArray.getJSONObject(j);
                                    if (null != medalPriceObj) {
                                        // A period or price missing from an entry stays at
                                        // MedalPrice's field default of 0.
                                        MedalPrice price = new MedalPrice();
                                        if (medalPriceObj.has(periodKey)) {
                                            price.period = medalPriceObj.getInt(periodKey);
                                        }
                                        if (medalPriceObj.has(priceKey)) {
                                            price.price = medalPriceObj.getLong(priceKey);
                                        }

                                        list.add(price);
                                    }
                                }
                                // Sorts ascending by period through MedalPrice.compareTo; periods
                                // 30, 7, 90 end up as 7, 30, 90, and equal periods keep input
                                // order because Collections.sort is stable.
                                Collections.sort(list);
                                // Only a non-empty medalPrice array reaches here, so parse never
                                // sets banners to an empty list.
                                family.setBanners(list);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing required key or a wrong value type, yields -1 even
            // when TagCode was 0.
            lTagCode = -1;
        }

        return lTagCode;
    }
}
