/*
 * Gives the shared PkRankAdapter the record row layout, inflated for every view type without
 * attaching it to the parent; binding and clicks come from the base class.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.pkrank.PkRankAdapter;
import com.galmeto.meshow.room.R;

public class PkRankRecordAdapter extends PkRankAdapter {
    public PkRankRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_item, parent, false);
    }
}
