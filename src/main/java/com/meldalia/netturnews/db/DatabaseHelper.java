/*
 * An ORMLite open helper for netturnews.db, which reads its table configuration from a raw
 * resource. Getters create DAOs on the first call and cache them for later calls. If getDao
 * throws, the getter logs the error and returns null, and a later call tries again because the
 * field is still null. onCreate builds all three tables and rethrows on failure. onUpgrade applies
 * each schema step whose version range the upgrade crosses.
 */
package com.meldalia.netturnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.db.model.Contact;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "netturnews.db";
    /**
     * Raising this number makes SQLite call onUpgrade with the stored version and this one.
     */
    public static final int DATABASE_VERSION = 3;

    private Context context;

    private Dao<PushMessage, Integer> mPushMessagesDao = null;
    private Dao<User, String> mUsersDao = null;
    private Dao<Contact, String> mContactsDao = null;

    public DatabaseHelper(Context context) {
        // This Context is kept for databaseExists, which needs the database path.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public Dao<PushMessage, Integer> getPushMessageDao() {
        if (mPushMessagesDao == null) {
            try {
                mPushMessagesDao = getDao(PushMessage.class);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, true);
            }
        }
        return mPushMessagesDao;
    }

    @SuppressWarnings("unchecked")
    public Dao<User, String> getUserDao() {
        if (mUsersDao == null) {
            try {
                mUsersDao = getDao(User.class);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, true);
            }
        }
        return mUsersDao;
    }

    @SuppressWarnings("unchecked")
    public Dao<Contact, String> getContactDao(){
        if (mContactsDao == null) {
            try {
                mContactsDao = getDao(Contact.class);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, true);
            }
        }
        return mContactsDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
        } catch (final SQLException ex) {
            LogsHelper.logException(ex, true);
            // The error is rethrown so a database with missing tables is not left open.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        if (newVer > oldVer) {
            try {
                // Steps are tested by version range, so going from 1 to 3 runs both blocks, while
                // going from 2 to 3 runs only the ALTER TABLE.
                if (newVer >= 2 && oldVer < 2) {
                    TableUtils.createTableIfNotExists(connectionSource, User.class);
                    TableUtils.createTableIfNotExists(connectionSource, Contact.class);
                }
                if (newVer >= 3 && oldVer < 3) {
                    String customQuery = "ALTER TABLE PushMessage ADD COLUMN senderPrivateName VARCHAR;";
                    database.execSQL(customQuery);
                }


            } catch (Exception ex) {
                LogsHelper.logException(ex, true);
            }
        }
    }

    public boolean databaseExists() {
        // Checks only for the file, without opening or creating the database.
        final File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }
}
