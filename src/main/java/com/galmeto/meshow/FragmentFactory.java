/*
 * Chooses which room fragment to build for a room type and screen state, and supplies the nested
 * fragment subclasses that tie shared room base classes to the current room. Both new*Fragment
 * methods reduce roomType to a kind with RoomConstants.RoomModes.extractKind and switch on it;
 * newHoriFragment can return null, while newVertFragment always builds a fragment. Every nested
 * fragment answers getRoom() from the static mParent set by the latest constructor, so those
 * fragments see no room once release() clears it. Several also override getMaskedType and
 * getRoomMode with fixed or readiness-dependent values.
 */
package com.galmeto.meshow;

import com.galmeto.game.room.vr.VRHoriFragment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.RoomFragmentFactory;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.meshow.room.UI.fragment.GuestRankFragment;
import com.galmeto.meshow.room.UI.fragment.ProgramFragment;
import com.galmeto.meshow.room.UI.fragment.RankFragment;
import com.galmeto.meshow.room.UI.vert.AudioVertFragment;
import com.galmeto.meshow.room.UI.vert.AuctionVertFragment;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.UI.vert.GuestVertFragment;
import com.galmeto.meshow.room.UI.vert.ProgramVertFragment;
import com.galmeto.meshow.room.UI.vert.VertMicRoom;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment2;
import com.galmeto.meshow.room.dollive.DollLiveFragment;

public class FragmentFactory implements RoomFragmentFactory {

    /**
     * Static, so every nested fragment class reaches the room given to the most recent factory;
     * release() clears it if it is still this factory's room, after which getRoom() returns null.
     */
    static BaseKKRoom mParent;

    /**
     * Room this factory installed; release() compares it with mParent so that releasing an older
     * factory leaves a newer factory's room in place.
     */
    private final BaseKKRoom mOwnRoom;

    /**
     * Overwrites the shared mParent, so fragments built by any earlier factory also start
     * returning this room.
     */
    public FragmentFactory(BaseKKRoom parent) {
        mParent = parent;
        mOwnRoom = parent;
    }

    /**
     * Only the kind part of roomType selects the fragment, and screenMode matters only for kinds
     * 1, 2 and 9; unlisted kinds fall to default. For example kind 9 with screenMode 0 gives
     * HoriRoomFragment1, kind 13 gives VrHoriRoomFragment12, and kind 5 gives HoriRoomFragment1
     * through default.
     */
    @Override
    public BaseRoomFragment newHoriFragment(int roomType, int screenMode) {
        BaseRoomFragment fragment;
        int kind = RoomConstants.RoomModes.extractKind(roomType);
        switch (kind) {
            case 1:
            case 2:
            case 9:
                // screenMode 2 yields no fragment for these kinds, so callers must handle a null
                // result.
                if (screenMode == 2)
                    fragment = null;
                else
                    fragment = new HoriRoomFragment1();
                break;
            case 12:
            case 13:
                fragment = new VrHoriRoomFragment12();
                break;
            case 7:
                fragment = new HoriRoomFragment7();
                break;
            case 8:
                fragment = new HoriRoomFragment8();
                break;
            // These kinds get no fragment here, though newVertFragment builds one for each:
            // VertRoomFragment14, DollRoomFragment and VertRoomFragment17.
            case 14:
            case 16:
            case 17:
                fragment = null;
                break;
            default:
                fragment = new HoriRoomFragment1();
                break;
        }
        return fragment;
    }

    /**
     * @param roomType      房间类型
     * @param orientationTo 当前屏幕的模式
     */
    @Override
    public BaseRoomFragment newVertFragment(int roomType, int orientationTo) {
        // orientationTo is not read; the fragment depends only on the kind, and every branch
        // creates a new instance, so this never returns null.
        int kind = RoomConstants.RoomModes.extractKind(roomType);
        BaseRoomFragment fragment;
        switch (kind) {
            case 1:
            case 2:
            case 9:
            // Kinds 11 and 19 share the fragment used for 1, 2 and 9 here, whereas newHoriFragment
            // sends 11 and 19 to its default.
            case 11:
            case 19:
                fragment = new VertRoomFragment11();
                break;
            case 8:
                fragment = new VertRoomFragment8();
                break;
            case 12:
            case 13:
                fragment = new VertRoomFragment12();
                break;
            case 14:
                fragment = new VertRoomFragment14();
                break;
            case 17:
                fragment = new VertRoomFragment17();
                break;
            case 16:
                fragment = new DollRoomFragment();
                break;
            case 20:
                fragment = new VertRoomFragment20();
                break;
            case 7:
                fragment = new VertRoomFragment7();
                break;
            // Unlisted kinds, such as 3, fall back to VertRoomFragment1.
            default:
                fragment = new VertRoomFragment1();
                break;
        }
        return fragment;
    }

    /**
     * Its getRoom() reads mParent through initLoadingDialog(), so it returns whatever room the
     * latest factory installed, or null after that factory's release(); getMaskedType simply
     * passes state on to RankFragment.
     */
    public static class HoriRoomFragment1 extends RankFragment {

        @Override
        public BaseKKRoom getRoom() {
            return initLoadingDialog();
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getMaskedType(int state) {
            return super.getMaskedType(state);
        }
    }


    /**
     * Same shared-room lookup as HoriRoomFragment1, reached through getParentRoom() on a
     * GuestRankFragment base; built for kind 7.
     */
    public static class HoriRoomFragment7 extends GuestRankFragment {

