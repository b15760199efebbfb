/*
 * Shows a floating red-packet grab window over the room and keeps a stack of pending packets, with
 * the newest at the end of the list. addPacket, clearPackets and removeLastPacket only post
 * messages, so the list changes and refresh runs on the handler's thread. A tap on the grab button
 * checks login and stealth, plays the opening animation and calls requestGrab, whose callback
 * either posts a grab message that shows the result pop in popupWindow, or restores the button and
 * may show a dialog. onEnd removes the window, nulls the views, handler and list, and sets
 * released so a late network reply is ignored.
 */
package com.galmeto.kkcommon.room.redpackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.AccountNameRequest;
import com.galmeto.kkcommon.parser.UserRecordParser;
import com.galmeto.kkcommon.popup.RedPacketResultPop;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RedPacketPopup implements StateListener {

    /**
     * 事件
     */

    /**
     * 抢到红包事件
     */
    private final int GRAB_RED_PAKAGE = 1;
    /**
     * 收到红包事件
     */
    private final int RECEIVE_RED_PAKAGE = 2;
    /**
     * 红包使用事件
     */
    private final int USE_RED_PAKAGE = 3;
    /**
     * 清空红包事件
     */
    private final int CLEAR_RED_PAKGE = 4;

    private Context context;

    private RedPacketPopupListener listener;

    private RelativeLayout rootLayout;

    private TextView numText;

    private TextView nameText;

    private ImageView grabButton;

    private ImageView openAnim;

    /**
     * Id of the packet being grabbed, taken from the last list entry when the grab button is
     * tapped; the grab callback falls back to it when the server record has no id.
     */
    private String currentPacketId;

    private RedPacketDetail currentPacket;

    private RoomPopper popupWindow;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    /**
     * Computed once, when the class is loaded, from AppConfig.density, so the density must already
     * be positive then; a zero range would make Random.nextInt throw in moveToRandomPosition.
     */
    private final static int AREA_RANGE_Y = (int) (100 * AppConfig.density);

    private final static int AREA_RANGE_X = (int) (200 * AppConfig.density);

    private final static int SIDE_RANGE_Y = (int) (220 * AppConfig.density);

    private final static int SIDE_RANGE_X = (int) (120 * AppConfig.density);

    private final static int VERTICAL_RANGE_Y = (int) (100 * AppConfig.density);

    private final static int VERTICAL_RANGE_X = (int) (240 * AppConfig.density);

    /**
     * With density 2, SIDE_RANGE_X is 240 and this offset is 760, so a packet placed on the right
     * side gets x between 760 and 999 pixels.
     */
    private final static int SIDE_OFFSET_X = (int) (380 * AppConfig.density);

    private final static int VERTICAL_OFFSET_Y = (int) (390 * AppConfig.density);

    /**
     * Compared in moveToRandomPosition against three category codes; any other value leaves the
     * window where it is.
     */
    private int popupType = RoomConstants.RoomCategories.defaultCategoryCode();

    private List<RedPacketDetail> packets = new ArrayList<>();

    private long roomId;

    private final String TAG = RedPacketPopup.class.getSimpleName();

    private static final boolean isSvipMode = GlobalConfig.versionCode == 1;

    /**
     * Set last in onEnd and checked first in the grab callback, so a reply that arrives after
     * release touches none of the nulled fields.
     */
    private boolean released = false;

    public RedPacketResultPop createResultWindow(long rc, RedPacketDetail result) {
        return new RedPacketResultPop(context, rc, result);
    }

    /**
     * Gives the listener the first chance to show the details; only without a listener does it
     * start RedPacketDetailsActivity with the detail under the extra key "redPacketDetail".
     */
    public void openDetail(RedPacketDetail result) {
        if (listener != null) {
            listener.onPacketDetail(result);
        } else {
            Intent intent = new Intent(context, RedPacketDetailsActivity.class);
            intent.putExtra("redPacketDetail", result);
            context.startActivity(intent);
        }
    }

    /**
     * Dismisses popupWindow for every type it receives; only type 2 then goes on to open the
     * packet details.
     */
    private RedPacketResultPop.ResultListener menuListener = new RedPacketResultPop.ResultListener() {
        @Override
        public void onResult(int type, Object object) {
            DebugLog.info(TAG, "redpacketMenuListener:" + type);
            popupWindow.dismiss();
            switch (type) {
                case 2:
                    openDetail((RedPacketDetail) object);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds this
     * object, and all list changes and view updates run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Bundle holds the server code under "rc" and the grabbed record under
                // "result", as built in requestGrab. The dismiss listener is cleared before
                // showing, so closing the result pop runs no listener left over from earlier
                // content.
                case GRAB_RED_PAKAGE:
                    Bundle data = msg.getData();
                    if (data != null) {
                        RedPacketDetail result = (RedPacketDetail) data.get("result");
                        if (listener != null) {
                            listener.onPacketGrabbed(result);// 抢到红包
                        }
                        RedPacketResultPop resultPop = createResultWindow(data.getLong("rc"), result);
                        resultPop.setListener(menuListener);
                        popupWindow.setContent(resultPop);
                        popupWindow.setOnDismissListener(null);
                        popupWindow.showAlignedTop(Gravity.CENTER);
                        StatRemark.insertPage(context, "300", "209");
                    }
                    break;
                case RECEIVE_RED_PAKAGE:
                    // The packet is appended at the end, so it becomes the one shown and grabbed
                    // next; refresh(false) keeps the current position.
                    if (msg.obj != null) {
                        RedPacketDetail redPacketDetail = (RedPacketDetail) msg.obj;
                        packets.add(redPacketDetail);
                        refresh(false);
                    }
                    break;
                case USE_RED_PAKAGE:
                    // Removes the newest packet if there is one. Unlike the other two branches,
                    // refresh(true) then moves the window to a new random spot.
                    if (packets.size() > 0) {
                        packets.remove(packets.size() - 1);
                    }
                    refresh(true);
                    break;
                case CLEAR_RED_PAKGE:
                    packets.clear();
                    refresh(false);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * initView runs here and adds the floating view to the WindowManager at once, so every
     * instance must later be released through onEnd, which removes it.
     */
    public RedPacketPopup(Context context, RedPacketPopupListener listener, int popupType, RoomPopper popupWindow, long roomId) {
        this.context = context;
        this.roomId = roomId;
        this.listener = listener;
        this.popupWindow = popupWindow;
        this.popupType = popupType;

        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // The inflated layout must contain views with the ids name, num, open_anim, grab_btn and
        // red_close_btn, since each is used without a null check.
        createFloatingView();
        nameText = (TextView) rootLayout.findViewById(R.id.name);
        numText = (TextView) rootLayout.findViewById(R.id.num);
        openAnim = (ImageView) rootLayout.findViewById(R.id.open_anim);
        grabButton = (ImageView) rootLayout.findViewById(R.id.grab_btn);
        onGrabButtonReady(grabButton);
        grabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onGrabClick runs before any check, so it sees every tap, including ones that the
                // login or stealth checks then refuse.
                onGrabClick();
                if (CommonSettings.getInstance().isLoginRequired()) {
                    if (listener != null) {
                        listener.onGrabRestricted();
                    }
                } else if (CommonSettings.getInstance().isStealth()) {
                    CommonUtil.showShortToastById(context, R.string.kk_redpacket_grab_stealth_hint);
                } else {
                    onGrabStart(grabButton, openAnim);
                    // If the list is empty or its last entry is null, currentPacketId keeps the
                    // value from the previous tap and that id is requested again.
                    if (packets.size() > 0) {
                        if (packets.get(packets.size() - 1) != null) {
                            RedPacketDetail detail = packets.get(packets.size() - 1);
                            currentPacketId = detail.id;
                        }
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The button stays hidden until the callback calls showGrabButton on a failure
                    // code or a later refresh shows it again.
                    grabButton.setVisibility(View.INVISIBLE);
                    openAnim.clearAnimation();
                    openAnim.setBackgroundResource(R.drawable.kk_room_redpacket_opening);
                    AnimationDrawable anim = (AnimationDrawable) openAnim.getBackground();
                    anim.start();
                    requestGrab(currentPacketId);
                }
            }
        });

        rootLayout.findViewById(R.id.red_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes true to dismissPopup; the grab callback passes false when a grabbed
                // packet is still in the list.
                if (listener != null) {
                    listener.dismissPopup(true);
                }
            }
        });
    }

    /**
     * This and the next three empty methods are public hooks for subclasses: ready after the views
     * are bound, start when a grab is allowed, end on each reply that arrives before release, and
     * click on every tap.
     */
    public void onGrabButtonReady(ImageView grabButton) {

    }

    public void onGrabStart(ImageView grabButton, ImageView openAnim) {

    }

    public void onGrabEnd(ImageView grabButton) {

    }

    public void onGrabClick() {

    }

    /**
     * The parameter goes into the request, but the callback reads the currentPacketId field, so a
     * tap made while a request is pending changes the id used to match its reply.
     */
    public void requestGrab(String currentPacketId) {
        ResultCallback<UserRecordParser> callback = new ResultCallback<UserRecordParser>() {
            @Override
            public void onResult(UserRecordParser result) {
                if (released) {
                    return;
                }

                onGrabEnd(grabButton);

                if (result != null) {
                    RedPacketDetail firstPacket = result.getRecord();
                    // A server record without an id gets the field's id, so that it can still be
                    // matched against the list and passed to the result pop.
                    if (firstPacket != null && TextUtils.isEmpty(firstPacket.id)) {
                        firstPacket.id = RedPacketPopup.this.currentPacketId;
                    }
                    String firstPacketId = firstPacket == null ? RedPacketPopup.this.currentPacketId : firstPacket.id;

                    // This local shadows the currentPacket field. The loop finds the first listed
                    // packet whose non-empty id equals firstPacketId, and it stays null when none
                    // matches.
                    RedPacketDetail currentPacket = null;
                    Iterator<RedPacketDetail> it = packets.iterator();
                    while (it.hasNext()) {
                        RedPacketDetail packet = it.next();
                        if (!TextUtils.isEmpty(packet.id) && packet.id.equals(firstPacketId)) {
                            currentPacket = packet;
                            break;
                        }
                    }

                    long rc = result.getCode();
                    // Codes in this group count as finished grabs. The result pop is shown only
                    // when the server sent a record; when it sent none, the button stays hidden
                    // and the animation is not cleared here.
                    if (rc == 0 || rc == 31070002 || rc == 31070003 || rc == 31070004 || rc == 31070006) {
                        //抢到红包或者红包不存在
                        if (currentPacket != null && listener != null) {
                            listener.dismissPopup(false);
                        }
                        if (firstPacket != null) {
                            Message msg = handler.obtainMessage(GRAB_RED_PAKAGE);
                            Bundle bd = new Bundle();
                            bd.putLong("rc", rc);
                            bd.putSerializable("result", firstPacket);
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        }
                    } else if (rc == 31070005) {
                        //用户等级不够
                        showShopDialog(context.getString(R.string.kk_redpacket_grab_min_level_unbind_phone, result.getMinRichLevel()));
                        // Each failure branch clears the animation and shows the grab button
                        // again, so the user can retry; only the dialog shown first differs.
                        if (openAnim != null) {
                            openAnim.clearAnimation();
                            openAnim.setBackgroundResource(0);
                        }
                        if (grabButton != null) {
                            showGrabButton();
                        }
                    } else if (rc == 31070008) {
                        //用户不是VIP
                        String msg = context.getString(R.string.kk_redpacket_grab_non_vip);
                        showVipDialog(msg);
                        if (openAnim != null) {
                            openAnim.clearAnimation();
                            openAnim.setBackgroundResource(0);
                        }
                        if (grabButton != null) {
                            showGrabButton();
                        }
                    } else if (rc == 31070009) {
                        //用户不是svip
                        CommonUtil.showMessageDialog(context, R.string.kk_redpacket_grab_non_svip);
                        if (openAnim != null) {
                            openAnim.clearAnimation();
                            openAnim.setBackgroundResource(0);
                        }
                        if (grabButton != null) {
                            showGrabButton();
                        }
                    } else {
                        // Any other code, 31070007 included, lands here and just restores the
                        // button, while the request's getErrorMessage supplies the text for
                        // 31070007.
                        if (openAnim != null) {
                            openAnim.clearAnimation();
                            openAnim.setBackgroundResource(0);
                        }
                        if (grabButton != null) {
                            showGrabButton();
                        }
                    }
                }
            }


        };

        AccountNameRequest request = new AccountNameRequest(context, roomId, currentPacketId, callback) {
            @Override
            public long[] getIgnoredCodes() {
                // Lists every code the callback handles in its own branches; 31070007 is left out
                // and gets its message from getErrorMessage below.
                return new long[]{0, 31070002, 31070003, 31070004, 31070005, 31070008, 31070009, 31070006};
            }

            @Override
            public String getErrorMessage(UserRecordParser data) {
                long rc = data.getCode();
                // For 31070007 the message includes the minimum rich level from the reply; every
                // other code uses the base request's text.
                if (rc == 31070007) {
                    //等级不够
                    return context.getString(R.string.kk_redpacket_grab_min_level, data.getMinRichLevel());

                }
                return super.getErrorMessage(data);
            }
        };

        TaskRegistry.getInstance().submit(request);
    }

    private void showGrabButton() {
        if (grabButton != null) {
            grabButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The positive button only
     * closes it, and the negative button also clears every pending packet, which hides the window.
     */
    private void showShopDialog(String msg) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.kk_redpacket_goto_shop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearPackets();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same layout and rules as showShopDialog, except that the positive button first asks the
     * listener to open shop page 0.
     */
    private void showVipDialog(String msg) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.kk_redpacket_goto_shop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if(listener != null){
                        listener.goToShop(0);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearPackets();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Public so a subclass can swap the layout, which must still provide the view ids read in
     * initView.
     */
    public int getLayoutId() {
        return R.layout.kk_redpacket_pop;
    }

    /**
     * The view is added once and then only moved with updateViewLayout. FLAG_NOT_TOUCH_MODAL lets
     * touches outside the view reach the windows behind it, and FLAG_NOT_FOCUSABLE leaves key
     * input with the activity. The view starts GONE until refresh finds packets.
     */
    private void createFloatingView() {
        rootLayout = new RelativeLayout(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;          // 窗口透明
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;        // 调整悬浮窗口至左上角
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = (int) (120 * AppConfig.density);
        layoutParams.y = (int) (60 * AppConfig.density);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), rootLayout);
        rootLayout.setVisibility(View.GONE);
        windowManager.addView(rootLayout, layoutParams);
    }

    /**
     * Each call picks a new random x and y for the category. In the first category it picks a left
     * or right strip, in the third a top or bottom band, and in the second an area shifted by 10dp
     * and 20dp. The layout is updated even when no branch matched.
     */
    private void moveToRandomPosition() {
        Random rand = new Random();
        int randX = 0;
        int randY = 0;
        if (popupType == RoomConstants.RoomCategories.toAltCategoryCode(8)) {
            boolean LeftOrRight = new Random().nextInt(2) == 0 ? true : false;

            if (LeftOrRight) {
                // 左侧
                randX = rand.nextInt(SIDE_RANGE_X);
                randY = rand.nextInt(SIDE_RANGE_Y);
            } else {// 右侧
                randX = SIDE_OFFSET_X + rand.nextInt(SIDE_RANGE_X);
                randY = rand.nextInt(SIDE_RANGE_Y);
            }

            layoutParams.x = randX;
            layoutParams.y = randY;
        } else if (popupType == RoomConstants.RoomCategories.toCategoryCode(8)) {
            randX = rand.nextInt(AREA_RANGE_X);
            randY = rand.nextInt(AREA_RANGE_Y);

            layoutParams.x = randX + (int) (10 * AppConfig.density);
            layoutParams.y = randY + (int) (20 * AppConfig.density);
        } else if (popupType == RoomConstants.RoomCategories.toCategoryCode(9)) {
            boolean LeftOrRight = new Random().nextInt(2) == 0 ? true : false;

            if (LeftOrRight) {
                // 上方
                randX = rand.nextInt(VERTICAL_RANGE_X);
                randY = rand.nextInt(VERTICAL_RANGE_Y);
            } else {// 下方
                randX = rand.nextInt(VERTICAL_RANGE_X);
                randY = VERTICAL_OFFSET_Y + rand.nextInt(VERTICAL_RANGE_Y);
            }

            layoutParams.x = randX;
            layoutParams.y = randY;
        }

        windowManager.updateViewLayout(rootLayout, layoutParams);
    }

    /**
     * Always stops the opening animation first, so a refresh after a grab reply or a new packet
     * shows the plain button again.
     */
    public void refresh(boolean moveToRandomPos) {
        openAnim.clearAnimation();
        openAnim.setBackgroundResource(0);

        if (moveToRandomPos) {
            moveToRandomPosition();
        }

        if (packets.isEmpty()) {
            rootLayout.setVisibility(View.GONE);
        } else {
            grabButton.setVisibility(View.VISIBLE);
            if(packets.size() > 0){
                // The name shown is that of the newest packet, the same one a tap on the button
                // will grab.
                currentPacket = packets.get(packets.size()-1);
            }
            nameText.setText(currentPacket.name);
            grabButton.setImageResource(R.drawable.kk_room_redpacket_btn_selector_normal);

            int rest = packets.size();
            if (rest <= 0) {
                numText.setVisibility(View.GONE);
            } else {
                numText.setVisibility(View.VISIBLE);
                // The badge shows the stack size: 150 packets give "99+" at size 11, 5 give "5" at
                // size 16, and a single packet hides the badge.
                if (rest > 99) {
                    numText.setText("99+");
                    numText.setTextSize(11);
                } else if (rest == 1) {
                    numText.setVisibility(View.GONE);
                } else {
                    numText.setText(rest+"");
                    numText.setTextSize(16);
                }
            }
            rootLayout.setVisibility(View.VISIBLE);
        }

        // Checked last, so the listener can hide the window even when packets are pending.
        // setVisible(true) runs this same path and can stay hidden.
        if (listener != null && !listener.canShowPopup()) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null packets are dropped here. The others are queued to the handler, so the list is only
     * changed on its thread.
     */
    public void addPacket(RedPacketDetail packet) {
        if (packet != null) {
            Message msg = handler.obtainMessage(RECEIVE_RED_PAKAGE, packet);
            handler.sendMessage(msg);
        }
    }

    /**
     * These post to the handler, which onEnd sets to null, so none of the three may be called
     * after release.
     */
    public void clearPackets() {
        handler.sendEmptyMessage(CLEAR_RED_PAKGE);
    }

    public void removeLastPacket(){
        handler.sendEmptyMessage(USE_RED_PAKAGE);
    }

    /**
     * Only requests made after this call use the new id, because each AccountNameRequest takes
     * roomId when it is built.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Does nothing once onEnd has nulled the root view. Hiding does not change the packet list.
     */
    public void setVisible(boolean visible) {
        if(rootLayout != null){
            if(visible){
                refresh(false);
            }else{
                rootLayout.setVisibility(View.GONE);
            }
        }
    }

    public interface RedPacketPopupListener {

        public void onPacketGrabbed(RedPacketDetail detail);

        public void onPacketDetail(RedPacketDetail detail);

        public boolean canShowPopup();

        public void dismissPopup(boolean refreshName);

        public void onGrabRestricted();

        void goToShop(int pageid);
    }

    @Override
    public void onBegin() {

    }

    /**
     * Removes the floating view before nulling it. popupWindow is dismissed and nulled only if it
     * is showing at this moment. The released flag is set last, after every field it protects has
     * been cleared.
     */
    @Override
    public void onEnd() {
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
            windowManager = null;
            rootLayout = null;
        }

        if (openAnim != null) {
            openAnim.clearAnimation();
            openAnim.setBackgroundResource(0);
            openAnim = null;
        }

        nameText = null;

        numText = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (packets != null) {
            packets.clear();
            packets = null;
        }

        listener = null;
        context = null;

        released = true;
    }

    @Override
    public void onCancel() {

    }

}
