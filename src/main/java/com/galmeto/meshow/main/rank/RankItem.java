/*
 * Pairs one list entry with the view type an adapter picks its row layout by.
 */
package com.galmeto.meshow.main.rank;

/**
 * 排行榜列表项
 */
public class RankItem<T> {
    public RankItem(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    public int viewType;

    public T data;
}
