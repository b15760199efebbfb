/*
 * Shows each FamilyItem as "id(name)" in one TextView per row. A new row is inflated only when the
 * list gives no view to reuse, and its ViewHolder is kept in the view's tag so reused rows skip
 * the findViewById lookup.
 */
package com.galmeto.meshow.push.apply;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.struct.FamilyItem;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;

public class FamilyApplyAdapter extends BaseListAdapter<FamilyItem> {


    public FamilyApplyAdapter(Context context) {
        super(context);
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_apply_family_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no items the row is returned unchanged, so a reused row keeps its old text.
        if (items != null) {
            String roomName = items.get(position).name;
            int familyId = items.get(position).id;
            holder.nameView.setText(familyId +"("+ roomName + ")");
            DebugLog.debug("ApplyFamilyListAdapter",roomName + "--");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ViewHolder(View convertView) {
            this.nameView = (TextView) convertView.findViewById(R.id.kk_apply_family_list_item_tv);
        }
    }
}
