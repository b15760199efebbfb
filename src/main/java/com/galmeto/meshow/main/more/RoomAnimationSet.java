package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Room animation settings opened from the settings: the gift, emoticon and flow animations of a
 * room, each stored in CommonSettings as it is switched.
 */
public class RoomAnimationSet extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_room_anim);
        initTitleBar(R.string.more_room_anim);
        final CommonSettings settings = CommonSettings.getInstance();
        CheckBox giftBox = (CheckBox) findViewById(R.id.room_anim_gift);
        CheckBox emoBox = (CheckBox) findViewById(R.id.room_anim_emo);
        CheckBox flowBox = (CheckBox) findViewById(R.id.room_anim_flow);
        giftBox.setChecked(settings.isRoomAnimGift());
        emoBox.setChecked(settings.isRoomNewAnimEmo());
        flowBox.setChecked(settings.isRoomAnimFlow());
        giftBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setRoomAnimGift(isChecked);
            }
        });
        emoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setRoomNewAnimEmo(isChecked);
            }
        });
        flowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setRoomAnimFlow(isChecked);
            }
        });
    }
}
