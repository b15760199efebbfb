/*
 * Wires a ListView of conversation items to an adapter supplied by the caller, and switches
 * between the list and an empty view as the adapter's data changes. It extends DataSetObserver, so
 * onChanged runs only after someone registers it on the adapter. It then shows the list when there
 * are rows and the empty view when there are none. A tap passes the item to the click listener
 * with the C2C conversation type. A long press asks for confirmation and then reports the row's
 * current position to the remove listener.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.bangim.ImAccountRange;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;
import com.tencent.TIMConversationType;

public class ConversationListView extends DataSetObserver {

    private Context context;

    private View rootView;

    /**
     * Created by showPopup; here its only role is to pass its dismissal on to dismissListener.
     */
    private RoomPopper popup;

    private View emptyView;

    private ListView listView;

    private ArrayAdapter<ConversationItem> adapter;

    /**
     * Called from the popup's dismiss handler; may be null, which the handler checks.
     */
    private BaseCallback dismissListener;

    public void setClickListener(ConversationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set before the first tap, because the item click handler calls it without a null
     * check.
     */
    ConversationClickListener clickListener;

    /**
     * When set, long-pressing the conversation whose parsed peer id equals this user's id opens no
     * dialog.
     */
    private GiftBundle currentUser;

    public void setRemoveListener(ConversationRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public ConversationRemoveListener removeListener;

    /**
     * rootView must contain the empty_view and list views: initListView looks them up and binds
     * the adapter at once.
     */
    public ConversationListView(Context context, ArrayAdapter<ConversationItem> adapter, View rootView){
        this.context=context;
        this.adapter=adapter;
        this.rootView=rootView;
        initListView();

    }

    /**
     * Each call builds a new RoomPopper over anchorView and replaces the previous one. Nothing
     * here shows it; only its dismiss listener is hooked up.
     */
    public void showPopup(View anchorView){
        popup = new RoomPopper(anchorView);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onCancel();
            }
        });
    }

    private void initListView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Starts with the list visible until the first onChanged call. INVISIBLE still reserves
        // the empty view's space, unlike the GONE used in onChanged.
        emptyView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationItem conversation = adapter.getItem(position);
                clickListener.onConversationClick(conversation, TIMConversationType.C2C);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ConversationItem conversation = adapter.getItem(position);
                // The peer string is parsed into a numeric id so it can be compared with the
                // current user's id.
                long id1 = ChatUtils.parseImId(conversation.getPeer());
                if (currentUser == null || currentUser.getUserId() != id1) {
                    // Peers that ImAccountRange reports as blocked get no removal dialog either.
                    if (!ImAccountRange.isBlockedId(conversation.getPeer())){
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                        builder.setButtonColor(R.color.kk_custom_dialog_btn_stake_color);
                        builder.setMessage(ResUtil.getString2("kk_remove_from_list_sure"));
                        builder.setPositiveButton(ResUtil.getString2("kk_remove"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The row is looked up again by peer on confirm, since the adapter
                                // may have changed since the long press.
                                if (removeListener != null) {
                                    for (int p = 0; p < adapter.getCount(); p++) {
                                        // Rows are matched by peer with equals, and only the first
                                        // match is reported. If no row still has this peer,
                                        // nothing is removed.
                                        if (conversation.getPeer().equals(adapter.getItem(p).getPeer())) {
                                            removeListener.onRemove(p);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.kk_cancel, null);
                        builder.create().show();
                    }
                }
                // Returns true even when no dialog was shown, so the long press is consumed and no
                // item click follows.
                return true;
            }
        });
    }

    public void setDismissListener(BaseCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // A count of zero hides the list with GONE and shows the empty view; any positive count
        // does the reverse.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public interface ConversationClickListener {
        void onConversationClick(ConversationItem conversation, TIMConversationType type);
    }

    public interface ConversationRemoveListener {
        void onRemove(int position);
    }

    public void setCurrentUser(GiftBundle user) {
        this.currentUser = user;
    }
}
