/*
 * Drives the actor and family rows of a profile screen. It binds click handlers to views found in
 * a supplied root view, sends taps to activities, and sets labels and visibility from the
 * AppSettings singleton. refreshActorState redraws the panel. For a signed-in user whose info
 * reports isActor, it sends two asynchronous requests through TaskRegistry, and either callback
 * may reveal the apply-failure panel. The constructor assigns the view fields before the first
 * refresh, because refreshActorState and showApplyFail read them. release hands teardown to the
 * ApplyLiveHelper singleton.
 */
package com.galmeto.meshow.main.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.family.FamilyActivity;
import com.galmeto.meshow.family.FamilyInfoActivity;
import com.galmeto.meshow.main.myfollow.MyLoveActivity;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.sns.request.SettingsRequest2;
import com.galmeto.meshow.room.sns.request.SnsConfigRequest;
import com.galmeto.meshow.room.struct.PosterItem;

class MeActorPanel implements View.OnClickListener {

    /**
     * Kept for the panel's lifetime and used to start activities, record stats and build both
     * network requests.
     */
    private Context context;
    private View rootView;

    private TextView actorStatus;
    private TextView familyName;
    private View applyFailPanel;
    private View applyButton;

    MeActorPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // initViews ends by calling refreshActorState, so the panel is drawn once as soon as it is
        // built.
        initViews();
    }

    private void initViews() {
        rootView.findViewById(R.id.manage_guard_room_panel).setOnClickListener(this);
        rootView.findViewById(R.id.family_panel).setOnClickListener(this);

        // Kept as a field because refreshActorState toggles its visibility on every redraw.
        applyButton = rootView.findViewById(R.id.apply_for_actor);
        applyButton.setOnClickListener(this);

        actorStatus = (TextView) rootView.findViewById(R.id.isActor);
        familyName = (TextView) rootView.findViewById(R.id.family_name);
        applyFailPanel = rootView.findViewById(R.id.me_actor_apply);

        // Runs last so that applyButton, actorStatus, familyName and applyFailPanel are all
        // assigned before the refresh uses them.
        refreshActorState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_guard_room_panel:
                Intent intent = new Intent(context, MyLoveActivity.class);
                context.startActivity(intent);
                StatRemark.insertPage(context, "217", "21708");
                break;

            case R.id.family_panel:
                StatRemark.insertPage(context, "217", "21709");
                // The info page opens only when the user has a family and the current room id is
                // 3; in every other case the family list opens. Example: family id 500 with room
                // id 3 calls openFamilyInfo, but the same family with room id 2 opens
                // FamilyActivity. refreshFamilyName uses the same room-id test, so the label and
                // the tap target agree.
                if (isFamilyEmpty() || AppSettings.getInstance().getCurrentRoomId() != 3) {
                    Intent familyIntent = new Intent(context, FamilyActivity.class);
                    context.startActivity(familyIntent);
                } else {
                    openFamilyInfo();
                }
                break;

            case R.id.apply_for_actor:
                applyForActor();
                break;
        }
    }

    private void applyForActor() {
        // Hides any earlier failure before the new attempt; after this only a request callback
        // from refreshActorState can show the panel again.
        showApplyFail(false);
        ApplyLiveHelper applyHelper = ApplyLiveHelper.getInstance();
        // getInstance can return null here, and then the tap does nothing.
        if (applyHelper != null) {
            // Of the three callbacks only onPending acts: it records a stat and opens
            // IamActorActivity. The two false flags are passed through as they are.
            applyHelper.checkAndApply(context, new ApplyLiveHelper.ApplyCallback() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onAccepted() {

                }

                @Override
                public void onPending() {
                    StatRemark.insertPage(context, "217", "21710");
                    Intent intent = new Intent(context, IamActorActivity.class);
                    context.startActivity(intent);
                }
            }, false, false);
        }
    }

    private void openFamilyInfo() {
        // The family id is read at tap time, so a family change since the last refresh is still
        // honoured, and it is passed under the key "familyId".
        int familyId = AppSettings.getInstance().getFamilyId();
        Intent intent = new Intent(context, FamilyInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("familyId", familyId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Package-private so the owner can redraw after login or profile changes; it is also called
     * once from initViews.
     */
    void refreshActorState() {
        View familyActorLine = rootView.findViewById(R.id.family_actor_line);
        // Visitors see neither the family/actor line nor the apply button, and any failure panel
        // is hidden.
        if (AppSettings.getInstance().isVisitor()) {
            familyActorLine.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            showApplyFail(false);
        } else {
            familyActorLine.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance().getUserInfo().isActor()) {
                actorStatus.setText(R.string.kk_me_is_actor);
                // Both requests are asynchronous and finish in no fixed order. Each callback can
                // only show the failure panel, never hide it.
                queryApplyState();
                //检查本次申请结果
                checkActorApplyResult();
            } else {
                actorStatus.setText(R.string.kk_me_apply_actor);
            }
        }

        // Runs for visitors too; isFamilyEmpty reports true for them, so the name is cleared.
        refreshFamilyName();
    }

    void refreshFamilyName() {
        // The label is non-empty only when a family exists and the room id is 3; in that case the
        // text comes from getRoomPassword.
        if (isFamilyEmpty()) {
            // 游客或未加入家族
            familyName.setText("");
        } else if (AppSettings.getInstance().getCurrentRoomId() == 3) {
            String name = AppSettings.getInstance().getRoomPassword();
            familyName.setText(name);
        } else {
            familyName.setText("");
        }
    }

    private void checkActorApplyResult() {
        SnsConfigRequest configRequest = new SnsConfigRequest(context, new ResultCallback<CheckCountParser>() {
            @Override
            public void onResult(CheckCountParser result) throws Exception {
                // Acts only when the request succeeds and checkState equals 2; any other state
                // leaves the panel as it was.
                if (result.isSuccess()) {
                    if (result.checkState == 2) {
                        showApplyFail(true);
                    }
                }
            }
        });
        // Queues the request; onResult runs later with the parsed CheckCountParser.
        TaskRegistry.getInstance().submit(configRequest);
    }

    private void queryApplyState() {
        ImLogger.info("MeRoomGroup", " MeRoomGroup getApplyState");
        SettingsRequest2 settingsRequest2 = new SettingsRequest2(context, new ResultCallback<PostersParser>() {
            @Override
            public void onResult(PostersParser result) throws Exception {
                //judge apply anchor result
                if (result.isSuccess()) {
                    // Becomes true if any poster has state 3. The loop does not break, but later
                    // items can't reset the flag; an empty posters list leaves it false.
                    boolean result1 = false;
                    for (PosterItem posterItem : result.posters) {
                        if (posterItem.state == 3) result1 = true;
                    }
                    ImLogger.info("MeRoomGroup", " MeRoomGroup getApplyState call showApplyFailUI " + result1);
                    if (result1) showApplyFail(true);
                }
            }
        });
        TaskRegistry.getInstance().submit(settingsRequest2);
    }

    private void showApplyFail(boolean show) {
        ImLogger.info("MeRoomGroup", "MeRoomGroup showApplyFailUI" + show);
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        applyFailPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Visitors always count as having no family. Otherwise the ids 0 and 11222 both count as
     * empty: id 0 gives true, id 42 gives false.
     */
    private boolean isFamilyEmpty() {
        boolean isfamilyEmpty;
        if (AppSettings.getInstance().isVisitor()) {
            //游客
            isfamilyEmpty = true;
        } else {
            int familyId = AppSettings.getInstance().getFamilyId();
            isfamilyEmpty = (familyId == 11222) || (familyId == 0);
        }
        return isfamilyEmpty;
    }

    public void release() {
        // Calls the static release on the shared helper rather than anything held by this panel; a
        // later applyForActor fetches the helper again through getInstance.
        ApplyLiveHelper.release();
    }
}
