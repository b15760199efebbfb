/*
 * Hosts a one-to-one video room as an Activity. It reads a role from the launching intent, then
 * either builds a RoomNode from the stored user profile or takes a serialized one from the intent.
 * It finishes at once when there is no room or the user id is not positive. Otherwise it inflates
 * one of two ViewStubs and creates a panel controller. Lifecycle, back-press, keyboard and
 * activity-result callbacks are then forwarded to that controller.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class One2OneRoom extends BaseActivity implements BaseActivity.KeyboardListener {

    /**
     * Stays null when onCreate finishes the activity early, which is why the lifecycle forwards
     * check for null first.
     */
    private BaseOne2OneRoomPanel controller;
    private RoomNode roomInfo;
    private View rootView;
    /**
     * Read from "key_role" and defaults to 0 when the extra is absent, so a bare intent takes the
     * guest path.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CommonUtil.supportHardwareAcceleration())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.kk_one_to_one_activity);

        rootView = findViewById(R.id.one_2_one_root);
        Intent intent = getIntent();
        role = intent.getIntExtra("key_role", 0);
        // Role 1 builds the room from the signed-in user's own profile; any other role needs a
        // serialized RoomNode in the intent.
        if (isSelfRoom()) {
            PhotoAlbum userInfo = AppSettings.getInstance().getUserProfile();
            roomInfo = new RoomNode();
            roomInfo.userId = userInfo.getUserId();
            roomInfo.nickName = userInfo.getCountry();
            roomInfo.avatar = userInfo.getDisplayName();
            roomInfo.cityName = CommonUtil.getLevelValue(this, userInfo.getLevel(), false);
            // onDestroy resets this flag to false for every role, not only for the self-room path
            // that set it.
            KKCommonApplication.getInstance().setLoaded(true);
        } else {
            roomInfo = (RoomNode) intent.getSerializableExtra("key_room_info");
        }
        // A userId of 0 or below counts as no room; no controller is created and no keyboard
        // listener is registered.
        if (roomInfo == null || roomInfo.userId <= 0) {
            finish();
        } else {
            // role 0 is the guest, anything else the actor
            if (role == 0) {
                initGuestView();
            } else {
                initActorView();
            }
            // Registered only once a controller exists, because the keyboard callbacks use the
            // controller directly; onDestroy removes it.
            addKeyboardListener(rootView, this);
        }
    }

    private void initGuestView() {
        // ViewStub.inflate swaps the stub for its layout and returns the inflated root, which the
        // panel receives as its view; a stub can be inflated only once.
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_guest);
        controller = new One2OneHostPanel(this, viewStub.inflate(), roomInfo);
    }

    private void initActorView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_actor);
        controller = new OneToOneRoomPanel(this, viewStub.inflate(), roomInfo);
    }

    private boolean isSelfRoom() {
        return role == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null)
            controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null)
            controller.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the activity closes on back is left entirely to the
        // panel.
        controller.onBackPressed();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // The height comes from BaseActivity's keyboard listener registered in onCreate.
        controller.setKeyboardShown(keyboardHeight);
    }

    @Override
    public void onKeyboardHidden() {
        controller.clearKeyboardShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reset before the controller is destroyed, regardless of which role opened the room.
        KKCommonApplication.getInstance().setLoaded(false);
        if (controller != null) {
            controller.onDestroy();
        }
        removeKeyboardListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (controller != null)
            controller.onActivityResult(requestCode, resultCode, intent);
    }
}
