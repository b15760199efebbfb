/*
 * Drives a list of RoomNode rows on top of FansOrFollows.FansListAdapter, with behaviour chosen by
 * the followType given to the constructor. A row tap opens the room. For the signed-in user's own
 * room it opens the live-room application page instead, when their actor level is 0 or below. For
 * type 2 each row's more button opens GuardSetDialog, for type 1 it opens ManageSetDialog, and any
 * other type hides the button. Follow requests from loadNextPage and reloadFollows are queued in
 * followRequester and flushed in onEnd. Rows come back through setFollowList, while type 4 only
 * reports a count to the OnCountChangeListener.
 */
package com.galmeto.meshow.main.myfollow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

import java.util.ArrayList;

public class MyFollowAdapter extends FansOrFollows.FansListAdapter {
    private final String logTag = "MyFollowAdapter";

    /**
     * Values 1, 2 and 4 change behaviour here. Any other value hides the more button and sends no
     * follow-type stat report.
     */
    private int followType = 0;
    private ListView listView;
    private String followIds;
    /**
     * Holds follow requests that are in flight, so onEnd can flush them together.
     */
    private PendingRequestQueue followRequester = new PendingRequestQueue();
    private GuardSetDialog guardSetDialog = null;
    private ManageSetDialog manageSetDialog = null;
    private OnCountChangeListener listener;

