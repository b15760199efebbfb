package com.galmeto.meshow.room.pkrank;

import com.galmeto.meshow.goldtask.GoldTaskBase;

/**
 * PK排位赛模型
 */
public class PkRankRuleModel extends GoldTaskBase {
}
