/*
 * Reacts to mic-seat events from OnMicMessageHandler on behalf of an OnMicManager. Each event
 * writes shared state on the manager (mode, onMic, pushUrl) right away on the thread that delivers
 * the event, then posts seat-list, view and listener updates to owner.uiHandler. Seat lookups all
 * go through owner.micCallback, so a member is recognised as the local user only while its seat is
 * still in that list. onAddressReceived stores the push address that the manager later uses to
 * start streaming once the camera surface is ready.
 */
package com.galmeto.meshow.room.onmic;

import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.List;

class OnMicListenerImpl implements OnMicMessageHandler.OnMicListener {
    /**
     * Set before each post; each posted runnable reads the copy taken when it was posted, so a
     * later event does not change an earlier runnable's value.
     */
    boolean micActive;
    final OnMicManager owner;
    /**
     * Only the newest pool is kept; onAddressReceived releases the previous one before replacing
     * it.
     */
    private SoundPool cuePool;

    OnMicListenerImpl(OnMicManager ownerRef) {
        this.owner = ownerRef;
        this.micActive = false;
    }

    @Override
    public void onModeUpdated(final int mode, final int sortIndex) {
        DebugLog.info(OnMicManager.TAG, "onRoomOnlineOrOffline mode = " + mode);
        owner.mode = mode;
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micListener != null) {
                    owner.micListener.onModeChanged(mode);
                }

                if (owner.micCallback != null) {
                    owner.micCallback.swapSeats(mode, sortIndex);
                }

                owner.micViewManager.onSortChanged(mode);

