/*
 * Opens one Room database per application object and creates its tables itself: on first creation
 * the callback runs every SCHEMA statement and then inserts the default contact group. getDatabase
 * publishes the instance through a volatile field. It checks that field without the lock first,
 * then again inside the lock. Each DAO getter creates its implementation on the first call and
 * returns that same object afterwards, so every repository built from one database shares its
 * DAOs. Queries run on the shared single-thread executor, so work queued by different repositories
 * is done strictly one task after another.
 */
package com.norbevo.softroslanmessenger.data.room.roomDB;

import android.content.Context;

import res.ResString;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.chat.store.SessionStore;
import app.chat.store.UserDaoImpl;
import app.data.ChatMessageDao;
import app.data.MessageDaoImpl;
import app.download.FileTransferDaoImpl;
import app.download.TransferDao;
import app.filetransfer.FileRecordDao;
import app.filetransfer.FileRecordDaoImpl;
import app.group.GroupDao;
import app.group.GroupDaoImpl;
import app.offline.message.OfflineMessageDao;
import app.offline.message.OfflineMessageDaoImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's database: six tables, one DAO for each, and the one background executor that
 * repositories queue their database work on (it also reruns the queries of observed LiveData).
 */
public class AppDatabase extends RoomDatabase {

    /**
     * File name Room opens in the app's database directory; a different name would open a new,
     * empty database holding only the default group.
     */
    private static final String DATABASE_NAME = "slm_database";

