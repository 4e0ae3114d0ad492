package info.calvifen.freewifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps one SQLite file holding six tables: chat messages, users, hotspots, notifications, friends
 * and pending new-message senders. open() must be called before any query or insert, since db is
 * null until then.
 */
public class ChatDatabase {

    public static final String COL_ID = "_id";
    public static final String COL_SENDER_EMAIL = "senderEmail";
    public static final String COL_RECEIVER_EMAIL = "receiverEmail";
    public static final String COL_TIMEANDDATE = "timeAndDate";
    public static final String COL_MESSAGE = "message";
    public static final String COL_ICON_DESC = "icon_desc";


    public static final String COL_GOOGLEID = "googleId";
    public static final String COL_PROFILEPIC = "profileImage";
    public static final String COL_EMAIL = "email";
    public static final String COL_DEVICE = "device";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_PICUPDATE="picUpdate";


    public static final String COL_HOTSPOTNAME = "hotspotName";
    public static final String COL_RD_BAN_LINK = "rd_ban";
    public static final String COL_NASID = "company";

    public static final String COL_NOTIFICATION_STATUS = "not_status";
    public static final String COL_FRIEND_STATUS = "friend_status";

    public static final String COL_UNREAD_MSG_COUNT = "new_msg_count";


    /**
     * Each column array lists the columns returned by the query methods for one table; a cursor
     * index lookup depends on this order.
     */
    public static final String[] USER_COLUMNS = {COL_ID, COL_GOOGLEID, COL_PROFILEPIC, COL_EMAIL, COL_DEVICE, COL_DESCRIPTION, COL_PICUPDATE};

    public static final String[] FRIEND_COLUMNS = {COL_ID, COL_GOOGLEID, COL_PROFILEPIC, COL_EMAIL, COL_DEVICE, COL_DESCRIPTION, COL_FRIEND_STATUS, COL_PICUPDATE};
    public static final String[] CHAT_COLUMNS = {COL_ID, COL_SENDER_EMAIL, COL_RECEIVER_EMAIL, COL_TIMEANDDATE, COL_MESSAGE, COL_ICON_DESC};
    public static final String[] HOTSPOT_COLUMNS = {COL_ID, COL_HOTSPOTNAME, COL_RD_BAN_LINK, COL_NASID};
    public static final String[] NOTIFICATION_COLUMNS = {COL_ID, COL_SENDER_EMAIL, COL_MESSAGE, COL_RD_BAN_LINK, COL_TIMEANDDATE, COL_NOTIFICATION_STATUS, COL_NASID};
    public static final String[] NEW_MESSAGE_COLUMNS = {COL_ID, COL_SENDER_EMAIL, COL_RECEIVER_EMAIL, COL_NOTIFICATION_STATUS, COL_UNREAD_MSG_COUNT};

    /**
     * Changing this name makes the app open a new, empty database file rather than migrating the
     * old one.
     */
    public static final String DATABASE_NAME = "chatDatabaseee";


    public static final String TABLE_CHAT = "chatTable";
    public static final String TABLE_USERS = "UsersTable";
    public static final String TABLE_HOTSPOTS = "hotspotTable";
    public static final String TABLE_NOTIFICATIONS = "notificationTable";
    public static final String TABLE_FRIENDS = "friendsTable";
    public static final String TABLE_NEW_MESSAGES = "NewMessageTable";


    /**
     * The time and date column has no declared type and is filled by SQLite at insert time, which
     * is why no insert method here sets it.
     */
    public static final String CREATE_TABLE_CHAT =
            "create table " + TABLE_CHAT + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_SENDER_EMAIL + " varchar(50) not null ," +
                    COL_RECEIVER_EMAIL + " varchar(100) not null ," +
                    COL_TIMEANDDATE + " DEFAULT CURRENT_TIMESTAMP ," +          //time and date
                    COL_MESSAGE + " text not null ," +
                    COL_ICON_DESC + " varchar(200) " +
                    ");";


