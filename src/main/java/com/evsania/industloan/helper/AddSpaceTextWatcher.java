package com.evsania.industloan.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the characters of an EditText with spaces while typing (a bank card number reads
 * "6222 0000 1111 2222 333") and caps the grouped text at maxLength characters. The constructor
 * attaches the watcher to the EditText. Readers strip the spaces again with replaceAll(" ", "").
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum SpaceType {
        /** 每4位一个空格 */
        defaultType
    }

    private final EditText editText;
    private final int maxLength;
    private SpaceType spaceType = SpaceType.defaultType;
    private boolean formatting;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
        afterTextChanged(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        int cursor = editText.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        // The cursor is kept behind the same number of non-space characters.
        int charsBeforeCursor = 0;
        for (int i = 0; i < cursor; i++) {
            if (text.charAt(i) != ' ') {
                charsBeforeCursor++;
            }
        }
        String formatted = format(text);
        if (formatted.equals(text)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;

        int pos = 0;
        int seen = 0;
        while (pos < formatted.length() && seen < charsBeforeCursor) {
            if (formatted.charAt(pos) != ' ') {
                seen++;
            }
            pos++;
        }
        editText.setSelection(Math.min(pos, editText.length()));
    }

    private String format(String text) {
        int groupSize = 4; // SpaceType.defaultType
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                continue;
            }
            if (count > 0 && count % groupSize == 0) {
                sb.append(' ');
            }
            sb.append(c);
            count++;
        }
        if (sb.length() > maxLength) {
            sb.setLength(maxLength);
        }
        // A cut may end on a separator, which is dropped.
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
