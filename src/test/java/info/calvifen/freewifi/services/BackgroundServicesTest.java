package info.calvifen.freewifi.services;

import static info.calvifen.freewifi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.Gateway;
import stubs.OperatorServers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** The receiver's answer to a connectivity change: the service it started, or null. */
    private static Intent receive(String serviceSetting, String checkBlock) {
        // connectingTime is set to now, so the two-hour window the service checks is open.
        prefs().edit().putString("serviceSetting", serviceSetting).putString("checkblock", checkBlock)
                .putLong("connectingTime", System.currentTimeMillis()).commit();
        new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Taking the next started service consumes it and gives null when none was started, so
        // each call sees only its own.
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void receiverStartsReConnectServiceOnlyWhileSetAndUnblocked() {
        assertNull(receive("unSet", "unBlocked"));
        assertNull(receive("set", "blocked"));
        assertEquals(ReConnectService.class.getName(), receive("set", "unBlocked").getComponent().getClassName());
        // With auto connection turned off, nothing starts even when the setting is set and
        // unblocked.
        app().getSharedPreferences("isOnOROf", 0).edit().putString("isToggleOn", "no").commit();
        assertNull(receive("set", "unBlocked"));
    }

    @Test
    public void reConnectServiceLogsInAndLogsTheLookedUpHotspotWithTheUsersEmail() throws Exception {
        register();
        wifi("FREE-Praia", "FREE-Praia");
        final Gateway gateway = hotspot("31", "02:00:00:00:00:31", true);
        // The stored nasid is 30, but the log must say 31: the hotspot is looked up by the
        // client's MAC.
        prefs().edit().putString("nasid", "30").commit();
        final List<Map<String, String>> logs = OperatorServers.start().connectionLogs;
        final int before = logs.size();
        // The service is run with the very intent the receiver started.
        Robolectric.buildService(ReConnectService.class, receive("set", "unBlocked")).create().startCommand(0, 1);
        await(() -> logs.size() > before);

        assertTrue(gateway.isLoggedOn());
        Map<String, String> log = logs.get(logs.size() - 1);
        assertEquals(EMAIL, log.get("email"));
        assertEquals("02:00:00:00:00:31", log.get("mac"));
        assertEquals("31", log.get("nasid"));
    }

    @Test
    public void reConnectServiceActsOnlyWithinTwoHoursOfTheLastConnection() throws Exception {
        wifi("FREE-Praia", "FREE-Praia");
        Gateway gateway = hotspot("32", "02:00:00:00:00:32", true);
        // 3 hours is 10,800,000 ms, past the two-hour limit, so the gateway gets no request.
        prefs().edit().putLong("connectingTime", System.currentTimeMillis() - 3 * 3600000L).commit();
        ReConnectService service = Robolectric.buildService(ReConnectService.class).create().get();
        service.onHandleIntent(new Intent());
        assertTrue(gateway.requests.isEmpty());

        prefs().edit().putLong("connectingTime", System.currentTimeMillis() - 3600000L).commit();
        service.onHandleIntent(new Intent());
        assertEquals(gateway.statusUrl().replaceAll(".*:\\d+", ""), gateway.requests.get(0));
    }

    @Test
    public void fireBaseServiceLogsTheMessagesDataAndNotificationBody() {
        FireBaseService service = Robolectric.buildService(FireBaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("offer", "2x1"), "Coffee at half price"));
        // The data map is logged in Map.toString form.
        assertEquals("Message data payload: {offer=2x1}", ShadowLog.getLogsForTag("from").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("messageReceived").size());
        assertEquals("Coffee at half price", ShadowLog.getLogsForTag("notificationReceived").get(0).msg);
    }
}
