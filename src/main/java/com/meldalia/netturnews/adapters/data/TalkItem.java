/*
 * Model for one entry of a chat thread, which is either a message or a date separator depending on
 * which constructor builds it. A message holds its text, time, both parties' ids and whether it
 * came in. A local temporary id and a delivery status are set afterwards through setters to track
 * an outgoing message.
 */
package com.meldalia.netturnews.adapters.data;

import java.util.Calendar;

public class TalkItem {
    private String mMessage;
    private Calendar mCreateDate;
    private boolean mIsReceived;
    private boolean mIsSeparator = false;
    private String mTalkerTurId;
    private String mMyTurId;
    private String mLocalTmpId;
    /**
     * Codes for mLocalDeliveredStatus; the field starts at 0, which matches none of them, until
     * setDeliverStatus is called.
     */
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_NOT_DELIVERED = 3;
    private int mLocalDeliveredStatus;

    public TalkItem(String message, Calendar createDate, String talkerTurId, String currentUserTurId, String direction) {
        mMessage = message;
        mCreateDate = createDate;
        mTalkerTurId = talkerTurId;
        mMyTurId = currentUserTurId;
        // Any direction other than "received", compared ignoring case, marks the message as
        // outgoing; a null direction throws NullPointerException here.
        mIsReceived = direction.equalsIgnoreCase("received");

    }

    /**
     * A separator carries only a date; its message and ids stay null and isReceived returns false.
     */
    public TalkItem(boolean isSeparator, Calendar separatorDate) {
        mIsSeparator = isSeparator;
        mCreateDate = separatorDate;

    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public boolean isReceived() {
        return mIsReceived;
    }

    public Calendar getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(Calendar createdDate) {
        mCreateDate = createdDate;
    }

    public boolean getIsSeparator() {
        return mIsSeparator;
    }

    public void setLocalTmpId(String localId) {
        mLocalTmpId = localId;
    }

    public String getLocalTmpId() {
        return mLocalTmpId;
    }

    public void setDeliverStatus(int staus) {
        mLocalDeliveredStatus = staus;
    }

    public int getDeliverStatus() {
        return mLocalDeliveredStatus;
    }
}
