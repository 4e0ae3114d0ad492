package info.calvifen.freewifi.activities;

import static info.calvifen.freewifi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.database.ChatDatabase;
import info.calvifen.freewifi.vpn.LocalVPNService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.OperatorServers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh HomeScreen.
     */
    private final ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
    private final HomeScreen home = controller.get();

    /** Clicks the option and builds the screen it opens, as the host would. */
    private Activity open(int option) throws Exception {
        home.findViewById(option).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Built with the same intent, so extras such as "option" reach the screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** A hotspot ConnectWIFI saved, its nasid stored under that key ("group_id" or "nasid"). */
    private static void saveHotspot(String key, String nasid, String name, String link) {
        // Stored under the key OpenWebPage.currentNasid reads, before the row is saved.
        prefs().edit().putString(key, nasid).commit();
        ChatDatabase database = new ChatDatabase(app());
        database.open();
        // Argument order is name, nasid, link, unlike the column order id, name, link, nasid.
        database.insertHotspot(name, nasid, link);
        database.close();
    }

    @Test
    public void optionsOpenTheirScreens() throws Exception {
        wifi("FREE-Cafe");
        saveHotspot("group_id", "5", "Cafe 5", "http://cafe.example/5");
        // "isFBLogedIn" is not set yet, so option 1 opens the login screen.
        assertTrue(open(R.id.option1) instanceof LoginWithFB);
        assertTrue(open(R.id.option2) instanceof Survey);
        assertTrue(open(R.id.option3) instanceof DeviceInformation);
        // OpenWebPage finishes without a saved hotspot; one was saved above.
        assertEquals("4", open(R.id.option4).getIntent().getStringExtra("option"));
        assertTrue(open(R.id.option5) instanceof VisitCard);
    }

    @Test
    public void loginWithFBLogsInAndOpensOption1() throws Exception {
        LoginWithFB login = (LoginWithFB) open(R.id.option1);
        withText(login.getWindow().getDecorView(), "Login with Facebook").performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(OpenWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("option"));
        assertTrue(login.isFinishing());

        // The flag LoginWithFB wrote now sends option 1 straight to the page.
        home.findViewById(R.id.option1).performClick();
        assertEquals("OpenWebPage", nextStarted(home));
    }

    @Test
    public void openWebPageShowsTheSavedHotspotsPageWithTheOption() throws Exception {
        // Nothing saved yet: the page toasts and closes.
        Activity none = open(R.id.option4);
        assertTrue(none.isFinishing());
        assertEquals("No hotspot saved for this network", ShadowToast.getTextOfLatestToast());

        saveHotspot("group_id", "5", "Cafe 5", "http://cafe.example/5?lang=pt");
        Activity page = open(R.id.option4);
        assertFalse(page.isFinishing());
        assertEquals("http://cafe.example/5?lang=pt&option=4",
                shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void visitCardShowsTheSavedHotspot() throws Exception {
        // Only "nasid" is set, so currentNasid takes its fallback.
        saveHotspot("nasid", "6", "Cafe 6", "http://cafe.example/6");
        Activity card = open(R.id.option5);
        assertEquals("Cafe 6", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("http://cafe.example/6", ((TextView) card.findViewById(R.id.link)).getText().toString());
    }

    @Test
    public void surveyPostsTheAnswerAndClosesWhenInserted() throws Exception {
        register();
        List<Map<String, String>> surveys = OperatorServers.start().surveys;
        prefs().edit().putString("nasid", "12").commit();
        final Activity survey = open(R.id.option2);
        survey.findViewById(R.id.send).performClick();
        // An empty answer only toasts; nothing is posted.
        assertEquals("Enter answer", ShadowToast.getTextOfLatestToast());

        ((EditText) survey.findViewById(R.id.answer)).setText("Great coffee");
        survey.findViewById(R.id.send).performClick();
        // The answer comes back on the main looper, which await keeps running.
        await(survey::isFinishing);
        assertEquals("inserted", ShadowToast.getTextOfLatestToast());
        // The newest post is the one just sent.
        Map<String, String> posted = surveys.get(surveys.size() - 1);
        assertEquals("Great coffee", posted.get("answer"));
        assertEquals(EMAIL, posted.get("email"));
        assertEquals("Ana", posted.get("name"));
        assertEquals("12", posted.get("nasid"));
    }

    @Test
    public void vpnButtonStartsTheLocalVpnAndShowsTheStopLabel() throws Exception {
        Button button = (Button) home.findViewById(R.id.activate);
        assertEquals("Start VPN", button.getText().toString());
        button.performClick();
        Intent consent = shadowOf(home).getNextStartedActivity();
        assertNotNull(consent);
        // The activity started is the VPN consent; answering RESULT_OK lets HomeScreen start the
        // service.
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(LocalVPNService.class.getName(), started.getComponent().getClassName());
        // Created by hand from the started intent; onCreate sets isRunning.
        ServiceController<LocalVPNService> vpn = Robolectric.buildService(LocalVPNService.class, started).create().startCommand(0, 1);
        idle();
        assertTrue(LocalVPNService.isRunning());
        // Pause and resume let HomeScreen read the state again before the label is checked.
        controller.pause().resume();
        assertEquals("Stop VPN", button.getText().toString());
        assertFalse(button.isEnabled());

        // isRunning is static, so the test ends by setting it back to false.
        vpn.destroy();
        assertFalse(LocalVPNService.isRunning());
        controller.pause().resume();
        assertEquals("Start VPN", button.getText().toString());
    }
}
