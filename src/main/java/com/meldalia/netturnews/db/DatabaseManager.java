/*
 * A process-wide singleton, created once by init(context), gives access to the local database.
 * getInstance returns null until init has run. The manager holds one DatabaseHelper and three
 * inner, non-static facades for push messages, users and contacts, each of which reaches the
 * helper's DAOs through mDbHelper. Every facade method catches SQLException, logs it, and returns
 * a default (null, false or 0) instead of throwing.
 */
package com.meldalia.netturnews.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.meldalia.netturnews.db.model.Contact;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;

import java.sql.SQLException;
import java.util.List;

public class DatabaseManager {
    @SuppressWarnings("unused")
    private final static String TAG = DatabaseManager.class.getSimpleName();

    private static volatile DatabaseManager instance = null;

    private DatabaseHelper mDbHelper;

    private UsersDB mUsersDb;
    private PushMessagesDB mPushMessagedDb;
    private ContactsDB mContactsDb;

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Double-checked locking on the volatile field ensures that only one instance is built
        // when threads race on the first call.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null)
                    instance = new DatabaseManager(context);
            }
        }
    }

    private DatabaseManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
        mUsersDb = new UsersDB();
        mPushMessagedDb = new PushMessagesDB();
        mContactsDb = new ContactsDB();
    }

    public PushMessagesDB getPushMessageDao() {
        return mPushMessagedDb;
    }

    public UsersDB getUserDao() {
        return mUsersDb;
    }

    public ContactsDB getContactDao() {
        return mContactsDb;
    }

    // Push messages
    public class PushMessagesDB {
        // Add new push
        public PushMessage add(PushMessage pushToAdd) {
            PushMessage newPush = null;

            try {
                // Returns the stored row, which is the existing one if a row with the same id is
                // already present. Returns null on SQL error.
                newPush = mDbHelper.getPushMessageDao().createIfNotExists(pushToAdd);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
                newPush = null;
            }
            return newPush;
        }
        // Check if there is already this push message
        public boolean hasMessage(String userTurId, int pushId) {
            boolean result = false;
            try {
                QueryBuilder<PushMessage, Integer> builder = mDbHelper.getPushMessageDao().queryBuilder();
                // Matches pushId against the server id column, not the local id, and counts rows
                // for that user.
                result = builder.where().eq(PushMessage.TableInfo.COL_USER_TUR_ID, userTurId)
                        .and().eq(PushMessage.TableInfo.COL_SERVER_ID, pushId).countOf() != 0;
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
            return result;
        }
        // Get messages count for user
        public long getCountForUser(String userTurId) {
            long result = 0;
            try {
                QueryBuilder<PushMessage, Integer> builder = mDbHelper.getPushMessageDao().queryBuilder();
                result = builder.where().eq(PushMessage.TableInfo.COL_USER_TUR_ID, userTurId)
                        .countOf();
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
            return result;
        }
        // Get unread messages count for user
        public long getCountUnReadForUser(String userTurId) {
            long result = 0;
            try {
                QueryBuilder<PushMessage, Integer> builder = mDbHelper.getPushMessageDao().queryBuilder();
                // Counts only rows whose read flag is false.
                result = builder.where().eq(PushMessage.TableInfo.COL_USER_TUR_ID, userTurId)
                        .and().eq(PushMessage.TableInfo.COL_IS_READ, false).countOf();
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
            return result;
        }
        // Get all messages for user
        public List<PushMessage> getAllForUser(String userTurId) {
            // Stays null on error rather than becoming an empty list, so callers must check for
            // null.
            List<PushMessage> result = null;
            try {
                QueryBuilder<PushMessage, Integer> builder = mDbHelper.getPushMessageDao().queryBuilder();
                Where<PushMessage, Integer> where = builder.where();
                where.eq(PushMessage.TableInfo.COL_USER_TUR_ID, userTurId);

                // Sorts by receipt date with the newest first, the order the previous and next
                // lookups depend on.
                builder.orderBy(PushMessage.TableInfo.COL_RECEIPT_DATE, false);

                result = builder.query();
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
            return result;
        }
        // Get previous message in the list
        public PushMessage getPreviousForUser(String userTurId, int currentPushId) {
            PushMessage result = null;
            // Get a list of all messages
            List<PushMessage> list = getAllForUser(userTurId);
            // With fewer than two messages there is no neighbour, so the result is null.
            if ((list != null) && (list.size() > 1))
            {
                for (int i = 0; i < list.size(); i++) {
                    PushMessage push = list.get(i);
                    if (push.getId() == currentPushId) {
                        // Previous means the newer neighbour. For the list [5, 3, 9] by local id
                        // and a current id of 3, this returns 5; if the id is first or absent, it
                        // returns null.
                        if (i > 0)
                            result = list.get(i - 1);
                        break;
                    }
                }
            }

            return result;
        }
        // Get next message in the list
        public PushMessage getNextForUser(String userTurId, int currentPushId) {
            PushMessage result = null;
            // Get a list of all messages
            List<PushMessage> list = getAllForUser(userTurId);
            if ((list != null) && (list.size() > 1))
            {
                for (int i = 0; i < list.size(); i++) {
                    PushMessage push = list.get(i);
                    if (push.getId() == currentPushId) {
                        // Next means the older neighbour: for [5, 3, 9] and 3 it returns 9, and
                        // for the last item it returns null.
                        if (i < list.size() - 1)
                            result = list.get(i + 1);
                        break;
                    }
                }
            }

            return result;
        }
        // Get latest unread message
        public PushMessage getLastUnReadForUser(String userTurId) {
            PushMessage result = null;
            try {
                QueryBuilder<PushMessage, Integer> builder = mDbHelper.getPushMessageDao().queryBuilder();
                builder.where().eq(PushMessage.TableInfo.COL_USER_TUR_ID, userTurId)
                        .and().eq(PushMessage.TableInfo.COL_IS_READ, false);

                builder.orderBy(PushMessage.TableInfo.COL_RECEIPT_DATE, false);

                // Returns the newest unread message, or null if there is none.
                result = builder.queryForFirst();
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
            return result;
        }
        // Delete list of messages
        public void delete(List<PushMessage> pushesList) {
            try {
                mDbHelper.getPushMessageDao().delete(pushesList);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }
        // Delete 1 message
        public void delete(PushMessage push) {
            try {
                mDbHelper.getPushMessageDao().delete(push);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }
        // Delete 1 push
        public void delete(int id) {
            try {
                // Deletes by local id, not by server id.
                mDbHelper.getPushMessageDao().deleteById(id);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }
        // Set push isRead state
        public boolean setIsRead(int id, boolean isRead) {
            boolean result = false;
            try {
                UpdateBuilder<PushMessage, Integer> updateBuilder = mDbHelper.getPushMessageDao().updateBuilder();
                updateBuilder.updateColumnValue(PushMessage.TableInfo.COL_IS_READ, isRead).where().eq(PushMessage.TableInfo.COL_ID, id);
                updateBuilder.update();
                // True means the statement ran without error, even if no row matched the id.
                result = true;
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }

            return result;
        }

        // Delete all push messages
        public void clear()
        {
            try
            {
                // Loads every row, then deletes them as a list.
                List<PushMessage> pushes = mDbHelper .getPushMessageDao().queryForAll();
                mDbHelper.getPushMessageDao().delete(pushes);
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }
    }

    // Users
    public class UsersDB {
        // Add or update user
        public boolean addOrUpdate(User userToAdd) {
            boolean result = false;

            try {
                Dao.CreateOrUpdateStatus retStatus = mDbHelper.getUserDao().createOrUpdate(userToAdd);
                // True if the row was inserted or an existing row with the same id was updated.
                result = (retStatus.isCreated() || retStatus.isUpdated());
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }

            return result;
        }

        public User getUser(String userTurId) {
            User result = null;

            try {
                // Looks the user up by primary key; null if it is not found or on error.
                result = mDbHelper.getUserDao().queryForId(userTurId);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }

            return result;
        }
    }

    // Contacts
    public class ContactsDB {
        // Add or update contact
        public boolean addOrUpdate(Contact contactToAdd) {
            boolean result = false;

            try {
                Dao.CreateOrUpdateStatus retStatus = mDbHelper.getContactDao().createOrUpdate(contactToAdd);
                result = (retStatus.isCreated() || retStatus.isUpdated());
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            } catch (NullPointerException ex) {
                LogsHelper.logException(ex, false);
            }

            return result;
        }

        public void delete(String userTurId, String contactTurId) {
            try {
                // The row key is built from both ids by Contact.CREATE_PK, so the contact is
                // removed only for that user.
                mDbHelper.getContactDao().deleteById(Contact.CREATE_PK(userTurId, contactTurId));
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }

        public void delete(Contact contact) {
            try {
                mDbHelper.getContactDao().delete(contact);
            } catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }
        }

        public boolean isInContacts(String userTurId, String contactTurId) {
            boolean result = false;
            try {
                QueryBuilder<Contact, String> builder = mDbHelper.getContactDao().queryBuilder();
                // Filters on the contact id and user id columns rather than on the combined key.
                result = builder.where()
                        .eq(Contact.TableInfo.COL_ID, contactTurId)
                        .and().eq(Contact.TableInfo.COL_USER_ID, userTurId)
                        .countOf() > 0;
            }
            catch (SQLException ex) {
                LogsHelper.logException(ex, false);
            }

            return result;
        }
    }
}