    public static final String CREATE_TABLE_USERS =
            "create table " + TABLE_USERS + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_GOOGLEID + " varchar(200) not null ," +
                    COL_PROFILEPIC + " varchar(150) ," +
                    COL_TIMEANDDATE + " DEFAULT CURRENT_TIMESTAMP ," +          //time and date
                    COL_EMAIL + " varchar(100) not null ," +                //emial of user
                    COL_DEVICE + " varchar(20) not null ," +                 //devices
                    COL_DESCRIPTION + " varchar(255)  ," +              //description
                    COL_PICUPDATE + " varchar(10) " +
                    ");";


    public static final String CREATE_TABLE_HOTSPOT =
            "create table " + TABLE_HOTSPOTS + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_HOTSPOTNAME + " varchar(100) not null ," +
                    COL_RD_BAN_LINK + " varchar(150) not null ," +
                    COL_NASID + " varchar(11) " +
                    ");";


    public static final String CREATE_TABLE_NOTIFICATIONS =
            "create table " + TABLE_NOTIFICATIONS + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_SENDER_EMAIL + " varchar(100) ," +
                    COL_MESSAGE + " text ," +
                    COL_RD_BAN_LINK + " varchar(150) ," +
                    COL_TIMEANDDATE + " DEFAULT CURRENT_TIMESTAMP ," +          //time and date
                    COL_NOTIFICATION_STATUS + " varchar(5) ," +
                    COL_NASID + " varchar(11) " +
                    ");";

    public static final String CREATE_TABLE_FRIENDS =
            "create table " + TABLE_FRIENDS + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_GOOGLEID + " varchar(200) not null ," +
                    COL_PROFILEPIC + " varchar(150) ," +
                    COL_TIMEANDDATE + " DEFAULT CURRENT_TIMESTAMP ," +          //time and date
                    COL_EMAIL + " varchar(100) not null ," +                //emial of user
                    COL_DEVICE + " varchar(20) not null ," +                 //devices
                    COL_DESCRIPTION + " varchar(255)  ," +              //description
                    COL_FRIEND_STATUS + " varchar(5)  ," +              //friend_status
                    COL_PICUPDATE + " varchar(10) " +
                    ");";

    public static final String CREATE_TABLE_NEW_MESSAGE =
            "create table " + TABLE_NEW_MESSAGES + "(" +                                //tablename
                    COL_ID + " integer primary key autoincrement, " +           //id
                    COL_SENDER_EMAIL + " varchar(100) ," +
                    COL_NOTIFICATION_STATUS + " varchar(5) ," +
                    COL_UNREAD_MSG_COUNT + " integer ," +
                    COL_RECEIVER_EMAIL + " varchar(100) " +
                    ");";


    Context mContext;
    SQLiteHelper helper;
    SQLiteDatabase db;

    public ChatDatabase(Context context) {
        mContext = context;
        helper = new SQLiteHelper(mContext);
    }

    /**
     * Opens the database, creating or upgrading it through SQLiteHelper on first use.
     */
    public void open() {
        db = helper.getWritableDatabase();
    }

    /**
     * Closes the helper, and the database it opened with it; call open() again before reusing this
     * object.
     */
    public void close() {
        helper.close();
    }

    public long insert(String name, String googleId, String msg, String desc) {
        ContentValues values = new ContentValues();
        values.put(COL_SENDER_EMAIL, name);
        values.put(COL_RECEIVER_EMAIL, googleId);
        values.put(COL_MESSAGE, msg);
        values.put(COL_ICON_DESC, desc);


        return db.insert(TABLE_CHAT, null, values);
    }

    public Cursor displayAll(String sender, String receiver) {
        Log.d("LOGGG", sender + "  " + receiver);
        Cursor mCursor = db.query(TABLE_CHAT, CHAT_COLUMNS, "(" + COL_SENDER_EMAIL + "=? AND " + COL_RECEIVER_EMAIL + "=?) OR (" + COL_SENDER_EMAIL + "=? AND " + COL_RECEIVER_EMAIL + "=?)", new String[]{sender, receiver, receiver, sender}, null, null, null, null);

        return mCursor;
    }

