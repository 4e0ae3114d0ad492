/*
 * Reacts to each broadcast it is sent by showing a Wifi Connected toast. When Wi-Fi is on, it
 * reads three stored settings and decides from them whether to start ReConnectService.
 */
package info.calvifen.freewifi.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {
      SharedPreferences mSharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The toast shows for every delivered broadcast, before Wi-Fi state or any setting is
        // checked.
        Toast.makeText(context, "Wifi Connected",Toast.LENGTH_SHORT).show();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Make sure that Wifi is ON
        if (wifi.isWifiEnabled()) {



              // Missing keys read as empty strings, which fail the tests below, so nothing starts
              // until serviceSetting and checkblock have been written.
              String setting=mSharedPreferences.getString("serviceSetting","");
              String checkBlock=mSharedPreferences.getString("checkblock","");
              // Auto connection switched off in DeviceInformation ("no") stops this receiver too.
              String toggle=context.getSharedPreferences("isOnOROf", Context.MODE_PRIVATE).getString("isToggleOn","");
              // All three must hold: setting is "set" and checkblock is "unBlocked" (any case),
              // and the toggle is anything but exactly "no"; an empty toggle passes.
              if (checkBlock!=null&&setting.equalsIgnoreCase("set")&&checkBlock.equalsIgnoreCase("unBlocked")&&!toggle.equals("no")) {
                  Intent i1 = new Intent(context, ReConnectService.class);
                  i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  // ReConnectService handles queued intents one at a time on its own worker
                  // thread.
                  context.startService(i1);
              }


        }

    }


}