        @Override
        public BaseKKRoom getRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getMaskedType(int state) {
            return super.getMaskedType(state);
        }
    }

    /**
     * Built for kind 8; getRoom() returns the shared mParent and getMaskedType defers to
     * ProgramFragment.
     */
    public static class HoriRoomFragment8 extends ProgramFragment {

        @Override
        public BaseKKRoom getRoom() {
            return initLoadingDialog();
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getMaskedType(int state) {
            return super.getMaskedType(state);
        }

    }

    /**
     * Built for kinds 12 and 13; getRoom() is declared as CommonRoom but returns the BaseKKRoom
     * held in mParent.
     */
    public static class VrHoriRoomFragment12 extends VRHoriFragment {

        @Override
        public CommonRoom getRoom() {
            return guideMic();
        }

        public BaseKKRoom guideMic() {
            return mParent;
        }

        /**
         * Ignores state: starts from 2 and ORs in bit 1 when the application reports isReady(), so
         * the result is 3 when ready and 2 otherwise.
         */
        @Override
        public int getMaskedType(int state) {
            int maskedState = 2;
            if (KKCommonApplication.getInstance().isReady()) {
                maskedState |= 1;
            }
            return maskedState;
        }

        /**
         * Reports toAltCategoryCode(12), whereas VertRoomFragment12 for the same kinds reports
         * toCategoryCode(12).
         */
        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toAltCategoryCode(12);
        }
    }


    /**
     * Fallback fragment for any kind newVertFragment does not list.
     */
    public static class VertRoomFragment1 extends VertRoomFragment {

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        /**
         * Fixed at 1 whatever state is passed; VertRoomFragment20, 7, 8, 14 and DollRoomFragment
         * return the same constant.
         */
        @Override
        public int getMaskedType(int state) {
            return 1;
        }

        /**
         * Reports the category code for 1 even when built as the fallback for an unlisted kind.
         */
        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(1);
        }
    }

    /**
     * Built for kind 20; room lookup goes through initLoadingDialog() to the shared mParent.
     */
    public static class VertRoomFragment20 extends AuctionVertFragment{

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        @Override
        public int getMaskedType(int state) {
            return 1;
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(20);
        }

    }

    /**
     * Built for kind 7; getRoom() reaches mParent through getParentRoom().
     */
    public static class VertRoomFragment7 extends GuestVertFragment {

        @Override
        public CommonRoom getRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getMaskedType(int state) {
            return 1;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(7);
        }
    }

    /**
     * Built for kind 8; it does not override getRoomMode, so the mode comes from
     * ProgramVertFragment.
     */
    public static class VertRoomFragment8 extends ProgramVertFragment {

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getMaskedType(int state) {
            return 1;
        }

    }

    /**
     * Built for kinds 1, 2, 9, 11 and 19 but always reports category code 11; getMaskedType is
     * inherited from VertMicRoom, and the getTopMarginOffset override only defers to it.
     */
    public static class VertRoomFragment11 extends VertMicRoom {

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(11);
        }

        @Override
        protected int getTopMarginOffset() {
            return super.getTopMarginOffset();
        }
    }

    /**
     * Built for kind 16, which newHoriFragment maps to null.
     */
    public static class DollRoomFragment extends DollLiveFragment{
        @Override
        public CommonRoom getRoom() {
            return getParentRoom();
        }

        @Override
        public int getMaskedType(int state){
            return  1;
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(16);
        }
    }

    public static class VertRoomFragment12 extends VertRoomFragment2 {

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        /**
         * The reverse of VrHoriRoomFragment12: returns 1 while the application is not ready and 0
         * once it is, ignoring state.
         */
        @Override
        public int getMaskedType(int state) {
            int maskedState = 0;
            if (!KKCommonApplication.getInstance().isReady()) {
                maskedState |= 1;
            }
            return maskedState;
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(12);
        }
    }

    /**
     * Built for kind 17; unlike most siblings it keeps AudioVertFragment's getMaskedType.
     */
    public static class VertRoomFragment17 extends AudioVertFragment {

        @Override
        public CommonRoom getRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(17);
        }
    }

    /**
     * Built for kind 14; getMaskedType is fixed at 1 and the mode is category code 14.
     */
    public static class VertRoomFragment14 extends DateVertFragment {

        @Override
        public CommonRoom getRoom() {
            return initLoadingDialog();
        }

        @Override
        public int getMaskedType(int state) {
            return 1;
        }

        public BaseKKRoom initLoadingDialog() {
            return mParent;
        }

        @Override
        public int getRoomMode() {
            return RoomConstants.RoomCategories.toCategoryCode(14);
        }
    }

    /**
     * ORs bit 1 into orientation when both arguments are equal. For example (2, 2) gives 3 and (2,
     * 4) gives 2; an odd orientation already has bit 1 set, so the result equals orientation
     * either way.
     */
    public static int getLastOrientationType(int orientation, int pkOrientation) {
        int sType = 0;
        if (pkOrientation == orientation)
            sType |= 1;
        return sType | orientation;
    }

    @Override
    public void release() {
        // Only drops the shared static room, and only if a newer room's factory has not replaced
        // it, so fragments built by this factory return null from getRoom() afterwards.
        if (mParent == mOwnRoom)
            mParent = null;

    }

}
