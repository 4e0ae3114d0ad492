package info.calvifen.freewifi.activities;

import static info.calvifen.freewifi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;

import info.calvifen.freewifi.database.ChatDatabase;
import info.calvifen.freewifi.services.WifiService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Gateway;
import stubs.OperatorServers;

/**
 * Each test uses its own nasid and MAC, so entries at OperatorServers from different tests never
 * share a nasid.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectWIFITest {

    private static ConnectWIFI start() {
        // setup() runs through resume, so whatever ConnectWIFI starts on creation has begun when
        // this returns.
        return Robolectric.buildActivity(ConnectWIFI.class).setup().get();
    }

    private static void pressContinuar(ConnectWIFI screen) {
        // Found by its label; renaming the button's text breaks every test that presses it.
        withText(screen.getWindow().getDecorView(), "CONTINUAR").performClick();
    }

    @Test
    public void unregisteredStartOpensLandingPage() {
        ConnectWIFI screen = start();
        assertEquals("LandingPage", nextStarted(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registeredStartOnFreeNetworkAlreadyLoggedOnOpensHomeScreen() throws Exception {
        register();
        wifi("FREE-Cafe", "Home", "FREE-Cafe");
        Gateway gateway = hotspot("7", "02:00:00:00:00:07", true);
        // Pulls the challenge out of the status JSON; the portal answers with a URL, and fetching
        // it logs the MAC on at the gateway before the screen starts.
        String challenge = get(gateway.statusUrl()).replaceAll(".*\"challenge\":\"(\\w+)\".*", "$1");
        get(get("http://www.portal-acesso.example/app.php?chal=" + challenge));

        final ConnectWIFI screen = start();
        // The check runs in the background; peek leaves the intent for nextStarted to read.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("HomeScreen", nextStarted(screen));
        assertEquals("02:00:00:00:00:07", prefs().getString("mac", null));
    }

    @Test
    public void registeredStartWithNoFreeNetworkToastsOnMobileData() {
        register();
        wifi(null, "Home");
        ConnectWIFI screen = start();
        // Shown during start itself, so no waiting is needed.
        assertEquals("Rede FREE WIFI não encontrada, você precisa conectar manualmente em outra rede.",
                ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
    }

    @Test
    public void registeredStartSetsTheAlarmThatRefreshesTheStatus() throws Exception {
        register();
        wifi("FREE-Cafe");
        final Gateway gateway = hotspot("8", "02:00:00:00:00:08", true);
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 minutes is 900,000 ms between runs.
        assertEquals(15 * 60 * 1000, alarm.interval);
        assertEquals("set", prefs().getString("alarm", null));

        // Starting WifiService by hand with the alarm's own intent plays the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WifiService.class.getName(), fired.getComponent().getClassName());
        Robolectric.buildService(WifiService.class, fired).create().startCommand(0, 1);
        await(() -> gateway.requests.contains("/json/status?lang=en"));
    }

    @Test
    public void continuarOnFreeNetworkLogsInAndOpensHomeScreen() throws Exception {
        register();
        wifi("FREE-Cafe", "FREE-Cafe");
        Gateway gateway = hotspot("9", "02:00:00:00:00:09", true);
        final ConnectWIFI screen = start();
        pressContinuar(screen);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("HomeScreen", nextStarted(screen));
        assertTrue(gateway.isLoggedOn());
        Map<String, String> log = lastConnectionLog();
        assertEquals("9", log.get("nasid"));
        assertEquals(EMAIL, log.get("email"));
        assertEquals("02:00:00:00:00:09", log.get("mac"));
        // The known client's nasid is stored as "group_id", which OpenWebPage.currentNasid reads
        // first.
        assertEquals("9", prefs().getString("group_id", null));
        ChatDatabase database = new ChatDatabase(app());
        database.open();
        Cursor hotspot = database.getSpecficHotspot("9");
        // Column 1 is the name and column 2 the link.
        assertTrue(hotspot.moveToFirst());
        assertEquals("Cafe 9", hotspot.getString(1));
        assertEquals("http://cafe.example/9", hotspot.getString(2));

        pressContinuar(screen);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A second CONTINUAR saves another row for the same nasid, which is why savedHotspot takes
        // the last row.
        assertEquals(2, database.getSpecficHotspot("9").getCount());
    }

    @Test
    public void continuarWhenTheGatewayDoesNotAnswerSaysSoAndClosesTheProgress() throws Exception {
        register();
        wifi("FREE-Cafe");
        // An address where no gateway answers, so the status request fails.
        prefs().edit().putString("statusUrl", "http://127.0.0.1:1/json/status").commit();
        ConnectWIFI screen = start();
        pressContinuar(screen);
        await(() -> "Sorry..! Null result from JSON.. Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void continuarBlockedAtTheHotspotStays() throws Exception {
        register();
        wifi("FREE-Cafe", "FREE-Cafe");
        hotspot("10", "02:00:00:00:00:10", true);
        // Blocks this user at nasid 10; ConnectWIFI then stores "blocked" and "unSet" and starts
        // nothing.
        OperatorServers.start().block("10", EMAIL);
        final ConnectWIFI screen = start();
        pressContinuar(screen);
        // Waits on the preference, since no activity is ever started here.
        await(() -> "blocked".equals(prefs().getString("checkblock", null)));

        assertEquals("unSet", prefs().getString("serviceSetting", null));
        assertNull(nextStarted(screen));
    }

    @Test
    public void continuarWithAnUnknownClientLogsNasid36() throws Exception {
        register();
        wifi("FREE-Cafe", "FREE-Cafe");
        // An unknown client: nasid "36" is both logged and stored under "nasid".
        hotspot("11", "02:00:00:00:00:11", false);
        final ConnectWIFI screen = start();
        pressContinuar(screen);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("HomeScreen", nextStarted(screen));
        assertEquals("36", lastConnectionLog().get("nasid"));
        assertEquals("36", prefs().getString("nasid", null));
    }

    @Test
    public void continuarOnOtherWifiOffersToProceedToAskInformation() {
        register();
        wifi("Home", "Home");
        ConnectWIFI screen = start();
        pressContinuar(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The proceed button lives in the dialog's own layout, not among its standard buttons.
        dialog.findViewById(info.calvifen.freewifi.R.id.proceed).performClick();
        assertEquals("AskInformation", nextStarted(screen));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backFromWifiSettingsOnOtherWifiShowsTheNoticeOrNoInternet() {
        register();
        // With no Wi-Fi, CONTINUAR opens the system Wi-Fi settings.
        wifi(null, "Home");
        ConnectWIFI screen = start();
        pressContinuar(screen);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // The phone's state changes before the result comes back, as if the user joined "Home" in
        // the settings.
        wifi("Home", "Home");
        shadowOf(screen).receiveResult(settings, 0, null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ATENÇÃO", shadowOf(notice).getTitle());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the click posted before checking what started.
        idle();
        assertEquals("HomeScreen", nextStarted(screen));

        // No Wi-Fi and mobile off: no connection at all.
        wifi(null);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        shadowOf(screen).receiveResult(settings, 0, null);
        assertEquals("Sem conexão Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressedTwiceLeaves() {
        register();
        wifi(null);
        ConnectWIFI screen = start();
        // The first back only warns; the second closes.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private static Map<String, String> lastConnectionLog() throws Exception {
        return OperatorServers.start().connectionLogs.get(OperatorServers.start().connectionLogs.size() - 1);
    }
}
