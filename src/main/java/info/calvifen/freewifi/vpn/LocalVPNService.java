package info.calvifen.freewifi.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import info.calvifen.freewifi.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The local VPN HomeScreen starts after consent: it establishes an interface with one local
 * address and holds it while running. No route is added, since no packet is forwarded. Its state
 * goes out as the "info.calvifen.freewifi.VPN_STATE" broadcast, "running" true or false.
 */
public class LocalVPNService extends VpnService {
    /**
     * Static, so HomeScreen can read the state without binding; it lives per process.
     */
    private static boolean isRunning = false;
    private ParcelFileDescriptor vpnInterface;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // establish() answers null where the system has no VPN device to give.
            vpnInterface = new Builder()
                    .addAddress(InetAddress.getByName("10.0.0.2"), 32)
                    .setSession(getString(R.string.app_name))
                    .establish();
        } catch (UnknownHostException e) {
            // a numeric address is never looked up
        }
        isRunning = true;
        sendState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (IOException e) {
            // the interface is gone either way
        }
        vpnInterface = null;
        // Cleared before sendState so the broadcast carries false.
        isRunning = false;
        sendState();
    }

    private void sendState() {
        Intent state = new Intent("info.calvifen.freewifi.VPN_STATE");
        state.putExtra("running", isRunning);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(state);
    }
}
