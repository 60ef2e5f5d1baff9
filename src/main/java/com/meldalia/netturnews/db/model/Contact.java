/*
 * Maps one contact saved by a user to the Contacts table through ORMLite annotations. The public
 * constructor strips spaces from both TurIds, links a stub User that holds only its TurId, and
 * builds the key. getId recomputes that key from the linked user and the contact TurId, so the
 * user must be set before the key is read. The owner and contact TurId form a unique pair, and the
 * cascading foreign key removes contacts along with their user.
 */
package com.meldalia.netturnews.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Contact.TableInfo.TABLE_NAME)
public class Contact {
    public static class TableInfo {
        public static final String TABLE_NAME = "Contacts";
        public static final String COL_ID = "id";
        public static final String COL_NAME = "name";
        public static final String COL_COMPANY_NAME = "companyName";
        public static final String COL_USER_ID = "idTurId";
        public static final String COL_CONTACT_TUR_ID = "turId";
    }

    /**
     * With useGetSet, ORMLite reads and writes the key through getId and setId rather than through
     * this field.
     */
    @DatabaseField(generatedId = false, dataType = DataType.STRING, canBeNull = false, id = true, useGetSet = true, columnName = TableInfo.COL_ID)
    private String id;
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_NAME)
    private String mName;
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_COMPANY_NAME)
    private String mCompanyName;
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = TableInfo.COL_CONTACT_TUR_ID, uniqueCombo = true)
    private String mTurId;
    /**
     * Loading a contact also refreshes the linked User, and the column definition deletes contacts
     * when their Users row is deleted.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, uniqueCombo = true, columnDefinition = "VARCHAR NOT NULL REFERENCES Users(id) ON DELETE CASCADE",
            columnName = TableInfo.COL_USER_ID)
    private User mUserTurId;

    public Contact(){ }
    public Contact(String userTurId, String contactTurId){
        User user = new User();
        user.setTurId(userTurId.replace(" ", ""));
        this.mUserTurId = user;
        this.mTurId = contactTurId.replace(" ", "");
        // Example: user "AB 12" and contact "CD 34" give the key "AB12:CD34".
        this.id = Contact.CREATE_PK(userTurId.replace(" ", ""), contactTurId.replace(" ", ""));
    }

    public static String CREATE_PK(String myTurId, String contactTurId){
        return myTurId + ":" + contactTurId;
    }

    public String getId(){
        return CREATE_PK(mUserTurId.getTurId(), this.mTurId);
    }

    /**
     * Throws IllegalArgumentException for any id without the ':' separator.
     */
    public void setId(String id) throws IllegalArgumentException{
        if(!id.contains(":"))
            throw new IllegalArgumentException("ID Contact must contain ':' between TurId and contact TurId");
    }

    public String getName(){ return mName; }
    public void setName(String value) { mName = value; }

    public String getCompanyName(){ return mCompanyName; }
    public void setCompanyName(String value){ mCompanyName = value; }

    public String getTurId(){ return mTurId; }
    public void setTurId(String value){ mTurId = value; }

    public User getUser(){ return mUserTurId; }
    public void setUser(User value){ mUserTurId = value; }
}