    /**
     * Skips the insert when the email is already stored, using a lookup on the email column
     * because that column has no unique constraint.
     */
    public long insertNewUser(String googleId, String profileImage, String email, String device, String description, String picUpdate) {
        ContentValues values = new ContentValues();
        Cursor d = getSpecficUsers(email);
        if (d != null && d.getCount() > 0) {
            d.close();
            Log.d("PAKISTAN", "I think record is present already");

            // Returns 0 when a user with this email already exists; no columns are written, so the
            // stored profile is not refreshed.
            return 0;
        } else {
            if (d != null) d.close();
            values.put(COL_GOOGLEID, googleId);
            values.put(COL_PROFILEPIC, profileImage);
            values.put(COL_EMAIL, email);
            values.put(COL_DEVICE, device);
            values.put(COL_DESCRIPTION, description);
            values.put(COL_PICUPDATE, picUpdate);
            return db.insert(TABLE_USERS, null, values);
        }
    }

    public Cursor getAllUsers() {

        Cursor mCursor = db.query(TABLE_USERS, USER_COLUMNS, null, null, null, null, null);
        return mCursor;
    }

    public Cursor getSpecficUsers(String email) {

        // A null email is swapped for "1" because a null selection argument cannot be bound; the
        // lookup then matches only a row whose email is literally "1".
        if (email == null) email = "1";
        Cursor mCursor = db.query(TABLE_USERS, USER_COLUMNS, COL_EMAIL + "=?", new String[]{email}, null, null, null, null);
        return mCursor;
    }

    /**
     * Deletes all users but leaves the other tables untouched.
     */
    public void removeAllInfo() {


        db.delete(TABLE_USERS, null, null);


    }


    public long insertHotspot(String name, String nasid, String rd_ban) {
        ContentValues values = new ContentValues();
        values.put(COL_HOTSPOTNAME, name);
        values.put(COL_RD_BAN_LINK, rd_ban);
        values.put(COL_NASID, nasid);


        return db.insert(TABLE_HOTSPOTS, null, values);
    }

    /**
     * Leaves the nasid column null, so this row is never found by getSpecficHotspot, deleteHotspot
     * or updateRedirLink, which all match on nasid.
     */
    public long insertHotspotWithoutNasid(String rd_ban, String name) {
        ContentValues values = new ContentValues();
        values.put(COL_HOTSPOTNAME, name);
        values.put(COL_RD_BAN_LINK, rd_ban);


        return db.insert(TABLE_HOTSPOTS, null, values);
    }


    public Cursor getAllHotspots() {

        Cursor mCursor = db.query(TABLE_HOTSPOTS, HOTSPOT_COLUMNS, null, null, null, null, null);
        return mCursor;
    }

    public Cursor getSpecficHotspot(String nasid) {

        // Same null guard as the user lookup, using "0" as the value bound in place of a missing
        // nasid.
        if (nasid == null) nasid = "0";
        Cursor mCursor = db.query(TABLE_HOTSPOTS, HOTSPOT_COLUMNS, COL_NASID + "=?", new String[]{nasid}, null, null, null, null);
        return mCursor;
    }

    public void deleteHotspot(String nasid) {

        db.delete(TABLE_HOTSPOTS, COL_NASID + "=?", new String[]{nasid});

    }


    public void updateRedirLink(String nasid, String rd_ban) {
        ContentValues values = new ContentValues();
        values.put(COL_RD_BAN_LINK, rd_ban);

        // Updates every hotspot row sharing this nasid, because nasid is not declared unique.
        db.update(TABLE_HOTSPOTS, values, COL_NASID + "=?", new String[]{nasid});
    }


    public void removeAllHotSpot() {


        db.delete(TABLE_HOTSPOTS, null, null);


    }


    public long insertNotification(String senderEmail, String msg, String link, String nasid) {

        ContentValues values = new ContentValues();
        values.put(COL_SENDER_EMAIL, senderEmail);
        values.put(COL_MESSAGE, msg);
        values.put(COL_RD_BAN_LINK, link);
        // New notifications start as unread ("0"); getNotifications lists only these until
        // updateNotificationStatus marks them "1".
        values.put(COL_NOTIFICATION_STATUS, "0");
        values.put(COL_NASID, nasid);

        return db.insert(TABLE_NOTIFICATIONS, null, values);
    }


    public Cursor getNotifications() {

        // Only unread notifications (status "0") are returned.
        Cursor mCursor = db.query(TABLE_NOTIFICATIONS, NOTIFICATION_COLUMNS, COL_NOTIFICATION_STATUS + "=?", new String[]{"0"}, null, null, null, null);
        return mCursor;
    }

