/*
 * Abstract base for list items. Equality depends only on refId and kind, and ignores every other
 * field, including selected and version (default 1).
 */
package com.galmeto.kkcommon.struct;

public abstract  class BaseItem {
    public boolean selected = false;
    public int version = 1; // 版本号
    public String label; // 标签
    public int count; //数量
    public int rank; //排名
    public int level; // 等级
    public int status; //状态
    public long startTime ;//开始时间

    public long sourceId; // 模块ID
    public String title; //标题
    public String subtitle; //第二行提示
    public String icon; //图标
    public int kind; //大分类
    public long refId; // 实体ID

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseItem) {
            BaseItem item = (BaseItem)obj;
            // instanceof accepts any BaseItem, so items of different subclasses are equal when
            // refId and kind match.
            return (item.refId == refId && item.kind == kind);
        }

        return false;
    }

	public int readFlag;
	public int deleteFlag;
}
