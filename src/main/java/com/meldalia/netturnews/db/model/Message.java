/*
 * Holds only a message text in memory; its TableInfo names columns of a Messages table, but no
 * field carries ORMLite annotations.
 */
package com.meldalia.netturnews.db.model;

public class Message {
    public static class TableInfo {
        public static final String TABLE_NAME = "Messages";
        public static final String COL_ID = "id";
        public static final String COL_CONTENT = "content";
        public static final String COL_USER_ID = "idTurId";
    }

    private String mContent;
    public void setContent(String value) { this.mContent = value; }
    public String getContent(){ return this.mContent; }
}
