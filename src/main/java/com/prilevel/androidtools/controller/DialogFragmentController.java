/*
 * Shows a single dialog fragment under the tag "dialog". The constructor begins a transaction and
 * queues removal of any fragment already under that tag. show then shows, through that same
 * transaction, the dialog that a subclass returns from getDialog for the params' mode. build
 * creates a MainDialog subclass by reflection and hands it the params, falling back to the
 * subclass's getMainDialog when instantiation fails.
 */
package com.prilevel.androidtools.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

/**
 * The abstract dialog controller
 */
public abstract class DialogFragmentController {
    private FragmentTransaction fragmentTransaction;
    private DialogParamsHolder dialogParams;

    /**
     * The constructor
     */
    protected DialogFragmentController(final DialogParamsHolder dialogParams, final FragmentManager fragmentManager) {
        this.fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment fragment = fragmentManager.findFragmentByTag("dialog");
        if (fragment != null) {
            this.fragmentTransaction.remove(fragment);
        }
        this.dialogParams = dialogParams;
    }

    /**
     * Show the dialog
     */
    public DialogFragment show() {
        final DIALOG_MODE mode = this.dialogParams.getMode();
        final DialogFragment dialogFragment = getDialog(mode, this.dialogParams);
        // When the subclass returns null, nothing is shown, the queued removal is never committed,
        // and null is returned.
        if (dialogFragment != null) {
            dialogFragment.show(this.fragmentTransaction, "dialog");
        }
        return dialogFragment;
    }

    /**
     * Get the abstract dialog
     */
    protected abstract DialogFragment getDialog(final DIALOG_MODE mode, final DialogParamsHolder dialogParams);

    /**
     * Build the dialog
     */
    protected MainDialog build(final Class<?> clazz, final DialogParamsHolder dialogParams) {
        MainDialog fragment = null;

        try {
            // This needs an accessible no-argument constructor. On InstantiationException or
            // IllegalAccessException, the fallback from getMainDialog is returned without
            // setDialogParams being called on it.
            fragment = (MainDialog) clazz.newInstance();
            fragment.setDialogParams(dialogParams);
        } catch (InstantiationException | IllegalAccessException e) {
            fragment = getMainDialog();
        }
        return fragment;
    }

    /**
     * Default dialog
     */
    protected abstract MainDialog getMainDialog();
}
