/*
 * Creates room pages by type, or a preview page, and has a release step.
 */
package com.galmeto.kkpush.room;

public interface FragmentFactory {
    BaseRoomFragment newFragment(int type);

    BaseRoomFragment newPreviewFragment();

    void release();
}
