/*
 * Represents a received push message as a row of the PushMessage table, mapped by ORMLite
 * annotations on its fields. The constructor copies the fields of a NetturMsg, turns its create
 * and finish values into Dates, and tags the row with the receiving user's TurId, the receipt time
 * and an unread flag. The database generates the table id on insert, and that id is separate from
 * the server-side message id kept in serverId. The class is Serializable, so its fields must stay
 * serializable types.
 */
package com.meldalia.netturnews.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalia.netturnews.NetturMsg;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = PushMessage.TableInfo.TABLE_NAME)
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public PushMessage(){}
    public PushMessage(NetturMsg msg, String userTurId, Date receiptDate){
        this.serverId = msg.IdBusinessMessage;
        this.message = msg.SzMessage;
        this.senderId = msg.SenderTurId;
        this.category = msg.Category;
        // new Date(long) reads DtCreate and DtFinish as milliseconds since the epoch, so both
        // values must already be in that unit.
        this.created = new Date(msg.DtCreate);
        this.finish = new Date(msg.DtFinish);
        this.senderCompanyName = msg.SenderCompanyName;
        this.senderPrivateName = msg.SenderPrivateName;
        this.link = msg.SzLink;
        this.userTurId = userTurId;
        this.receipt = receiptDate;
        // A newly built message always starts unread; setIsRead changes this later.
        this.isRead = false;
    }

    public static class TableInfo {
        public static final String TABLE_NAME = "PushMessage";
        public static final String COL_ID = "id";
        public static final String COL_SERVER_ID = "idServer";
        public static final String COL_CATEGORY = "category";
        public static final String COL_MESSAGE = "message";
        public static final String COL_LINK = "webLink";
        public static final String COL_SENDER_ID = "idSender";
        public static final String COL_SENDER_COMPANY_NAME = "senderName";
        public static final String COL_SENDER_PRIVATE_NAME = "senderPrivateName";
        public static final String COL_CREATED_DATE = "created";
        public static final String COL_FINISH_DATE = "finish";
        public static final String COL_RECEIPT_DATE = "receipt";
        public static final String COL_USER_TUR_ID = "idUserTurId";
        public static final String COL_IS_READ = "isRead";
    }

    /**
     * ORMLite assigns this on insert, and it stays 0 on an object that has not been stored yet.
     */
    @DatabaseField(generatedId = true, canBeNull = false, columnName = TableInfo.COL_ID)
    private int id;
    /**
     * The server's message id is copied from IdBusinessMessage; this column has no unique
     * constraint.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = TableInfo.COL_SERVER_ID)
    private int serverId;
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = TableInfo.COL_CATEGORY)
    private int category;

    public void setId(int value){ id = value; }
    public int getId(){ return id; }

    public void setServerId(int value){ serverId = value; }
    public int getServerId(){ return serverId; }

    public void setCategory(int value){ category = value; }
    public int getCategory(){ return category; }

    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_MESSAGE)
    private String message;
    public String getMessage() { return message; }
    public void setMessage(String value) { message = value; }

    /**
     * This column lacks canBeNull = false, as do the two sender-name columns, so link and both
     * names may be absent.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = TableInfo.COL_LINK)
    private  String link;
    public String getLink() { return link; }
    public void setLink(String value) { link = value; }

    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_SENDER_ID)
    private String senderId;
    public String getSenderId(){ return senderId; }
    public void setSenderId(String value) { senderId = value; }

    @DatabaseField(dataType = DataType.STRING, columnName = TableInfo.COL_SENDER_PRIVATE_NAME)
    private String senderPrivateName;
    public String getSenderPrivateName() { return senderPrivateName; }
    public void setSenderPrivateName(String value) { senderPrivateName = value; }

    @DatabaseField(dataType = DataType.STRING, columnName = TableInfo.COL_SENDER_COMPANY_NAME)
    private String senderCompanyName;
    public String getSenderCompanyName() { return senderCompanyName; }
    public void setSenderCompanyName(String value) { senderCompanyName = value; }

    /**
     * Dates are stored as text in this pattern, so milliseconds are lost when a value is written
     * and read back; for example, 10:15:30.750 returns as 10:15:30.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, columnName = TableInfo.COL_CREATED_DATE, format = "yyyy-MM-dd HH:mm:ss")
    private Date created;
    public void setCreated(Date created) { this.created = created; }
    public Date getCreated() { return this.created; }

    @DatabaseField(dataType = DataType.DATE_STRING, canBeNull = true, columnName = TableInfo.COL_FINISH_DATE, format = "yyyy-MM-dd HH:mm:ss")
    private Date finish;
    public void setFinish(Date value) { finish = value; }
    public Date getFinish() { return finish; }

    /**
     * This column rejects null, so the value must be set before insert; the constructor fills it
     * from receiptDate.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, canBeNull = false, columnName = TableInfo.COL_RECEIPT_DATE, format = "yyyy-MM-dd HH:mm:ss")
    private Date receipt;
    public void setReceiptDate(Date value) { receipt = value; }
    public Date getReceiptDate() { return receipt; }

    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_USER_TUR_ID)
    private String userTurId;
    public String getUserTurId() { return userTurId; }
    public void setUserTurId(String value) { userTurId = value; }

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = TableInfo.COL_IS_READ)
    private boolean isRead;
    /**
     * Returns a boxed Boolean. setIsRead unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Boolean isRead() { return isRead; }
    public void setIsRead(Boolean value) { isRead = value; }
}
