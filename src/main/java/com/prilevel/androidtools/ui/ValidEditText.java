/*
 * An edit text that marks input invalid when it is required and empty or when a supplied Validator
 * rejects it. Validation runs when focus is lost, any text change clears the mark, and the mark is
 * kept as the view's selected state, so a state-based background can show it. Attributes set
 * whether input is required and an optional background resource.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.prilevel.androidtools.R;

public class ValidEditText extends CleanableEditText {
    public interface Validator {
        boolean isValid(CharSequence s);
    }

    private class FocusChanged implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validate();
            }
        }
    }

    private class ResetError implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit, even one leaving the text invalid, clears the mark until validate runs
            // again.
            setError(false);
        }
    }

    /**
     * Defaults to true; the required attribute keeps this value when absent.
     */
    private boolean isRequired = true;
    private Validator validator;

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    @SuppressWarnings("unused")
    public ValidEditText(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("unused")
    public ValidEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        init(context, attrs);
    }

    @SuppressWarnings("unused")
    public ValidEditText(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        init(context, attrs);
    }

    @SuppressWarnings("unused")
    public boolean isRequired() {
        return isRequired;
    }

    private void init() {
        // Goes through CleanableEditText's override: handed to the controller when one exists,
        // otherwise installed on the view.
        setOnFocusChangeListener(new FocusChanged());
        addTextChangedListener(new ResetError());
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ValidEditText,
                0, 0);

        try {
            setRequired(a.getBoolean(R.styleable.ValidEditText_required, isRequired()));
            if(a.hasValue(R.styleable.ValidEditText_view)) {
                setBackgroundResource(a.getResourceId(R.styleable.ValidEditText_view,0));
            }
        } finally {
            a.recycle();
        }
    }

    @SuppressWarnings("unused")
    public String getString() {
        Editable editable = getText();
        // An empty string, never null, when there is no Editable.
        return editable != null ? editable.toString() : "";
    }

    @SuppressWarnings("WeakerAccess")
    public void setError(boolean error) {
        // The selected state doubles as the error flag, so other code changing selection changes
        // it too.
        setSelected(error);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isError() {
        return isSelected();
    }

    /**
     * Required and empty is an error without asking the validator; not required and empty passes
     * only if the validator is null or accepts the empty text.
     */
    private boolean isError(CharSequence s) {
        return (
                (isRequired && TextUtils.isEmpty(s))
                || (validator != null && !validator.isValid(s))
        );
    }

    public void validate() {
        setError(isError(getText()));
    }
}
