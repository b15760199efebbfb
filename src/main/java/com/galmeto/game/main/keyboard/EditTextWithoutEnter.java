/*
 * EditText whose input connection clears IME_FLAG_NO_ENTER_ACTION from the editor options.
 * Multi-line text views set that flag by default, so clearing it lets the soft keyboard show the
 * configured editor action instead of a plain newline key.
 */
package com.galmeto.game.main.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextWithoutEnter extends EditText {

    public EditTextWithoutEnter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithoutEnter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When the parent provides no connection, null is returned and outAttrs is left unchanged.
        if (connection == null) {
            return null;
        }
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

}
