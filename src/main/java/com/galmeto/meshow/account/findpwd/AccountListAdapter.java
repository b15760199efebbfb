/*
 * Feeds a list view with one row per IdentifyPhoneByType.AccountList item, each row showing a
 * masked user id, three spaces, then the nickname. Rows are recycled through an AccountViewHolder
 * kept in the view tag. The divider is hidden on the last row so the list ends without a trailing
 * line.
 */
package com.galmeto.meshow.account.findpwd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.struct.IdentifyPhoneByType;

public class AccountListAdapter extends BaseListAdapter<IdentifyPhoneByType.AccountList> {
    
    public AccountListAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        // A holder is inflated and attached only for a fresh row; a recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_item_find_pwd_account_list, parent, false);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        
        // items is inherited from BaseListAdapter; when it is null the row is returned with
        // whatever text it held before.
        if (items != null) {
            IdentifyPhoneByType.AccountList info = items.get(position);
            String str = maskUserId(String.valueOf(info.userId));
            String name = info.nickname;
            holder.accountText.setText(str + "   " + name);
            // Visibility is set in both branches because a recycled row may come from the last
            // position with its divider already gone.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        
        return convertView;
    }
    
    // Keeps the first two and the last character, masks the rest with '*'
    private String maskUserId(String orginId) {
        String maskSymbol = "";
        // Ids shorter than three characters return null instead of a masked string.
        if(orginId.length()<3){
            return null;
        }else{
            // One star is added per character between the first two and the last: for 1234567
            // (length 7) the loop runs 4 times, giving 12****7, and a three-character id gets no
            // stars.
            for(int i=0;i<orginId.length()-3;i++){
                maskSymbol+="*";
            }
            return orginId.substring(0,2)+maskSymbol+orginId.substring(orginId.length()-1);
        }
    }
    
    /**
     * Caches the two child views, looked up once per inflated row.
     */
    public static class AccountViewHolder {
        TextView accountText;
        View divider;
        
        AccountViewHolder(View view) {
            accountText = (TextView) view.findViewById(R.id.kk_item_find_pwd_account_list_left_text);
            divider = view.findViewById(R.id.kk_line);
        }
    }
    
    
}
