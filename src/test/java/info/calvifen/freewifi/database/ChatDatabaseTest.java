package info.calvifen.freewifi.database;

import static org.junit.Assert.*;

import android.database.Cursor;

import info.calvifen.freewifi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {
    private final ChatDatabase database = new ChatDatabase(TestSupport.app());

    {
        // Opened in the instance initializer, so every test works on an open database.
        database.open();
    }

    /**
     * Closes the cursor after counting, so callers must not reuse it.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aConversationListsTheMessagesBetweenItsTwoUsers() {
        assertTrue(database.insert("ana@x", "bia@x", "oi", "smile") > 0);
        database.insert("bia@x", "ana@x", "olá", null);
        database.insert("caio@x", "bia@x", "e aí", null);
        database.insert("ana@x", "caio@x", "tchau", null);
        // Messages go both ways between the two users; those involving a third user are left out.
        Cursor chat = database.displayAll("ana@x", "bia@x");
        assertEquals(2, chat.getCount());
        chat.moveToFirst();
        assertEquals("oi", chat.getString(4));
        assertNotNull(chat.getString(3));
    }

    @Test
    public void usersAreStoredOncePerEmail() {
        assertTrue(database.insertNewUser("g1", "pic", "ana@x", "android", "hi", "no") > 0);
        // A second user with the same email gives 0, and the first row, g1, is kept.
        assertEquals(0, database.insertNewUser("g2", "pic2", "ana@x", "ios", "again", "yes"));
        assertEquals(1, count(database.getAllUsers()));
        Cursor user = database.getSpecficUsers("ana@x");
        user.moveToFirst();
        assertEquals("g1", user.getString(1));
        // A null email matches no user.
        assertEquals(0, count(database.getSpecficUsers(null)));
        database.removeAllInfo();
        assertEquals(0, count(database.getAllUsers()));
    }

    @Test
    public void hotspotsAreFoundUpdatedAndDeletedByNasid() {
        database.insertHotspot("Cafe", "7", "http://cafe.example");
        database.insertHotspot("Bar", "8", "http://bar.example");
        // The hotspot stored without a nasid still counts toward the total: Cafe and it remain
        // after 8 is deleted.
        database.insertHotspotWithoutNasid("http://none.example", "No nasid");
        database.updateRedirLink("7", "http://cafe.example/new");
        Cursor cafe = database.getSpecficHotspot("7");
        assertEquals(1, cafe.getCount());
        cafe.moveToFirst();
        // Column 2 holds the redirect link.
        assertEquals("http://cafe.example/new", cafe.getString(2));
        assertEquals(0, count(database.getSpecficHotspot(null)));
        database.deleteHotspot("8");
        assertEquals(2, count(database.getAllHotspots()));
        database.removeAllHotSpot();
        assertEquals(0, count(database.getAllHotspots()));
    }

    @Test
    public void notificationsStayUnreadUntilMarkedRead() {
        database.insertNotification("cafe@x", "2x1", "http://cafe.example", "7");
        database.insertNotification("bar@x", "happy hour", null, "8");
        Cursor unread = database.getNotifications();
        assertEquals(2, unread.getCount());
        unread.moveToFirst();
        // New notifications are stored as unread, "0" in column 5.
        assertEquals("0", unread.getString(5));
        // This marks every notification read, so a later insert is unread again.
        database.updateNotificationStatus();
        assertEquals(0, count(database.getNotifications()));
        database.insertNotification("cafe@x", "new", null, "7");
        assertEquals(1, count(database.getNotifications()));
        database.removeAllNotification();
        database.updateNotificationStatus();
        assertEquals(0, count(database.getNotifications()));
    }

    @Test
    public void friendsAreBlockedInPlaceOrAddedBlockedAndUnblockingRemovesThem() {
        assertTrue(database.insertNewFriend("g1", "pic", "ana@x", "android", "hi", "no") > 0);
        // A repeated friend gives 100, and no second row is added.
        assertEquals(100, database.insertNewFriend("g1", "pic", "ana@x", "android", "hi", "no"));
        assertEquals(1, count(database.getFriends()));
        // Blocking a known friend updates that one row; blocking an unknown one inserts it already
        // blocked.
        assertEquals(1, database.blockFriend("g1", "pic", "ana@x", "android", "hi", "no"));
        assertTrue(database.blockFriend("g2", "pic", "bia@x", "ios", "yo", "no") > 0);
        assertEquals(0, count(database.getFriends()));
        Cursor blocked = database.getBlockedFriendsEmail();
        assertEquals(2, blocked.getCount());
        blocked.moveToFirst();
        assertEquals("ana@x", blocked.getString(0));
        // Unblocking deletes the row rather than bringing the friend back.
        database.unBlockFriend("ana@x");
        assertEquals(0, count(database.getSpecficFriend("ana@x")));
        assertEquals(1, count(database.getBlockedFriends()));
    }

    @Test
    public void aSenderWithUnseenMessagesIsKeptOnceUntilShown() {
        assertTrue(database.insertNewMsg("ana@x", "me@x") > 0);
        // A sender already waiting gives -1 until deleteShownSender clears them.
        assertEquals(-1, database.insertNewMsg("ana@x", "me@x"));
        database.insertNewMsg("bia@x", "me@x");
        Cursor ana = database.checkSpecificSender("ana@x");
        ana.moveToFirst();
        assertEquals(1, ana.getInt(4));
        database.deleteShownSender("ana@x");
        assertTrue(database.insertNewMsg("ana@x", "me@x") > 0);
        assertEquals(2, count(database.getAllNewSenders()));
        database.removeAllNew();
        assertEquals(0, count(database.getAllNewSenders()));
    }
}
