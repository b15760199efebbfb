/*
 * Turns a JSON config reply into a ConfigBundle. The bundle holds banners, grade tiers, medal
 * tiers, packages with their gift lists and payment modes, plus a default and a maximum charge
 * amount. parse reads TagCode first and walks the arrays only when it is 0, then hands every list
 * to the bundle at the end. readInt and readString give each field a 0 or empty-string fallback,
 * so a missing key never stops the walk. A malformed array element still aborts the whole parse.
 */
package com.galmeto.payment.response;

import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.j.AccountInfo;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.j.ItemInfo;
import com.galmeto.kkcommon.j.RecordInfo;
import com.galmeto.kkcommon.j.SectionInfo;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfigResponse extends BaseParser {

  /**
   * Built at the end of a parse whose TagCode is 0 or absent; left as it was when TagCode is
   * nonzero or parsing throws, so callers should check the return value first.
   */
  public ConfigBundle configs;

  @Override
  public long parse(String result) {
    // Stays -1 when the reply has no TagCode; the bundle is still built in that case, but from
    // empty lists and zero amounts.
    long lTagCode = -1L;

    ArrayList<AdInfo> banners = new ArrayList<>();
    ArrayList<RecordInfo> popups = new ArrayList<>();
    ArrayList<SectionInfo> menus = new ArrayList<>();
    ArrayList<Config> tickets = new ArrayList<>();
    ArrayList<AccountInfo> tabs = new ArrayList<>();
    int defaultMoney = 0;
    int maxMoney = 0;
    try {
      json = new JSONObject(result);
      if (json.has("TagCode")) {
        String tagCode = json.getString("TagCode");
        if (tagCode != null) {
          // A non-numeric TagCode throws NumberFormatException, which the outer catch turns into
          // -1.
          lTagCode = Long.parseLong(tagCode);
        }
        // Any nonzero code returns at once, skipping every array and leaving configs untouched.
        if (lTagCode != 0) {
          return lTagCode;
        }
        // An absent or non-integer defaultMoney becomes 0 through readInt.
        defaultMoney = readInt("defaultMoney", json);
        // parse activities
        if (json.has("activityConfig")) {
          JSONArray ja1 = json.getJSONArray("activityConfig");
          for (int i = 0; i < ja1.length(); i++) {
            // Unlike the other loops this casts ja1.get(i); a non-object element throws
            // ClassCastException, caught below as a -1 result for the whole reply.
            JSONObject jo1 = (JSONObject) ja1.get(i);

            AdInfo ai = new AdInfo();
            ai.activityId = readInt("activityId", jo1);
            ai.activityUrl = readString("activityURL", jo1);
            ai.isFirstCharge = readInt("isFirstCharge", jo1);
            ai.topUrl = readString("topURL", jo1);
            banners.add(ai);
          }
        }
        // parse grades
        if (json.has("gradeConfigs")) {
          JSONArray jsonArr = json.getJSONArray("gradeConfigs");
          for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            RecordInfo h = new RecordInfo();
            // minGrade is stored in endTime and maxGrade in startTime, so readers of RecordInfo
            // must use that mapping.
            h.endTime = readInt("minGrade", jsonObject);
            h.startTime = readInt("maxGrade", jsonObject);
            h.title = readString("gradeTip", jsonObject);
            if (!TextUtils.isEmpty(h.title)) {
              // Newlines in the tip become spaces, e.g. "Level up\nnow" becomes "Level up now".
              h.title = h.title.replace('\n', ' ');
            }
            h.duration = readInt("rate", jsonObject);
            // Only the last grade gets finished set, e.g. only index 2 with three grades; the
            // medal and package loops mark their last entries the same way through vip and
            // hasMore.
            if (i == jsonArr.length() - 1) {
              h.finished = true;
            }
            popups.add(h);
          }
        }
        // parse medals
        if (json.has("medalConfigs")) {
          JSONArray jsonArr = json.getJSONArray("medalConfigs");
          for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            AccountInfo ai = new AccountInfo();
            // The amount bounds land in userLevel and richLevel, the title in nickname, the level
            // in sex and the icon in avatarUrl.
            ai.userLevel = readInt("minAmount", jsonObject);
            ai.richLevel = readInt("maxAmount", jsonObject);
            ai.nickname = readString("medalTitle", jsonObject);
            ai.sex = readInt("medalLevel", jsonObject);
            ai.avatarUrl = readString("medalIcon", jsonObject);
            if (i == jsonArr.length() - 1) {
              ai.vip = true;
            }
            tabs.add(ai);
          }
        }
        // parse packages
        if (json.has("packageConfigs")) {
          JSONArray jsonArr = json.getJSONArray("packageConfigs");
          for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            SectionInfo sx = new SectionInfo();
            // Package fields are spread over paging names: minAmount goes into pageIndex,
            // maxAmount into count, packageId into pageSize and packageWorth into total.
            sx.pageIndex = readInt("minAmount", jsonObject);
            sx.count = readInt("maxAmount", jsonObject);
            sx.pageSize = readInt("packageId", jsonObject);
            sx.title = readString("packageNotice", jsonObject);
            sx.total = readInt("packageWorth", jsonObject);
            if (i == jsonArr.length() - 1) {
              sx.hasMore = true;
            }
            // A package without packageGiftList keeps whatever items SectionInfo starts with; each
            // gift is appended to sx.items in server order.
            if (jsonObject.has("packageGiftList")) {
              JSONArray jsonArr2 = jsonObject.getJSONArray("packageGiftList");
              for (int j = 0; j < jsonArr2.length(); j++) {
                JSONObject jsonObject2 = jsonArr2.getJSONObject(j);
                ItemInfo ii = new ItemInfo();
                ii.itemId = readInt("giftId", jsonObject2);
                ii.price = readInt("giftCount", jsonObject2);
                ii.iconUrl = readString("giftIcon", jsonObject2);
                ii.name = readString("giftName", jsonObject2);
                ii.desc = readString("giftNotice", jsonObject2);
                ii.count = readInt("giftType", jsonObject2);
                ii.link = readString("giftUnit", jsonObject2);
                sx.items.add(ii);
              }
            }
            menus.add(sx);
          }
        }
        // parse payment modes
        if (json.has("paymentConfigs")) {
          JSONArray jsonArr = json.getJSONArray("paymentConfigs");
          for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            Config px = new Config();
            px.type = readInt("paymentMode", jsonObject);
            px.name = readString("paymentName", jsonObject);
            // paymentRate goes into left and sortIndex into priority; the list itself keeps server
            // order.
            px.left = readInt("paymentRate", jsonObject);
            px.rewardDesc = readString("paymentTip", jsonObject);
            px.priority = readInt("sortIndex", jsonObject);
            px.moneyLimit = readInt("upLimit", jsonObject);
            // the largest channel limit bounds one charge
            maxMoney = Math.max(maxMoney, px.moneyLimit);
            // Each mode is listed; the known ones get their icon.
            switch (px.type) {
              case 2: // AliPay
                px.bottom = R.drawable.kk_pay_alipay;
                break;
              case 22: // WeChat
                px.bottom = R.drawable.kk_pay_wechat_selector;
                break;
              case 43: // YilianPay
                px.bottom = R.drawable.kk_pay_yilian_selector;
                break;
              case 39: // QQPay
                px.bottom = R.drawable.kk_pay_qq_selector;
                break;
              case 8: // UnicomPay
                px.bottom = R.drawable.kk_pay_china_unicom_selector;
                break;

            }
            tickets.add(px);
          }
        }
      }
      // Reached only when TagCode is 0 or absent; any exception above skips this block, so a
      // bundle is published only after every array has parsed.
      configs = new ConfigBundle();
      configs.addBanners(banners);
      configs.addPopups(popups);
      configs.addTabs(tabs);
      configs.addMenus(menus);
      configs.addTickets(tickets);
      configs.setDefaultMoney(defaultMoney);
      configs.setMaxMoney(maxMoney);
    } catch (Exception e) {
      // Covers JSON errors, bad casts and number-format errors alike.
      lTagCode = -1L;
      e.printStackTrace();
    }
    return lTagCode;
  }

  /**
   * Returns 0 when the object is null, the key is absent, or getInt cannot convert the value; the
   * error is only printed.
   */
  protected int readInt(String key, JSONObject jsonObject) {
    int val = 0;
    if (jsonObject != null && jsonObject.has(key)) {
      try {
        val = jsonObject.getInt(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return val;
  }

  /**
   * Returns an empty string on a null object, a missing key or a failed read, so a missing field
   * reads as "".
   */
  protected String readString(String key, JSONObject jsonObject) {
    String val = "";
    if (jsonObject != null && jsonObject.has(key)) {
      try {
        val = jsonObject.getString(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return val;
  }
}
