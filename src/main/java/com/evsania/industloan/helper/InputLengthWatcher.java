package com.evsania.industloan.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText at most maxLength characters: longer input (typed or pasted) is
 * cut back and the cursor is put at the end.
 */
public class InputLengthWatcher implements TextWatcher {
    private final EditText editText;
    private final int maxLength;

    public InputLengthWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Deleting re-enters this watcher once, now with a length within the limit.
            s.delete(maxLength, s.length());
            editText.setSelection(s.length());
        }
    }
}
