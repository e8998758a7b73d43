/*
 * Describes one menu entry by id, title string resource, optional icon and a count. It offers
 * chained setters, and its constructors turn an icon resource id into a Drawable when the entry is
 * built.
 */
package com.prilevel.androidtools.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.Serializable;

public class MenuItemHolder implements Serializable {

    private int id;
    private int titleId;
    private Drawable drawable;
    private int count = 0;

    public MenuItemHolder setCount(int count) {
        this.count = count;
        return this;
    }

    public MenuItemHolder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public MenuItemHolder setId(int id) {
        this.id = id;
        return this;
    }

    public MenuItemHolder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public MenuItemHolder(Context c, int id, int titleId, int drawableId) {
        this.id = id;
        this.titleId = titleId;
        // A drawableId of 0 or less leaves drawable null, so callers can pass 0 when the entry has
        // no icon.
        if (drawableId > 0) {
            this.drawable = getDrawable(c, drawableId);
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Lets the four-argument constructor load the icon, then replaces the default count of 0.
     */
    public MenuItemHolder(Context c, int id, int titleId, int drawableId, int count) {
       this(c, id, titleId, drawableId);
       this.count = count;
    }


    /**
     * The constructor calls this overridable method, so a subclass override runs before the
     * subclass's own fields are set.
     */
    public Drawable getDrawable(Context c, int drawableResId) {
        return ContextCompat.getDrawable(c, drawableResId);
    }

}