                // A mode change ends the local user's mic session; onMic is read when the runnable
                // runs, not when the event arrived.
                if (owner.onMic) {
                    owner.stopMic();
                }
            }
        });
    }

    @Override
    public void onUserConnected(final RoomMember roomMember) {
        DebugLog.info(OnMicManager.TAG, "onAddUserToMicList roomMember = " + roomMember);
        micActive = false;
        if (roomMember != null && AppSettings.getInstance().isSelf(roomMember.getUserId())) {
            owner.onMic = true;
            micActive = true;
            if (owner.micListener != null) {
                owner.micListener.setMicEntryVisible(false);
            }
        }
        final boolean active = micActive;
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micCallback != null) {
                    owner.micCallback.addSeat(roomMember);
                }
                if (owner.micViewManager != null && active) {
                    // isOnMic() is read at run time, so if stopMic ran in between, the end-mic
                    // icon is shown hidden.
                    owner.micViewManager.setEndMicIconVisible(owner.isOnMic());
                }
            }
        });
    }

    @Override
    public void onUserRemoved(final int sortIndex) {
        DebugLog.info(OnMicManager.TAG, "onRemoveUserFromMicList sortIndex = " + sortIndex);
        micActive = false;
        // The seat must be looked up here, before the posted onSeatClose removes it, or the local
        // user could no longer be recognised.
        if (owner.micCallback != null) {
            RoomMember roomMember = owner.micCallback.getSeat(sortIndex);
            if (roomMember != null && AppSettings.getInstance().isSelf(roomMember.getUserId())) {
                // stopMic only acts while isOnMic() is true, so it has to run before onMic is
                // cleared; clearing first would skip the engine release and the mic-off message.
                if (owner.onMic) {
                    owner.stopMic();
                }
                owner.onMic = false;
                micActive = true;
            }
        }
        final boolean active = micActive;
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micCallback != null) {
                    owner.micCallback.onSeatClose(sortIndex);
                }
                if (owner.micViewManager != null && active) {
                    owner.micViewManager.setEndMicIconVisible(false);
                }
                if (owner.micListener != null && active) {
                    owner.micListener.onMicStopped();
                }
            }
        });
    }

    @Override
    public void onUserLeftSeat(final int sortIndex) {
        // The lookup runs inside the posted runnable, so it sees the seat list as it is when the
        // runnable runs; only the local user gets the removal tip.
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micCallback != null) {
                    RoomMember roomMember = owner.micCallback.getSeat(sortIndex);
                    if (roomMember != null && AppSettings.getInstance().isSelf(roomMember.getUserId())) {
                        if (owner.micViewManager != null) {
                            owner.micViewManager.showRemoveTip();
                        }
                        DebugLog.info(OnMicManager.TAG, "showRemoveMicDialog");
                    }
                }
            }
        });
    }

    @Override
    public void onUserStateChanged(final int sortIndex) {
        DebugLog.info(OnMicManager.TAG, "stateWaitToMic sortIndex = " + sortIndex);
        if (owner.micCallback != null) {
            owner.micCallback.onSeatOpen(sortIndex);
        }
    }

    @Override
    public void onUserLive(final int sortIndex) {
        DebugLog.info(OnMicManager.TAG, "stateMicToLive sortIndex = " + sortIndex);
        if (owner.micCallback != null) {
            owner.micCallback.onSeatLock(sortIndex);
        }
    }

    @Override
    public void onUserBackToSeat(final int sortIndex) {
        DebugLog.info(OnMicManager.TAG, "stateLiveToMic sortIndex = " + sortIndex);
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micListener != null && owner.micCallback != null) {
                    RoomMember roomMember = owner.micCallback.getSeat(sortIndex);
                    if (roomMember != null && AppSettings.getInstance().isSelf(roomMember.getUserId())) {
                        owner.micListener.onMicStopped();
                        if (owner.micViewManager != null) {
                            owner.micViewManager.setLiveMode(false);
                            if (owner.cameraController != null) {
                                owner.micViewManager.updateVideoState(owner.cameraController.isPreviewing(), owner
                                        .cameraController.isFrontCamera(), owner.cameraController.isFlashSupported());
                            }
                        }
                    }

                    if (owner.micCallback != null) {
                        owner.micCallback.onSeatUnlock(sortIndex);
                    }
                }
            }
        });
    }

    @Override
    public void onSortInfoReceived(final int state, final int sortIndex, final int rule) {
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micCallback != null) {
                    owner.micCallback.moveSeat(state, sortIndex, rule);
                }
            }
        });
    }

    @Override
    public void onAddressReceived(final String newPushUrl) {
        DebugLog.info(OnMicManager.TAG, "onStartMic pushUrl = " + newPushUrl);
        owner.pushUrl = newPushUrl;
        // A new SoundPool is built for each address and the previous one is released; the cue
        // plays and the toast shows only once loading finishes.
        if (cuePool != null) {
            cuePool.release();
        }
        // Up to 5 simultaneous streams on the music stream, with sample-rate quality 0.
        SoundPool pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        cuePool = pool;
        // The load listener is set before load() is called.
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool loaded, final int sampleId, int status) {
                // The load callback is moved onto the handler's thread; the sample plays once at
                // full left and right volume, priority 0, no loop, normal rate, and the toast
                // shows with it.
                owner.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                        Toast.makeText(owner.context, R.string.onlive_reade_tip, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // The cue file is read from AppConfig.soundCacheDir under the fixed name notification.aac.
        pool.load(AppConfig.soundCacheDir + "notification.aac", 1);
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micViewManager != null) {
                    owner.micViewManager.show();
                }
            }
        });
    }

    @Override
    public void onEngineChanged(final String audioPath) {
        DebugLog.info(OnMicManager.TAG, "onMicToLive audioPath = " + audioPath);
        // Nothing happens when audioPath is null or empty, or when owner.mode is 4.
        if (!TextUtils.isEmpty(audioPath) && owner.mode != 4) {
            owner.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (owner.micListener != null) {
                        owner.micListener.onMicToLive(audioPath);
                    }
                    if (owner.micViewManager != null) {
                        owner.micViewManager.setLiveMode(true);
                        if (owner.cameraController != null) {
                            owner.micViewManager.updateVideoState(owner.cameraController.isPreviewing(), owner
                                    .cameraController.isFrontCamera(), owner.cameraController.isFlashSupported());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMicListReceived(final List<RoomMember> members) {
        DebugLog.info(OnMicManager.TAG, "onGetMicList members = " + members);
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null list is ignored, so the current seats stay as they are.
                if (owner.micCallback != null && members != null) {
                    owner.micCallback.setSeats(members);
                }
            }
        });
    }

    @Override
    public void onMicCleared() {
        // Empties the whole seat list on the handler's thread.
        DebugLog.info(OnMicManager.TAG, "dismissMicProgress");
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.micCallback != null) {
                    owner.micCallback.clearSeats();
                }
            }
        });
    }

    @Override
    public void onErrorTip(final int errorMsgId) {
        DebugLog.info(OnMicManager.TAG, "showMicErrorTip");
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showShortToastById(owner.context, errorMsgId);
            }
        });
    }

    @Override
    public void onSessionStarted() {
        DebugLog.info(OnMicManager.TAG, "showVipDialog");
        owner.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                owner.showNotVipDialog();
            }
        });
    }
}
