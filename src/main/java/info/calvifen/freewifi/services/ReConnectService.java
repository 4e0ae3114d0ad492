/*
 * Tries to bring the device onto an open Wi-Fi network whose name contains FREE or free and then
 * log in through that network's portal. It does this only when Wi-Fi is on and the stored
 * connecting time is at most two hours old. After joining, a chain of blocking HTTP GETs runs on
 * the service's worker thread: a status query, a challenge-based login request, the gateway logon,
 * a lookup keyed by MAC, and a connection log. Each handler calls the next step, so the chain
 * stops wherever a request fails or a response doesn't match. The fields covaChallange, mac, nasid
 * and URL carry values from one step to the next.
 */
package info.calvifen.freewifi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReConnectService extends IntentService {
    /**
     * URL holds the link returned by changeStatus; covaChallange holds the status JSON's challenge
     * and is sent as chal.
     */
    String URL, covaChallange;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor edit;
    /**
     * mac is set by parseJSON from the redir object and read by addMacToUrl and
     * addConnectionLogToUrl.
     */
    String mac;
    /**
     * Set by getNasid; addConnectionLogToUrl adds parameters only when both this and mac are
     * non-null.
     */
    String nasid;

    public ReConnectService() {
        super("ReConnectService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("ssidinservice", "enter in handle intent");
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        edit = mSharedPreferences.edit();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            Log.d("ssidinservice", "wifi enable");

            // With no saved time the default is close to the epoch, so the age works out to
            // hundreds of thousands of hours and the two-hour test fails, leaving the service
            // idle.
            Long tim = mSharedPreferences.getLong("connectingTime", 99999999L);
            if (tim != null) {
                Log.d("ssidinservice", "enter in handle intent");
                long curr = System.currentTimeMillis();
                long last = tim;
                long diff = (curr - last);
                // Age in hours as a fraction: a time saved 90 minutes ago gives 5,400,000 /
                // 3,600,000 = 1.5, which passes; 3 hours gives 3.0 and nothing runs.
                double res = (double) diff / DateUtils.HOUR_IN_MILLIS;
                Log.d("pakistan", "starting receiver and in service" + res);

                if (res <= 2) {
                    // Only after the scan finds and configures a matching network is the current
                    // connection's name checked.
                    boolean sucessFullyScannedAndConnected = scanAndConnect();
                    if (sucessFullyScannedAndConnected) {
                        Log.d("ssidinservice", "scan and connect");
                        WifiInfo wifiInfo = wifi.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();
                        Toast.makeText(this, "SSID " + ssid, Toast.LENGTH_SHORT).show();
                        Log.d("ssidinservice", ssid);
                        // These tests are case-sensitive for FREE and free, except
                        // equalsIgnoreCase, which must match the whole name; a name like Free Cafe
                        // matches none.
                        int index = ssid.indexOf("FREE");


                        if (index == -1) {

                            index = ssid.indexOf("free");
                        }
                        if (ssid.contains("FREE") || ssid.equalsIgnoreCase("FREE") || ssid.contains("free") || index != -1) {
                             // The whole portal chain runs to its end on this worker thread before
                             // onHandleIntent returns.
                             operations();

 
                        }

                    }


                }
            }
        }


    }

    /**
     * Returns true only when the Wi-Fi network's state reads CONNECTED; it sends no traffic to
     * test reachability.
     */
    public boolean checkInternet() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connection;
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connection = true;

        } else {
            connection = false;

        }

        return connection;
    }


    public void operations() {
        // The statusUrl preference overrides the built-in local gateway address.
        String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
        getStatus(url);
    }


    protected void getStatus(String url) {

        // Stays the literal text "null" on a non-200 reply or an exception; parseJSON then fails
        // to parse it and the chain ends.
        String responseStr = "null";


        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);

        try {


            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statuscode = statusLine.getStatusCode();
            if (statuscode == 200) {

                HttpEntity entity = response.getEntity();


                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                out.close();
                responseStr = out.toString();
            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        // Each request builds its own client and shuts down its connections afterwards.
        httpClient.getConnectionManager().shutdown();


        onStatus(responseStr);

    }

    protected void onStatus(String result) {
        parseJSON(result);

    }

    public void parseJSON(String result) {

        String clientState;

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing clientState throws JSONException, which the catch below handles by ending
            // the chain.
            clientState = jsonObject.getString("clientState");

            // State "1" leads to no request, so the chain ends here.
            if (clientState.equals("1")) {


            }
            if (clientState.equals("0")) {
                // Stored in fields because later steps build their URLs from the challenge and the
                // MAC.
                covaChallange = jsonObject.getString("challenge");


                JSONObject obj = jsonObject.getJSONObject("redir");
                mac = obj.getString("macAddress");


                String url2 = "http://www.portal-login.example/app.php";
                url2 = addChallengeToUrl(url2);
                changeStatus(url2);

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }
    /**
     * Appends ? if the URL lacks it, then the form-encoded chal parameter: challenge "ab c" gives
     * a URL ending ?chal=ab+c. With no challenge the URL just ends with ?.
     */
    protected String addChallengeToUrl(String url) {


        if (!url.endsWith("?"))
            url += "?";

        List<NameValuePair> params =
                new LinkedList<NameValuePair>();

        if (covaChallange != null) {
            params.add(new BasicNameValuePair("chal",
                    covaChallange));
        }
        String paramString =
                URLEncodedUtils.format(params, "utf-8");


        url += paramString;
        return url;
    }
    protected void changeStatus(String url) {

        String responseStr = "null";

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);


        try {


            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statuscode = statusLine.getStatusCode();
            if (statuscode == 200) {

                HttpEntity entity = response.getEntity();


                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                out.close();
                responseStr = out.toString();
            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        httpClient.getConnectionManager().shutdown();


        // The reply body is treated as the next URL to open.
        onChangeStatus(responseStr);

    }


    protected void onChangeStatus(String result) {

        URL = result;
        // Only a body starting with http is followed, so the "null" placeholder from a failed
        // request stops the chain.
        if (URL != null && URL.startsWith("http")) {

            gatewayLogon(URL);


        }
    }


    protected void gatewayLogon(String url) {

        String responseStr = "null";

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);


        try {


            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statuscode = statusLine.getStatusCode();
            if (statuscode == 200) {

                HttpEntity entity = response.getEntity();


                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                out.close();
                responseStr = out.toString();
            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        httpClient.getConnectionManager().shutdown();


        onGatewayLogon(responseStr);

    }


    /**
     * Runs the MAC lookup whatever the logon returned, including the "null" placeholder.
     */
    protected void onGatewayLogon(String result) {
        checkBlackListInfo();
    }

    /**
     * Returns false when Wi-Fi is unavailable or off, the scan doesn't start, results are null, or
     * no SSID matches. Otherwise it adds an entry for the first matching network and asks to
     * enable it.
     */
    public boolean scanAndConnect() {
        boolean sucess = false;

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi == null) {
            return sucess;

        }

        if (!wifi.isWifiEnabled()) {
            return sucess;

        }

        if (wifi.startScan()) {
            List<ScanResult> ls = wifi.getScanResults();

            if (ls == null) {
                return sucess;


            }

            int i;
            // Stops at the first SSID containing FREE or free, or equal to free in any case; with
            // no match the loop ends with i equal to ls.size().
            for (i = 0; i < ls.size(); i++) {
                String results=ls.get(i).SSID;
                int index = results.indexOf("FREE");


                if (index == -1) {

                    index = results.indexOf("free");
                }
                if (ls.get(i).SSID.equalsIgnoreCase("FREE")||index!=-1||results.contains("FREE")) {
                    Log.e("", "SPectrum GREEN FOUND.....");
                    Toast.makeText(this, "found FREE", Toast.LENGTH_SHORT).show();
                    break;
                }
            }


            if (i == ls.size())
            {
                return sucess;
            }


            //Connect...........................................

            WifiConfiguration config = new WifiConfiguration();

            // WifiConfiguration takes the SSID wrapped in double quotes.
            String ssid = "\"" + ls.get(i).SSID + "\"";

            Log.e("SSId", " " + ssid);
            config.SSID = ssid;


            // KeyMgmt.NONE configures the entry as an open network with no password.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;


            // addNetwork returns the new network id, or -1 if it fails; passing true to
            // enableNetwork disables other configured networks in favor of this one.
            int res = wifi.addNetwork(config);
            boolean connected = wifi.enableNetwork(res, true);
            Log.d("pakistan ", connected + "");


            // Set to true after the enable request whatever connected holds, so callers learn only
            // that a match was found and configured.
            sucess = true;


        }

        return sucess;

    }

    /**
     * Example: nasid 12 and mac aa give ?nasid=12&mac=aa&email=…&device=android. email falls back
     * to "app auto connect" when the Registration preferences hold none, and no parameters are
     * added unless both mac and nasid are set.
     */
    protected String addConnectionLogToUrl(String url) {


        Toast.makeText(this, "saving user logs", Toast.LENGTH_SHORT).show();

        if (!url.endsWith("?"))
            url += "?";

        String ownerEmail = getSharedPreferences("Registration", MODE_PRIVATE).getString("email", "app auto connect");
        List<NameValuePair> params =
                new LinkedList<NameValuePair>();

        if (mac != null && nasid != null) {
            params.add(new BasicNameValuePair("nasid",
                    nasid));
            params.add(new BasicNameValuePair("mac",
                    mac));
            params.add(new BasicNameValuePair("email",
                    ownerEmail));
            params.add(new BasicNameValuePair("device",
                    "android"));

        }
        String paramString =
                URLEncodedUtils.format(params, "utf-8");


        url += paramString;
        return url;
    }

    /**
     * The body is read into responseStr but not passed on; this is the last step of the chain.
     */
    protected void logConnection(String url) {
        String responseStr = "null";


        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);


        try {


            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statuscode = statusLine.getStatusCode();
            if (statuscode == 200) {

                HttpEntity entity = response.getEntity();


                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                out.close();
                responseStr = out.toString();


            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        httpClient.getConnectionManager().shutdown();


    }

    public void checkBlackListInfo() {


        // If mac is null, addMacToUrl shows a toast and the lookup is sent with only a trailing ?.
        String url = "http://www.portal-login.example/wifi_get_nasid.php";
        url = addMacToUrl(url);
        getNasid(url);

    }

    protected String addMacToUrl(String url) {


        if (!url.endsWith("?"))
            url += "?";

        List<NameValuePair> params =
                new LinkedList<NameValuePair>();
        if (mac != null) {
            params.add(new BasicNameValuePair("mac",
                    mac));
        } else {
            Toast.makeText(getApplicationContext(), "mac is null", Toast.LENGTH_SHORT).show();
        }

        String paramString =
                URLEncodedUtils.format(params, "utf-8");


        url += paramString;
        return url;


    }

    protected void getNasid(String... params) {

        // Starts as a real null, unlike the other requests, so a failed lookup takes the fallback
        // branch below.
        String responseStr = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);

        try {


            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statuscode = statusLine.getStatusCode();
            if (statuscode == 200) {

                HttpEntity entity = response.getEntity();


                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                out.close();
                responseStr = out.toString();
            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        httpClient.getConnectionManager().shutdown();


        if (responseStr != null) {

            // Removes every occurrence of success from the body: a reply of success12 yields nasid
            // 12.
            nasid = responseStr.replace("success", "");
            String url = "https://connection-logs.example/new/chatAppFiles/doLogBlockPlaceBanner.php";
            url = addConnectionLogToUrl(url);
            logConnection(url);
        } else {


            // Fixed fallback, used when the lookup threw or returned a non-200 status.
            nasid = "36";
            String url = "https://connection-logs.example/new/chatAppFiles/doLogBlockPlaceBanner.php";
            url = addConnectionLogToUrl(url);
            logConnection(url);

        }


    }


}
