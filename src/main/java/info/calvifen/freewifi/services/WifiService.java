/*
 * On each start, checks that Wi-Fi is on, the Wi-Fi network reports CONNECTED, and its SSID
 * contains FREE or free. If all three hold, it sends one blocking GET to the configured status
 * address with ?lang=en appended. The reply is only logged, because onStatus is empty, so the
 * request changes nothing beyond the network call itself.
 */
package info.calvifen.freewifi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WifiService extends IntentService  {

	
	public WifiService() {
		super("WifiService");
	}
	@Override  
	protected void onHandleIntent(Intent intent) {
		refreshRequest();
	}

	public void refreshRequest(){

		WifiManager wifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (wifi.isWifiEnabled()) 
		{
			if (checkInternet())
			{
				WifiInfo info1 = wifi.getConnectionInfo();
				String ssid = info1.getSSID();
				// The indexOf result repeats the FREE test, so the two contains checks decide; a
				// name like Free Cafe does not match.
				int index = ssid.indexOf("FREE");

				if (ssid.contains("FREE") ||ssid.contains("free")||index!=-1) 
				{

					// With no statusUrl preference this becomes the built-in status address plus
					// ?lang=en; a stored URL gets the same suffix.
					String url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.getString("statusUrl", "http://192.168.182.1:3990/json/status") + "?lang=en";
					getStatus(url);
				}

			}

		}
	}

	public boolean checkInternet()
	{

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		boolean connection ;
		// Reads only the Wi-Fi link state and makes no request of its own.
		if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==NetworkInfo.State.CONNECTED)
		{
			connection  = true;

		}
		else
		{
			connection = false;

		}

		return connection ;
	}



	protected void getStatus(String url) {

		// Logged as the literal null before the request, and replaced by the body only on a 200
		// reply.
		String responseStr = "null";


		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(url);

		try
		{
			Log.d("pakistan",responseStr);
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statuscode = statusLine.getStatusCode();
			if (statuscode == 200) 
			{

				HttpEntity entity = response.getEntity();  


				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				entity.writeTo(out);  
				out.close();
				responseStr = out.toString();	 
			}

		}

		catch(ClientProtocolException e)
		{


		}

		catch (IOException e)
		{


		}
		httpClient.getConnectionManager().shutdown();
		Log.d("pakistan",responseStr);

		onStatus(responseStr);

	}
	/**
	 * Empty, so the fetched status goes no further than the log.
	 */
	protected void onStatus(String result) {



	}	
}
