/*
 * An activity that turns an incoming intent into a room entry and then finishes at once. It reads
 * the room id, source and screen type from extras, or from the data URI's query when no positive
 * id is given. When a stored login type or token allows it, it starts a background login. It then
 * opens the room, or the loading screen if there is no valid room.
 */
package com.galmeto.meshow.fromh5;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;

public class RoomLauncher extends BaseActivity{
    private static final String TAG = RoomLauncher.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_room_launcher);
        Intent get = getIntent();
        // Extras come first; -1, the default source and portrait orientation stand for missing
        // values.
        long roomId = get.getLongExtra("roomId",-1);
        int roomSource = get.getIntExtra("roomSource", GlobalConfig.defaultRoomSource);
        int screenType = get.getIntExtra("screenType", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Falls back to the URI only when no positive room id came as an extra.
        if(roomId <=0){
            Uri uri = getIntent().getData();
            if (uri != null) {
                String roomIdStr = uri.getQueryParameter("roomId");
                uri.getQueryParameter("roomSource");
                String screenTypeStr = uri.getQueryParameter("screenType");
                uri.getQueryParameter("channel");
                DebugLog.verbose(TAG, ">>>roomId = " + roomIdStr);
                // Both parses share one try block. If roomId=123 parses but screenType is missing,
                // parseInt throws after roomId is set, so the room opens with the extra's or the
                // default screen type.
                try {
                    roomId = Long.parseLong(roomIdStr);
                    screenType = Integer.parseInt(screenTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String token = AppSettings.getInstance().getToken();
        DebugLog.verbose(TAG,">>>>>>>>>start");
        DebugLog.info(TAG, "token:" + (TextUtils.isEmpty(token) ? "<empty>" : "<hidden>"));
        // The login requests are sent only when no login is needed and the token is empty.
        if (!AppSettings.getInstance().needLogin() && TextUtils.isEmpty(token)) {
            MessageCenter.getInstance();
            // -1 means no open-platform login type is stored, so token login is used instead.
            if(AppSettings.getInstance().getRegisteredLoginType() != -1)
            {
                int status = AppSettings.getInstance().getRegisteredLoginType();
                // Type 20 also sends the extra platform data.
                if(20 == status)
                {
                    HttpManager.getInstance().buildChatRequestWithExtra(status, AppSettings.getInstance().getOpenPlatformId(), AppSettings.getInstance().getOpenPlatformExtra(), null);
                }
                else
                {
                    HttpManager.getInstance().buildChatRequest(status, AppSettings.getInstance().getOpenPlatformId(), null);
                }
            }
            else
            {
                HttpManager.getInstance().requestFollowStatus(AppSettings.getInstance().getLoginToken(),false);
            }

        }
        // A room id of zero or less sends the user to the loading screen, found by class name; if
        // that class cannot be loaded, nothing opens.
        if(roomId>0) {
            CommonUtil.enterRoomFresh(this,roomId, roomId, RoomConstants.RoomModes.normalizeType(roomSource),RoomConstants.TypeMapper.mapTypeTwo(screenType),null);
        }else {
            Class<?> loadingClazz;
            try {
                loadingClazz = Class.forName("com.galmeto.meshow.main.Loading");
                Intent i = new Intent();
                i.setClass(RoomLauncher.this, loadingClazz);
                startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finishing in every case keeps this launcher off the back stack.
        finish();
    }
}
