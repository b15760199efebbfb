package com.galmeto.lib;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field the game view uses for keyboard input.
 */
public class Cocos2dxEditBox extends EditText {

    public Cocos2dxEditBox(Context context) {
        super(context);
    }
}