    /** Runs database work one task at a time, in the order it was queued. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The tables with exactly the columns the DAOs read and write. User rows are keyed by user_id
     * (its _id is stored as given); OfflineMessageForForwarding rows by message_id; the others
     * get generated ids.
     */
    static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `User` (`_id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `group_name` TEXT,"
                    + " `is_me` INTEGER NOT NULL, `is_conversation` INTEGER NOT NULL, `uid_row` TEXT,"
                    + " `int_status_mode` INTEGER NOT NULL, `string_status_message` TEXT, `user_ip` TEXT,"
                    + " `user_pc_name` TEXT, `first_name` TEXT, `last_name` TEXT, `additional_information` TEXT,"
                    + " `department` TEXT, `job_title` TEXT, `os_version` TEXT, `idle_time` TEXT, `session_id` TEXT,"
                    + " `app_version` TEXT, `major_app_version` INTEGER NOT NULL,"
                    + " `is_user_respond_to_last_rl` INTEGER NOT NULL, `last_message` TEXT,"
                    + " `new_not_read_msg` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`user_id`))",
            "CREATE TABLE IF NOT EXISTS `Message` (`message` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + " `is_incoming` INTEGER NOT NULL, `original_sender_name` TEXT, `received_time` INTEGER NOT NULL,"
                    + " `chat_room_id` TEXT, `delivery_status` INTEGER NOT NULL, `is_conversation` INTEGER NOT NULL,"
                    + " `is_mass` TEXT, `user_id` TEXT, `message_id` TEXT, `message_type` TEXT)",
            "CREATE TABLE IF NOT EXISTS `FileTransfer` (`files_number` INTEGER NOT NULL,"
                    + " `files_total_size` INTEGER NOT NULL, `files_transferred` INTEGER NOT NULL,"
                    + " `ft_progress` INTEGER NOT NULL, `folder_path` TEXT, `transfer_state` INTEGER NOT NULL,"
                    + " `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_incoming` INTEGER NOT NULL,"
                    + " `original_sender_name` TEXT, `received_time` INTEGER NOT NULL, `chat_room_id` TEXT,"
                    + " `delivery_status` INTEGER NOT NULL, `is_conversation` INTEGER NOT NULL, `is_mass` TEXT,"
                    + " `user_id` TEXT, `message_id` TEXT, `message_type` TEXT)",
            "CREATE TABLE IF NOT EXISTS `Group` (`is_expanded` INTEGER NOT NULL,"
                    + " `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)",
            "CREATE TABLE IF NOT EXISTS `SingleFile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + " `fileTransferId` INTEGER NOT NULL, `isIncoming` INTEGER NOT NULL, `relativePath` TEXT,"
                    + " `fileName` TEXT, `contentUri` TEXT, `fileSize` INTEGER NOT NULL, `tumbnail` BLOB)",
            "CREATE TABLE IF NOT EXISTS `OfflineMessageForForwarding` (`to_user_id` TEXT, `from_user_id` TEXT,"
                    + " `message_id` TEXT NOT NULL, `time_stamp` TEXT, `user_name` TEXT, `message` TEXT,"
                    + " `message_type` TEXT, PRIMARY KEY(`message_id`))",
    };

    /**
     * Volatile so a thread taking the unlocked fast path in getDatabase sees a fully built
     * database, including the context field set before publication.
     */
    private static volatile AppDatabase instance;

    /**
     * The application context this instance was built for; getDatabase compares it by reference to
     * tell whether the kept instance belongs to the caller's application.
     */
    private Context context;
    private SessionStore userDao;
    private ChatMessageDao messageDao;
    private TransferDao fileTransferDao;
    private GroupDao groupDao;
    private FileRecordDao fileRecordDao;
    private OfflineMessageDao offlineMessageDao;

    /**
     * The database of the context's application, opened (and created with its schema) on first
     * use. Each application object gets its own; the app has one, so this is one database.
     */
    public static AppDatabase getDatabase(Context context) {
        // Always the application context, so the database never holds on to an activity and every
        // caller in one application compares equal.
        Context appContext = context.getApplicationContext();
        AppDatabase db = instance;
        // Fast path without the lock once the instance exists for this application.
        if (db != null && db.context == appContext)
            return db;
        synchronized (AppDatabase.class) {
            // Checked again under the lock because another thread may have built the database
            // between the unlocked read and here.
            if (instance == null || instance.context != appContext) {
                // Room calls the callback's onCreate only when it creates the database file, not
                // on later opens of an existing file.
                db = Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                        .addCallback(new RoomDatabase.Callback() {
                            @Override
                            public void onCreate(SupportSQLiteDatabase database) {
                                // The statements use IF NOT EXISTS, so a table that already exists
                                // is left as it is; `Group` is quoted because GROUP is an SQL
                                // keyword.
                                for (String sql : SCHEMA)
                                    database.execSQL(sql);
                                // The contact list starts with the default group.
                                database.execSQL("INSERT INTO `Group` (`is_expanded`, `name`) VALUES (1, ?)",
                                        new Object[]{appContext.getString(ResString.defaultGroupName)});
                            }
                        })
                        .setQueryExecutor(executor)
                        // Screens read single rows on the main thread (contact info, a new message's insert).
                        .allowMainThreadQueries()
                        .build();
                // Set before the volatile write on the next line, so a reader that sees the new
                // instance also sees its context.
                db.context = appContext;
                instance = db;
            }
            return instance;
        }
    }

    /**
     * Synchronized on this database so two threads asking at once get the same DAO; the other five
     * getters work the same way.
     */
    public synchronized SessionStore userDao() {
        if (userDao == null)
            userDao = new UserDaoImpl(this);
        return userDao;
    }

    public synchronized ChatMessageDao messageDao() {
        if (messageDao == null)
            messageDao = new MessageDaoImpl(this);
        return messageDao;
    }

    public synchronized TransferDao fileTransferDao() {
        if (fileTransferDao == null)
            fileTransferDao = new FileTransferDaoImpl(this);
        return fileTransferDao;
    }

    public synchronized GroupDao groupDao() {
        if (groupDao == null)
            groupDao = new GroupDaoImpl(this);
        return groupDao;
    }

    public synchronized FileRecordDao fileRecordDao() {
        if (fileRecordDao == null)
            fileRecordDao = new FileRecordDaoImpl(this);
        return fileRecordDao;
    }

    public synchronized OfflineMessageDao offlineMessageDao() {
        if (offlineMessageDao == null)
            offlineMessageDao = new OfflineMessageDaoImpl(this);
        return offlineMessageDao;
    }
}
