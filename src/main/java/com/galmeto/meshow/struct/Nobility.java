/*
 * One nobility tier for a user, with its id, name, level, ownership state, remaining seconds,
 * points, icon and list of powers.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Nobility {
        public int nobilityId;//贵族id
        public String nobilityName;
        public int nobilityLevel;
        public int nobilityState;//用户贵族状态 0未购买1已购买但未佩戴2正在佩戴
        public int leftTime;//用户到期时间剩余时间(单位秒)
        public int userNobilityPoint;//用户贵族点数（保留值）
        public NobilityIcon nobilityIcon;//贵族图片（保留字段）
        public List<NobilityAuthority> powers;//贵族权利列表

}
