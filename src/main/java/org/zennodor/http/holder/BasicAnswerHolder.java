/*
 * Wraps a server reply as an int status, an optional payload of type T and an event name;
 * isSuccess is true only when the status equals StatusCodes.NO_ERROR.
 */
package org.zennodor.http.holder;

import com.google.gson.annotations.SerializedName;

import org.zennodor.StatusCodes;

public class BasicAnswerHolder<T> {
    /**
     * On reading JSON, Gson fills this from the key eventStatus and also accepts status; on
     * writing, it uses eventStatus.
     */
    @SerializedName(
            alternate = {"status"},
            value = "eventStatus"
    )
    private int status;
    private T data;
    private String event;

    public void setData(T data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The status starts at StatusCodes.UNKNOWN rather than 0, so a reply without a status key
     * keeps UNKNOWN.
     */
    public BasicAnswerHolder() {
        status = StatusCodes.UNKNOWN;
    }

    public String getEvent() {
        return event;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public BasicAnswerHolder(int status, T data) {
        this.status = status;
        this.data = data;
    }

    public boolean isSuccess() {
        return status == StatusCodes.NO_ERROR;
    }
}