    /**
     * Marks every unread notification as read in one statement; it has no per-row filter.
     */
    public void updateNotificationStatus() {
        ContentValues values = new ContentValues();
        values.put(COL_NOTIFICATION_STATUS, "1");

        db.update(TABLE_NOTIFICATIONS, values, COL_NOTIFICATION_STATUS + "=?", new String[]{"0"});
    }


    public void removeAllNotification() {


        db.delete(TABLE_NOTIFICATIONS, null, null);


    }


    /**
     * New friends are stored as active. The email check keeps a second row for the same address
     * from being added.
     */
    public long insertNewFriend(String googleId, String profileImage, String email, String device, String description, String picUpdate) {
        ContentValues values = new ContentValues();
        Cursor d = getSpecficFriend(email);
        if (d != null && d.getCount() > 0) {
            d.close();
            Log.d("PAKISTAN", "I think record is present already");

            // A duplicate email returns 100 here, unlike insertNewUser which returns 0; callers
            // telling the two outcomes apart have to know each method's own sentinel.
            return 100;
        } else {
            if (d != null) d.close();
            values.put(COL_GOOGLEID, googleId);
            values.put(COL_PROFILEPIC, profileImage);
            values.put(COL_EMAIL, email);
            values.put(COL_DEVICE, device);
            values.put(COL_DESCRIPTION, description);
            // Friend status is stored as text: "1" means an active friend and "0" means blocked,
            // matching the filters in getFriends and getBlockedFriends.
            values.put(COL_FRIEND_STATUS, "1");
            values.put(COL_PICUPDATE, picUpdate);
            return db.insert(TABLE_FRIENDS, null, values);
        }
    }


    /**
     * Blocks a person whether or not they are already a friend: an existing row is updated,
     * otherwise a new row is inserted already blocked.
     */
    public long blockFriend(String googleId, String profileImage, String email, String device, String description, String picUpdate) {
        ContentValues values = new ContentValues();
        Cursor d = getSpecficFriend(email);
        // An existing row for this email is flipped to status "0" in place, and the return value
        // is then the number of rows updated rather than a row id.
        if (d != null && d.getCount() > 0) {
            d.close();
            Log.d("PAKISTAN", "I think record is present already");
            ContentValues values2 = new ContentValues();
            values2.put(COL_FRIEND_STATUS, "0");

            return db.update(TABLE_FRIENDS, values2, COL_EMAIL + "=?", new String[]{email});

        } else {
            if (d != null) d.close();
            values.put(COL_GOOGLEID, googleId);
            values.put(COL_PROFILEPIC, profileImage);
            values.put(COL_EMAIL, email);
            values.put(COL_DEVICE, device);
            values.put(COL_DESCRIPTION, description);
            values.put(COL_FRIEND_STATUS, "0");
            values.put(COL_PICUPDATE, picUpdate);
            return db.insert(TABLE_FRIENDS, null, values);
        }
    }


    public Cursor getFriends() {

        Cursor mCursor = db.query(TABLE_FRIENDS, FRIEND_COLUMNS, COL_FRIEND_STATUS + "=?", new String[]{"1"}, null, null, null, null);
        return mCursor;
    }

    public Cursor getBlockedFriends() {

        Cursor mCursor = db.query(TABLE_FRIENDS, FRIEND_COLUMNS, COL_FRIEND_STATUS + "=?", new String[]{"0"}, null, null, null, null);
        return mCursor;
    }


    public Cursor getSpecficFriend(String email) {

        // Null email is replaced by "1" so the query can bind it, just as in getSpecficUsers.
        if (email == null) email = "1";
        Cursor mCursor = db.query(TABLE_FRIENDS, FRIEND_COLUMNS, COL_EMAIL + "=?", new String[]{email}, null, null, null, null);
        return mCursor;
    }

    public Cursor getBlockedFriendsEmail() {

        Cursor mCursor = db.query(TABLE_FRIENDS, new String[]{COL_EMAIL}, COL_FRIEND_STATUS + "=?", new String[]{"0"}, null, null, null, null);
        return mCursor;
    }


