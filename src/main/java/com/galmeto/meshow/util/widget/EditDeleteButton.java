/*
 * Wraps an EditText from an inflated layout together with a delete button whose visibility follows
 * the text: shown while the text is non-empty, gone once it is empty. Clicking the button clears
 * the text, which fires the watcher again and hides the button. setHint and getText pass straight
 * through to the EditText.
 */
package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galmeto.bang1.R;

public class EditDeleteButton extends LinearLayout {
    
    private ImageButton deleteButton;
    private EditText passwordInput;

    /**
     * Inflates no layout; setHint and getText need the fields that only the two-argument
     * constructor sets.
     */
    public EditDeleteButton(Context context) {
        super(context);
    }

    public EditDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so layout.findViewById and
        // findViewById search the same tree.
        View layout = inflater.inflate(R.layout.kk_edit_delete_show, this, true);
        passwordInput = (EditText)layout.findViewById(R.id.edit_input_pwd);
        deleteButton = (ImageButton)findViewById(R.id.btn_delete_pwd);
        passwordInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from code. For example, the delete
                // button clears the text to length 0, which sets the button GONE and also frees
                // its layout space.
                if (s.length() > 0) {
                    deleteButton.setVisibility(VISIBLE);
                } else {
                    deleteButton.setVisibility(GONE);
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
    }
    
    public void setHint(String text){
        passwordInput.setHint(text);
    }
    
    public String getText(){
        return passwordInput.getText().toString();
    }

}
