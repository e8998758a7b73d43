/*
 * Single-method callback that is handed one item of type T.
 */
package com.prilevel.androidtools.interfaces;

public interface OnItemClickListener<T> {

    void onItemClickListener(T item);
}
