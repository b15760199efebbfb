package com.galmeto.kkcommon.filter;

/**
 * 过滤工具工厂
 */
public class FilterFactory {

    /**
     * 创建{@link PacketFilter}实例对象。
     *
     * @return PacketFilter
     */
    public static PacketFilter create() {
        // Each call returns a new filter; instances share no state.
        return new PacketFilter();
    }
}