    /**
     * Unblocking deletes the whole friend row instead of setting the status back to "1", so the
     * person is no longer listed among active friends either.
     */
    public void unBlockFriend(String email) {
        Cursor d = getSpecficFriend(email);
        if (d != null && d.getCount() > 0) {
            Log.d("PAKISTAN", "I think record is present already");

            db.delete(TABLE_FRIENDS, COL_EMAIL + "=?", new String[]{email});

        }
        if (d != null) d.close();
    }

    /**
     * Records that a sender has unseen messages, keeping one row per sender until
     * deleteShownSender removes it.
     */
    public long insertNewMsg(String sender, String receiver) {
        // At most one row per sender is kept; a repeat sender returns -1 without touching the
        // stored count, so new_msg_count stays at 1 for that row.
        Cursor d = checkSpecificSender(sender);
        if (d != null && d.getCount() > 0) {
            d.close();
            return -1;
        }
        if (d != null) d.close();


        ContentValues values = new ContentValues();
        values.put(COL_SENDER_EMAIL, sender);
        values.put(COL_RECEIVER_EMAIL, receiver);
        values.put(COL_NOTIFICATION_STATUS, "0");
        // Starts every new sender row with an unread count of 1 and status "0".
        values.put(COL_UNREAD_MSG_COUNT, 1);

        return db.insert(TABLE_NEW_MESSAGES, null, values);
    }


    public Cursor getAllNewSenders() {

        Cursor mCursor = db.query(TABLE_NEW_MESSAGES, NEW_MESSAGE_COLUMNS, null, null, null, null, null);
        return mCursor;
    }

    public Cursor checkSpecificSender(String SenderEmail) {

        // Null sender is replaced by "1" before binding, which keeps the duplicate check in
        // insertNewMsg from throwing.
        if (SenderEmail == null) SenderEmail = "1";
        Cursor mCursor = db.query(TABLE_NEW_MESSAGES, NEW_MESSAGE_COLUMNS, COL_SENDER_EMAIL + "=?", new String[]{SenderEmail}, null, null, null, null);
        return mCursor;

    }

    /**
     * Clears the pending entry for this sender, so a later message from them is counted again by
     * insertNewMsg.
     */
    public void deleteShownSender(String SenderEmail) {

        db.delete(TABLE_NEW_MESSAGES, COL_SENDER_EMAIL + "=?", new String[]{SenderEmail});

    }

    public void removeAllNew() {


        db.delete(TABLE_NEW_MESSAGES, null, null);


    }


    private static class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context) {
            // Schema version 3. Raising it runs onUpgrade, which drops every table and recreates
            // it, so all stored chats, users, hotspots and friends are lost.
            super(context, DATABASE_NAME, null, 3);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; later schema changes reach
            // existing installs only through a version bump.
            db.execSQL(CREATE_TABLE_CHAT);
            db.execSQL(CREATE_TABLE_USERS);
            db.execSQL(CREATE_TABLE_HOTSPOT);
            db.execSQL(CREATE_TABLE_NOTIFICATIONS);
            db.execSQL(CREATE_TABLE_FRIENDS);
            db.execSQL(CREATE_TABLE_NEW_MESSAGE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists " + TABLE_CHAT);
            db.execSQL("drop table if exists " + TABLE_USERS);
            db.execSQL("drop table if exists " + TABLE_HOTSPOTS);
            db.execSQL("drop table if exists " + TABLE_NOTIFICATIONS);
            db.execSQL("drop table if exists " + TABLE_FRIENDS);
            db.execSQL("drop table if exists " + TABLE_NEW_MESSAGES);
            // Recreates all six tables after the drops so the schema matches the create
            // statements.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            db.execSQL("drop table if exists " + TABLE_CHAT);
            db.execSQL("drop table if exists " + TABLE_USERS);
            db.execSQL("drop table if exists " + TABLE_HOTSPOTS);
            db.execSQL("drop table if exists " + TABLE_NOTIFICATIONS);
            db.execSQL("drop table if exists " + TABLE_FRIENDS);
            db.execSQL("drop table if exists " + TABLE_NEW_MESSAGES);
            onCreate(db);
        }
    }

}
