/*
 * Hosts the dynamic home page by keeping one root view and one DynamicPageController, and passing
 * lifecycle and app events on to that controller. onCreateView detaches and reuses a root view
 * that is still attached and sets viewReused, so onActivityCreated builds the controller and
 * registers the two listeners only for a fresh view. onResume calls the controller's onCancel,
 * onPause calls onBegin, and onDestroy calls onEnd before dropping both registrations.
 * MessageCenter messages and TaskManager results reset the hot tab's refresh time, mark a pending
 * switch to tab 1, and update the publish entry and the unread dot.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class DynamicFragment extends Fragment implements MessageCenter.MessageListener, ResultCallback {
    private View rootView;
    private DynamicPageController dynamicPage;
    /**
     * Set once the saved root view has been reattached; it is never cleared afterwards, so the
     * controller and listener setup happen at most once per fragment instance.
     */
    private boolean viewReused;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (dynamicPage != null) {
            // The saved pager index is read back only to decide startWithPage; the controller does
            // not restore the page itself.
            outState.putInt("position", dynamicPage.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view is reused only while it is still attached to its previous parent, which must
        // give it up before it can be returned again; otherwise a new view is inflated.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            viewReused = true;
        } else {
            rootView = inflater.inflate(R.layout.kk_dynamic_fragment, container, false);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped for a reused view, so a second controller and a second pair of registrations are
        // not created.
        if (!viewReused) {
            // With no saved state the position is 0 and startWithPage is false; a saved position
            // of 2 gives true.
            int position = savedInstanceState != null ? savedInstanceState.getInt("position", 0) : 0;
            boolean startWithPage = position > 0;
            dynamicPage = new DynamicPageController(getActivity(), rootView, startWithPage);
            // Both ids are kept so that onDestroy can unregister exactly these registrations.
            statusListenerId = MessageCenter.getInstance().registerListener(this);
            resultListenerId = TaskManager.getInstance().registerWithAlias(this, "DynamicFragment");
            if (!CommonSettings.getInstance().isLoginRequired()) {
                HttpManager.getInstance().buildLogoutRequest();
            }
        }
    }

    /**
     * Registration ids for MessageCenter and TaskManager; each is reset to null after it is
     * unregistered in onDestroy.
     */
    private String statusListenerId, resultListenerId;

    @Override
    public void onResume() {
        ImLogger.debug("hsw", "dynamicFrag resume");
        super.onResume();
        StatRemark.insertPage(getActivity(), "80", "99");

        if (dynamicPage != null) {
            // The controller's onCancel acts as its resume step: it refreshes the tabs, applies a
            // pending switch to tab 1 and updates the send icon.
            dynamicPage.onCancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dynamicPage != null) {
            // onBegin passes the pause on to every page.
            dynamicPage.onBegin();
        }
    }

    @Override
    public void onDestroy() {
        ImLogger.debug("hsw", "dynamicFrag destroy");
        super.onDestroy();
        if (dynamicPage != null) {
            // onEnd stops the pages, drops any posted handler work and detaches from
            // DynamicPublishManager; the listeners are released afterwards.
            dynamicPage.onEnd();
        }
        if (!TextUtils.isEmpty(statusListenerId)) {
            MessageCenter.getInstance().unregisterListener(statusListenerId);
            statusListenerId = null;
        }

        if (resultListenerId != null) {
            TaskManager.getInstance().unregister(resultListenerId);
            resultListenerId = null;
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        switch (msg.getMessageType()) {
            // Reloads the tab at the pager's current index.
            case 3010:
                if (dynamicPage != null) {
                    dynamicPage.refreshCurrent();
                }
                break;
            case 10001006:
            case 10001013:
            case 40000010:
            case 40000021:
            case 40000022:
            case 40001011:
                // Result code 402101 while this activity is on top opens the safe-login flow with
                // the message payload, and the rest of the handling is skipped.
                if (msg.getRc() == 402101 && CommonUtil.isActivityTop(getActivity())) {
                    RoomCommonUtils.openSafeLogin(getActivity(), (AbnormalLoginParam) msg.getData());
                    return;
                }
                // On success the hot tab's last refresh time is set to 0 so its next refresh is
                // due, and the pager moves to tab 1 on the next resume.
                if (msg.getRc() == 0 && dynamicPage != null) {
                    if (dynamicPage.getDynamicTab() != null) {
                        dynamicPage.getDynamicTab().setLastRefreshTime(0);
                    }
                    dynamicPage.markPendingSwitch();
                    dynamicPage.refreshPublishEntry();
                }
                break;
            case 10001025:
                // Same handling as the group above, but without the safe-login check; any non-zero
                // result does nothing.
                if (msg.getRc() != 0) {
                    break;
                } else {
                    if (dynamicPage != null) {
                        if (dynamicPage.getDynamicTab() != null) {
                            dynamicPage.getDynamicTab().setLastRefreshTime(0);
                        }
                        dynamicPage.markPendingSwitch();
                    }
                    if (dynamicPage != null) {
                        dynamicPage.refreshPublishEntry();
                    }
                }
                break;
            case 10002046:
                // A failure hides the dot, a positive lParam shows it (only if the HotDynamicPage
                // is off screen), and zero or a negative value hides it.
                if (msg.getRc() != 0) {
                    dynamicPage.hideUnreadFlag();
                    break;
                } else if (msg.getLParam() > 0) {
                    dynamicPage.showUnreadFlag();
                    break;
                }
                dynamicPage.hideUnreadFlag();
                break;
        }
    }


    @Override
    public void onResult(BaseParser baseParser) {
        // Unlike the message handlers, this status refreshes the hot tab right away and switches
        // to tab 1 immediately through selectPublishTab, as well as marking the pending switch.
        if (baseParser.getStatus() == -65517) {
            if (dynamicPage != null) {
                if (dynamicPage.getDynamicTab() != null) {
                    dynamicPage.getDynamicTab().setLastRefreshTime(0);
                    dynamicPage.getDynamicTab().refreshIfDue();
                }
                dynamicPage.markPendingSwitch();
                dynamicPage.selectPublishTab();
            }
            if (dynamicPage != null) {
                dynamicPage.refreshPublishEntry();
            }
        }
    }
}
