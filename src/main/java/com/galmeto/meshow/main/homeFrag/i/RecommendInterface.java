/*
 * Recommend view marker, plus a presenter base that reuses the channel presenter's list and
 * section loading contract.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;

public class RecommendInterface {

    public interface RecommendView extends BaseView {
    }

    public static abstract class IModel<V extends MvpView> extends ChannelInterface.IModel<V> {
    }
}
