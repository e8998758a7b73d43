package org.zennodor.android.holder;

/**
 * One news row: its text in the driver's language, creation time in ms and whether it is unread.
 */
public class NewsHolder {

    private int id = -1;
    private String text = "";
    private long createdAt;
    private boolean isNew = false;

    public void setId(int value) {
        id = value;
    }

    public void setText(String value) {
        text = value;
    }

    public void setCreatedAt(long value) {
        createdAt = value;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isNew() {
        return isNew;
    }
}
