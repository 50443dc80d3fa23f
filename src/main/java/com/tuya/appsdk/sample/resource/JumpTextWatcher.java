/*
 * Moves focus onward when Enter is typed into a text field: it strips the line break from the
 * field's text and passes focus to the next view, if one was given.
 */
package com.tuya.appsdk.sample.resource;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class JumpTextWatcher implements TextWatcher {
    private EditText mThisView = null;
    private View mNextView = null;

    public JumpTextWatcher(EditText thisView, View nextView) {
        mThisView = thisView;
        if (null != nextView)
            mNextView = nextView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Any carriage return or line feed triggers the jump, such as one from a pressed Enter
        // key. setText runs this watcher again, but the stripped text has no line break, so that
        // second pass does nothing.
        if (str.indexOf("\r") >= 0 || str.indexOf("\n") >= 0) {
            mThisView.setText(str.replace("\r", "").replace("\n", ""));
            if (null != mNextView) {
                mNextView.requestFocus();
                // An EditText next view gets its cursor placed at the end of its text. Any other
                // next view is cast to Button and clicked.
                if (mNextView instanceof EditText) {
                    EditText nextEditText = (EditText) mNextView;
                    nextEditText.setSelection(nextEditText.getText().length());
                } else {
                    ((Button) mNextView).callOnClick();
                }
            }
        }
    }
}
