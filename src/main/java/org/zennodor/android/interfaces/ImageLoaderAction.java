/*
 * No-argument callback whose single method, doAction, runs some action.
 */
package org.zennodor.android.interfaces;

public interface ImageLoaderAction {
    void doAction ();
}