    public MyFollowAdapter(ListView listView, Context context, int styleType) {
        super(context);
        this.followType = styleType;
        this.listView = listView;
        followIds = AppSettings.getInstance().getFollowIds();
        DebugLog.info(logTag, "mFollowIds=" + followIds);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The load-more row has no RoomNode behind it, so only real rows are looked up and
                // opened.
                if (!isLoadMorePosition(position)) {
                    RoomNode roomInfo = items.get(position);
                    // The tapped position is stored in RoomDataSource.ME.pageOffset before the
                    // room opens.
                    RoomDataSource.ME.pageOffset = position;
                    onRoomClicked(roomInfo);
                }
            }
        });
    }

    private void onRoomClicked(RoomNode roomInfo) {
        // The own-room case needs both conditions. A user with an actor level above 0 who opens
        // their own room falls through to the normal enter path.
        if (roomInfo.userId == AppSettings.getInstance().getUserId() && AppSettings.getInstance().getActorLevel() <= 0) { // 我的直播间
            Intent intent = new Intent(context,
                    ActionWebview.class);
            intent.putExtra("ActionWebview.url",
                    SnsUrlBuilder2.getLiveRoomApplyUrl());
            intent.putExtra("ActionWebview.title",
                    context.getString(R.string.my_liveroom_request));
            intent.putExtra("roomSource", roomInfo.roomSource);
            context.startActivity(intent);
        } else if (roomInfo.playState == 0) {
            CommonUtil.enterRoomNode(context, roomInfo);
            if (followType == 2) {
                StatRemark.report("136", "13602");
            } else if (followType == 1) {
                StatRemark.report("137", "13702");
            }
        } else {
            Global.lastUpdateTime = roomInfo.userId;
            Global.loginCount = 8;
            CommonUtil.enterRoomNode(context, roomInfo);
            // Log
            if (followType == 4) {
                StatRemark.report("76", "7601");
            } else if (followType == 2) {
                StatRemark.report("136", "13601");
            } else if (followType == 1) {
                StatRemark.report("137", "13701");
            }
        }
    }


    @Override
    public void onEnd() {
        super.onEnd();
        // followIds is cleared and then the queue of follow requests is flushed.
        followIds = null;
        followRequester.flushRequests();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // Row layouts without a btn_more view are returned untouched.
        View btnMore = itemView.findViewById(R.id.btn_more);
        if (null != btnMore) {
            if (followType == 2) {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads items at tap time, using the position bound in this getView call.
                        RoomNode follower = items.get(position);
                        showGuardSet(follower);
                    }
                });
            } else if (followType == 1) {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomNode follower = items.get(position);
                        showManageDialog(follower);
                    }
                });
            } else {
                btnMore.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    public void showGuardSet(RoomNode follower) {
        if (null != guardSetDialog) {
            guardSetDialog = null;
        }

        // Each call builds a new dialog from the tapped node and replaces the stored one.
        guardSetDialog = new GuardSetDialog(context, follower);
        guardSetDialog.show();
    }

    public void showManageDialog(RoomNode follower) {
        if (null != manageSetDialog) {
            manageSetDialog = null;
        }
        // The dialog gets the room id, which comes back as the userId argument of onUnfollow and
        // is passed to createTaskWithId.
        manageSetDialog = new ManageSetDialog(context, follower.roomId);
        manageSetDialog.setListener(new ManageSetDialog.OnUnfollowListener() {
            @Override
            public void onUnfollow(long userId) {
                HttpManager.getInstance().createTaskWithId(userId);
            }
        });

        manageSetDialog.show();
    }

    public void reloadFollows(int targetType) {
        DebugLog.info(logTag, "===>reloadFollows");
        // Paging state is reset before the request, so pageIndex + 1 below asks for page 1.
        if (items != null) {
            items.clear();
        }

        loading = false;
        pageIndex = 0;
        maxPage = 0;
        itemCount = 0;

        // A targetType outside 1 to 5 only leaves the list empty and reset, with no request sent.
        if (targetType == 1) {
            HttpManager.getInstance().requestRoomCount(
                    AppSettings.getInstance().getUserId(), pageIndex + 1);
        } else if (targetType == 2) {
            // items has just been cleared, so the offset passed is 0, with 10 rows per page.
            HttpManager.getInstance().requestRoomRecord(
                    AppSettings.getInstance().getUserId(),
                    items.size(), 10);
        } else if (targetType == 3) {
            String keyword = AppSettings.getInstance().getKeyword();
            // With no stored keyword, no search is sent and the list stays empty.
            if (!TextUtils.isEmpty(keyword)) {
                HttpManager
                        .getInstance().requestRoomSearch(
                                keyword);
            }
        } else if (targetType == 4) {// 主播列表直接刷新
            // Type 4 sends no request, and listeners are told the count is 0.
            notifyCountChanged(0);
        } else if (targetType == 5) {
            // Sends the same request as loadNextPage and queues it so onEnd can flush it.
            ServerTask request = HttpManager.getInstance()
                    .requestFollows(AppSettings.getInstance().getUserId(), pageIndex + 1, true);
            if (null != request) {
                followRequester.addRequest(request);
            }
        }
    }

    public boolean isLoading2() {
        return loading;
    }

    /**
     * Adds the page to the inherited list, then rereads followIds, which onEnd may have cleared.
     */
    public void setFollowList(ArrayList<RoomNode> items) {
        super.appendItems(items);
        followIds = AppSettings.getInstance().getFollowIds();
    }

    @Override
    protected void loadNextPage() {
        ServerTask request = null;
        if (followType == 4) {
            // Type 4 loads no further pages and only passes the current row count to the listener.
            notifyCountChanged(items.size());
        } else {
            request = HttpManager.getInstance()
                    .requestFollows(AppSettings.getInstance().getUserId(), pageIndex + 1, true);
            if (null != request) {
                followRequester.addRequest(request);
            }
        }
    }

    public void setCountListener(OnCountChangeListener listener) {
        this.listener = listener;
    }

    public void notifyCountChanged(int count) {
        // With no listener set, the count is dropped.
        if (listener != null)
            listener.onCountChanged(count);
    }

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }

    /**
     * Only rc 0 is handled. The first row whose roomId equals the message's lParam has
     * isOpenGuardCar flipped, and later rows with the same id are left alone.
     */
    public void onFollowEvent(AppMessage msg) {
        if (msg.getRc() == 0) {
            int followedRoomId = msg.getLParam();

            for (int i = 0; i < items.size(); i++) {
                RoomNode item = items.get(i);
                if (item.roomId == followedRoomId) {
                    item.isOpenGuardCar = !item.isOpenGuardCar;
                    break;
                }
            }
        }
    }
}
