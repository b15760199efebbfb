/*
 * Holds a lazily built, static list of named debug commands and runs one by name. getInstance
 * builds the list on its first call and reuses it afterwards. Each item's Runnable toggles or sets
 * a global setting (beta, sandbox, log display, push resolution, test city) and then shows a
 * message with the new value. runItem looks up an item by case-insensitive name, runs it and
 * reports whether a match was found.
 */
package com.galmeto.meshow.main.debug;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.manager.PushResolution;

import java.util.ArrayList;
import java.util.List;

public class DebugMenu {


  /**
   * The first call builds and stores the menu; later calls return that same instance.
   */
  public static DebugMenu getInstance() {
    if (null == instance) {
      buildItems();
    }

    return instance;
  }

  private  static void buildItems() {
    // The instance is stored before items are added, so the addItem chain fills the stored object.
    instance = new DebugMenu();
    instance
        .addItem(new DebugItem("kk-beta", new Runnable() {
          @Override
          public void run() {
            // The beta and sandbox items flip the in-memory flag and also pass the new value to
            // CommonSettings.
            GlobalConfig.isAlternate = !GlobalConfig.isAlternate;
            CommonSettings.getInstance().setBetaStatus(GlobalConfig.isAlternate);
            CommonUtil.showMessage(KKCommonApplication.getInstance(), "Beta Mode = " + GlobalConfig.isAlternate);
          }
        }))
    .addItem(new DebugItem("kk-sandbox",
        new Runnable() {
          @Override
          public void run() {
            GlobalConfig.isTest = !GlobalConfig.isTest;
            CommonSettings.getInstance().setSandboxStatus(GlobalConfig.isTest);
            CommonUtil.showMessage(KKCommonApplication.getInstance(), "SandBox Mode = " + GlobalConfig.isTest);
          }
        })
    ).addItem(new DebugItem("kk-showlog",
        new Runnable() {
          @Override
          public void run() {
            // Unlike the two items above, this flag is not passed to CommonSettings.
            GlobalConfig.isCompat = !GlobalConfig.isCompat;
            CommonUtil.showMessage(KKCommonApplication.getInstance(), "Show log = " + GlobalConfig.isCompat);
          }
        })
    ).addItem(new DebugItem("kk-360p", new Runnable() {
      @Override
      public void run() {
        // The resolution items set a fixed value rather than toggling, so running one twice has
        // the same effect as running it once.
        PushSettings.defaultResolution = PushResolution.P360.getCode();
        CommonUtil.showMessage(KKCommonApplication.getInstance(), "360p");
      }
    })).addItem(new DebugItem("kk-480p", new Runnable() {
      @Override
      public void run() {
        PushSettings.defaultResolution = PushResolution.P480.getCode();
        CommonUtil.showMessage(KKCommonApplication.getInstance(), "480p");
      }
    })).addItem(new DebugItem("kk-540p", new Runnable() {
      @Override
      public void run() {
        PushSettings.defaultResolution = PushResolution.P540.getCode();
        CommonUtil.showMessage(KKCommonApplication.getInstance(), "540p");
      }
    })).addItem(new DebugItem("kk-city", new Runnable() {
      @Override
      public void run() {
        // Switches between no city and city 432, only in the test environment
        if (EnvConfig.isTest) {
          // Any positive city id counts as set, so a city such as 100 is reset to 0 first, and 432
          // appears only on the next run.
          if (KKCommonApplication.getInstance().location.getCityId() > 0 ) {
            KKCommonApplication.getInstance().location.setCityId(0);
            CommonUtil.showMessage(KKCommonApplication.getInstance(), "0");
          } else {
            KKCommonApplication.getInstance().location.setCityId(432);
            CommonUtil.showMessage(KKCommonApplication.getInstance(), "432");
          }
        }
      }
    }));
  }

  /**
   * Built by buildItems and returned by getInstance.
   */
  static DebugMenu instance;
  List<DebugItem> items = new ArrayList<DebugItem>();

  private DebugMenu addItem(DebugItem item) {
    items.add(item);
    return this;
  }

  /**
   * Names compare ignoring case, so "KK-BETA" runs the kk-beta item. Only the first match runs, a
   * null name matches nothing, and false means no action ran.
   */
  public boolean runItem(String name) {
    boolean result = false;
    for (int i = 0; i < items.size(); i ++) {
      DebugItem item = items.get(i);
      if (item.name.equalsIgnoreCase(name)) {
        item.action.run();
        result = true;
        break;
      }
    }
    return result;
  }
}
