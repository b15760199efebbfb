/*
 * Builds the room fragment for each push-room mode flag; every nested fragment class reports a
 * fixed mode and reaches its room through the static mParent. Each new factory points mParent at
 * its own room, so all fragments, whichever factory made them, see the most recently built room.
 * release clears mParent only if it still holds this factory's room, which keeps a newer factory's
 * room in place when an older factory is released afterwards.
 */
package com.galmeto.meshow;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.kkpush.room.FragmentFactory;
import com.galmeto.meshow.push.fragment.BuyVertPushFragment;
import com.galmeto.meshow.push.fragment.MeshowHoriPushFragment;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import com.galmeto.meshow.push.fragment.ProgramPushFragment;

public class PushFragmentFactory implements FragmentFactory {

    /**
     * Static so that fragments, created with no arguments, can find the room; it is shared by
     * every factory instance.
     */
    protected static BaseKKPushRoom mParent;

    /**
     * Kept per instance so release can tell whether mParent still belongs to this factory.
     */
    private final BaseKKPushRoom mOwnRoom;

    public PushFragmentFactory(BaseKKPushRoom activity) {
        mParent = activity;
        mOwnRoom = activity;
    }


    public static class DefaultFragment extends MeshowVertPushFragment {
        @Override
        public CommonRoom getRoom() {
            // getRoom and getRoom2 both return the shared mParent, which is null after release.
            return getRoom2();
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomFlags.MODE_VERT;
        }

        @Override
        public BaseKKPushRoom getRoom2() {
            return mParent;
        }
    }

    public static class ProgramFragment extends ProgramPushFragment {
        @Override
        public CommonRoom getRoom() {
            return getRoom2();
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomFlags.MODE_PROGRAM;
        }

        @Override
        public BaseKKPushRoom getRoom2() {
            return mParent;
        }
    }

    public static class BuyVertFragment extends BuyVertPushFragment {
        @Override
        public CommonRoom getRoom() {
            return getRoom2();
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomFlags.MODE_BUY_VERT;
        }

        @Override
        public BaseKKPushRoom getRoom2() {
            return mParent;
        }
    }

    public static class HoriFragment extends MeshowHoriPushFragment {
        @Override
        public CommonRoom getRoom() {
            return getRoom2();
        }


        @Override
        public int getRoomMode() {
            return RoomConstants.RoomFlags.MODE_HORI;
        }

        @Override
        public BaseKKPushRoom getRoom2() {
            return mParent;
        }
    }

    public static class PreviewFragment extends com.galmeto.meshow.push.fragment.PreviewFragment {

        @Override
        public CommonRoom getRoom() {
            return getRoom2();
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomFlags.MODE_PREVIEW;
        }

        @Override
        public BaseKKPushRoom getRoom2() {
            return mParent;
        }
    }

    /**
     * Unknown flags, MODE_VERT included, fall through to DefaultFragment; MODE_PREVIEW is not
     * matched here and is served only by newPreviewFragment.
     */
    @Override
    public BaseRoomFragment newFragment(int flag) {

        if (flag == RoomConstants.RoomFlags.MODE_HORI) {
            return new HoriFragment();
        }

        if (flag == RoomConstants.RoomFlags.MODE_PROGRAM) {
            return new ProgramFragment();
        }

        if (flag == RoomConstants.RoomFlags.MODE_BUY_VERT) {
            return new BuyVertFragment();
        }

        return new DefaultFragment();
    }

    @Override
    public BaseRoomFragment newPreviewFragment() {
        return new PreviewFragment();
    }

    /**
     * Clears the shared room reference if it still points at this factory's room; fragments still
     * alive afterwards get null from getRoom() and getRoom2().
     */
    @Override
    public void release() {
        if (mParent == mOwnRoom) {
            mParent = null;
        }
    }
}
