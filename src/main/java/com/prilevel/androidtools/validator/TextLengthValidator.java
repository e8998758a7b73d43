/*
 * Validator that accepts null or empty text and otherwise requires at least minLength characters;
 * the no-argument constructor sets that minimum to 1.
 */
package com.prilevel.androidtools.validator;

import android.text.TextUtils;

import com.prilevel.androidtools.ui.ValidEditText;

public class TextLengthValidator implements ValidEditText.Validator {

    private int minLength;

    public TextLengthValidator(int minLength) {
        this.minLength = minLength;
    }

    public TextLengthValidator() {
        this.minLength = 1;
    }

    @Override
    public boolean isValid(CharSequence text) {
        return TextUtils.isEmpty(text) || text.length() >= minLength;
    }


}
