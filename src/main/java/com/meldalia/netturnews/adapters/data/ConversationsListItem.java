/*
 * Plain data holder for one row of a conversations list: the other party's id, name and company,
 * the latest message text and its date, a message count, a status string and a read flag. Fields
 * are filled either through the eight-argument constructor or through the setters, and the getters
 * return them unchanged. Nothing is validated, so any reference field may be null or empty.
 */
package com.meldalia.netturnews.adapters.data;

import java.util.Date;

public class ConversationsListItem {
    private Date mDate;
    private String mContactName;
    private String mMessage;
    private String mContactCompanyName;
    private String mContactTurId;
    private int mMessagesCount;
    /**
     * Intended values for mStatus; setStatus and the constructor store whatever string they get
     * without comparing it to these.
     */
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_RECEIVED = "received";
    private String mStatus;
    private boolean mIsRead;

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Leaves every field at its Java default: null references, a count of zero and unread.
     */
    public ConversationsListItem() {

    }

    /**
     * Arguments are stored exactly as given; their order differs from the field order, with the
     * company name third and the read flag last.
     */
    public ConversationsListItem(String contactTurId, String contactName, String contactCompName, String message, Date messageDate, int msgCont, String status, boolean isRead) {
        mDate = messageDate;
        mMessage = message;
        mContactName = contactName;
        mContactTurId = contactTurId;
        mMessagesCount = msgCont;
        mStatus = status;
        mContactCompanyName = contactCompName;
        mIsRead = isRead;
    }


    public void setDate(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactCompanyName(String companyName) {
        mContactCompanyName = companyName;
    }

    public String getContactCompanyName() {
        return mContactCompanyName;
    }

    public String getContactTurId() {
        return mContactTurId;
    }

    public void setContactTurId(String contactTurId) {
        mContactTurId = contactTurId;
    }

    public int getMessagesCount() {

        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }

    public boolean getIsRead() {
        return mIsRead;
    }

}
