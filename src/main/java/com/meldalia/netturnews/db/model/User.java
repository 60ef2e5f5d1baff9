/*
 * Maps an app user to the Users table, keyed by a TurId that the caller supplies rather than a
 * generated value. Passwords are held as MD5 text: setPassword hashes its plain argument through
 * CryptHelper, and setMD5Password stores an already-hashed value unchanged. The foreign collection
 * holds the Contacts whose idTurId column references this user.
 */
package com.meldalia.netturnews.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalia.netturnews.helpers.CryptHelper;

@DatabaseTable(tableName = User.TableInfo.TABLE_NAME)
public class User {
    public static class TableInfo {
        public static final String TABLE_NAME = "Users";
        public static final String COL_ID = "id";
        public static final String COL_NAME = "name";
        public static final String COL_EMAIL = "email";
        public static final String COL_PASSWORD = "password";
        public static final String COL_USE_NOTIFICATIONS = "useNotification";
        public static final String COL_IS_TEST = "isTest";
        public static final String COL_DAYS_REMAIN = "daysRemain";
    }

    @DatabaseField(generatedId = false, dataType = DataType.STRING, canBeNull = false, id = true, columnName = TableInfo.COL_ID)
    private String mTurId;

    @DatabaseField(dataType = DataType.STRING, columnName = TableInfo.COL_NAME)
    private String mName;

    @DatabaseField(dataType = DataType.STRING, columnName = TableInfo.COL_EMAIL)
    private String mEmail;

    /**
     * This column is non-null, so one of the two password setters must run before the row is
     * inserted.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_PASSWORD)
    private String mPassword;

    /**
     * This column is required, and a new User has false here unless set.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = TableInfo.COL_USE_NOTIFICATIONS)
    private boolean mUseNotifications;
    public boolean getUseNotifications() { return mUseNotifications; }
    public void setUseNotifications(boolean value){ mUseNotifications = value; }

    public String getTurId(){ return mTurId; }
    public void setTurId(String value){ this.mTurId = value; }

    public String getName(){ return this.mName; }
    public void setName(String value){ this.mName = value; }

    public String getEmail(){ return this.mEmail; }
    public void setEmail(String value){ this.mEmail = value; }

    public String getPassword(){ return this.mPassword; }
    /**
     * A value that is already hashed gets hashed again here; stored hashes go through
     * setMD5Password instead.
     */
    public void setPassword(String value){ this.mPassword = CryptHelper.getMD5EncryptedString(value); }
    public void setMD5Password(String value){ this.mPassword = value; }


    @DatabaseField(dataType = DataType.INTEGER, columnName = TableInfo.COL_DAYS_REMAIN)
    private int mDaysRemain;
    public void setDaysRemain(int value){ this.mDaysRemain = value; }
    public int getDaysRemain(){ return this.mDaysRemain; }

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = TableInfo.COL_IS_TEST)
    private boolean mIsTest;
    public void setIsTest(boolean value){ this.mIsTest = value; }
    public boolean getIsTest(){ return this.mIsTest; }

    /**
     * ORMLite populates this when the User comes from a query; on a User built with new it stays
     * null.
     */
    @ForeignCollectionField
    private ForeignCollection<Contact> mContacts;
    public ForeignCollection<Contact> getContacts(){ return this.mContacts; }
}
