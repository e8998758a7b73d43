/*
 * Collects the settings for one dialog (mode, texts, resource ids, list items, a custom view and
 * callbacks) in a mutable object. Each setter stores its value and returns the same instance, so
 * calls can be chained in any order before the holder is handed on. Getters return each field
 * unchanged, with no checks or copies, so an unset id reads 0, an unset reference reads null and
 * the checked item reads -1. The nested interfaces describe how a dialog reports a result, a time
 * or a cancellation.
 */
package com.prilevel.androidtools.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prilevel.androidtools.interfaces.DIALOG_MODE;

import java.io.Serializable;

public class DialogParamsHolder implements Serializable {

    /// -- Interfaces ---
    public interface OnDialogResult {
        void showResult(DIALOG_MODE mode, Object initValue);
        void cancel(DIALOG_MODE mode);
    }

    public interface OnTimeSet {
        void onTimeSet();
    }

    /**
     * set receives the chosen time as a long, while cancel takes no arguments, unlike
     * OnDialogResult.cancel.
     */
    public interface OnDateTimeSet {
        void set(long time);
        void cancel();
    }


    /// --- Variables ---

    private DIALOG_MODE mode;
    private int errorCode;
    private String title;
    private CharSequence message;
    /**
     * The resource id fields default to 0; Android never issues 0 as a valid resource id, so 0 can
     * be read as not set.
     */
    private int drawableResId;
    private int positiveResId;
    private int neutralResId;
    private int negativeResId;
    private int arrayResId;
    /**
     * Items can come either from the array resource above or from this array; the holder keeps
     * both and does not choose between them.
     */
    private Object[] items;
    /**
     * Starts at -1 rather than 0 so a fresh holder does not preselect the first item; -1 is the
     * value Android's single-choice lists take for no selection.
     */
    private int checkedItem = -1;
    /**
     * Kept apart from onClickListener so clicks on list items and clicks on buttons can go to
     * different handlers.
     */
    private DialogInterface.OnClickListener itemOnClickListener;
    private View view;
    private OnDialogResult onDialogResult;
    private OnTimeSet onTimeSet;
    private OnDateTimeSet onDateTimeSet;
    private boolean status;
    /**
     * An untyped value with no check on its class; readers of getInitValue must know what type to
     * cast to.
     */
    private Object initValue;
    private Object tag;
    private DialogInterface.OnClickListener onClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;


    /**
     * Like every setter in this class, it stores the value as given and returns this for chaining.
     */
    public DialogParamsHolder setArrayResId(int arrayResId) {
        this.arrayResId = arrayResId;
        return this;
    }

    public DialogParamsHolder setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        return this;
    }

    public DialogParamsHolder setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
        return this;
    }

    public DialogParamsHolder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public DialogParamsHolder setInitValue(Object initValue) {
        this.initValue = initValue;
        return this;
    }

    public DialogParamsHolder setItemOnClickListener(DialogInterface.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
        return this;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getItems.
     */
    public DialogParamsHolder setItems(Object[] items) {
        this.items = items;
        return this;
    }

    public DialogParamsHolder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogParamsHolder setMode(DIALOG_MODE mode) {
        this.mode = mode;
        return this;
    }

    public DialogParamsHolder setNegativeResId(int negativeResId) {
        this.negativeResId = negativeResId;
        return this;
    }

    public DialogParamsHolder setNeutralResId(int neutralResId) {
        this.neutralResId = neutralResId;
        return this;
    }

    public DialogParamsHolder setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public DialogParamsHolder setOnDateTimeSet(OnDateTimeSet onDateTimeSet) {
        this.onDateTimeSet = onDateTimeSet;
        return this;
    }

    public DialogParamsHolder setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
        return this;
    }

    public DialogParamsHolder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public DialogParamsHolder setOnTimeSet(OnTimeSet onTimeSet) {
        this.onTimeSet = onTimeSet;
        return this;
    }

    public DialogParamsHolder setPositiveResId(int positiveResId) {
        this.positiveResId = positiveResId;
        return this;
    }

    public DialogParamsHolder setStatus(boolean status) {
        this.status = status;
        return this;
    }

    public DialogParamsHolder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DialogParamsHolder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogParamsHolder setView(View view) {
        this.view = view;
        return this;
    }

    public DIALOG_MODE getMode() {
        return mode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * Defaults to false until setStatus is called.
     */
    public boolean isStatus() {
        return status;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getPositiveResId() {
        return positiveResId;
    }

    public int getNeutralResId() {
        return neutralResId;
    }

    public int getNegativeResId() {
        return negativeResId;
    }

    public int getArrayResId() {
        return arrayResId;
    }

    public Object[] getItems() {
        return items;
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public DialogInterface.OnClickListener getItemOnClickListener() {
        return itemOnClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public View getView() {
        return view;
    }

    public OnDialogResult getOnDialogResult() {
        return onDialogResult;
    }

    public OnTimeSet getOnTimeSet() {
        return onTimeSet;
    }

    public OnDateTimeSet getOnDateTimeSet() {
        return onDateTimeSet;
    }

    public Object getInitValue() {
        return initValue;
    }

    public Object getTag() {
        return tag;
    }

}
