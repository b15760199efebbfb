/*
 * Callback that receives a selected emoticon's name and a type code.
 */
package com.galmeto.meshow.room.chat;

public interface OnEmoSelectListener {

    void onSelected(String name, int type);

}
