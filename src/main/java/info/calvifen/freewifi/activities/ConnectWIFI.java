/*
 * Gets the device onto an open Wi-Fi network whose SSID contains "FREE" or "free", then runs a
 * captive-portal login over plain HTTP GET requests and opens HomeScreen. Startup sends
 * unregistered users to LandingPage. Otherwise it schedules a repeating WifiService alarm and
 * either scans and joins at once or enables Wi-Fi and retries after 5 seconds. The manual path
 * runs GetStatus, parseJSON, optionally ChangeStatus and GatewayLogon, then GetNasid and
 * CheckBlockInfo; the automatic path runs GetStatusAuto and parseJSONAuto, which opens HomeScreen
 * when clientState is "1". The fields mac, nasid and covaChallange, the shared ProgressDialog and
 * the single preference editor carry state between these asynchronous steps, so each step depends
 * on the one before it having set them.
 */
package info.calvifen.freewifi.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.adapter.NetworkListAdapter;
import info.calvifen.freewifi.database.ChatDatabase;
import info.calvifen.freewifi.model_classes.NetworkListModel;
import info.calvifen.freewifi.services.WifiService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Deprecated APIs used here include the Apache HTTP client, ProgressDialog and getAllNetworkInfo,
 * so deprecation warnings are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class ConnectWIFI extends Activity {
	/**
	 * Holds the raw body returned by ChangeStatus; it is used as the gateway logon address only
	 * when it starts with "http".
	 */
	private String URL;

	/**
	 * Shared by every task. GetStatus shows it, ChangeStatus and the nasid steps only retitle it
	 * (steps 2/3 and 3/3), and the final step dismisses it. It is created only for registered
	 * users.
	 */
	private ProgressDialog pd;

	/**
	 * Challenge read from the status JSON when clientState is "0"; addChallengeToUrl appends it as
	 * the "chal" parameter.
	 */
	private String covaChallange;
	/**
	 * Read from the "redir.macAddress" field of the status JSON; needed by addMacToUrl and
	 * addConnectionLogToUrl and saved to preferences before HomeScreen opens.
	 */
	private String mac;
	/**
	 * Set from the GetNasid response, from the fixed value 36 when that request fails, or from
	 * saved preferences in parseJSONAuto.
	 */
	private String nasid;
	private String name;
	private String email;
	private String dob;
	private ImageView connect;

	/**
	 * Default preferences holding flags such as checkblock, serviceSetting, alarm, statusUrl, mac
	 * and nasid; edit is the one editor all steps write through.
	 */
	private SharedPreferences mSharedPreferences;
	private Editor edit;

	/**
	 * Opened in initialization and closed in onDestroy; CheckBlockInfo also opens and closes it
	 * around its insert.
	 */
	private ChatDatabase mChatDatabase;

	private AlarmManager am;

	private PendingIntent pi;
	private Intent banner;

	private List<NetworkListModel> networkList;
	private NetworkListAdapter networkListAdapter;
	private List<ScanResult> results;

	boolean isFreeAvailable;
	private WifiManager wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.connect_wifi);
		// All setup and the first connection attempt run from here, once per creation.
		initialization();

	}

	/**
	 * The ProgressDialog, preferences and editor are created only in the registered branch, and
	 * later methods rely on them.
	 */
	private void initialization() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		am = (AlarmManager) getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);

		wifi = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		SharedPreferences sPref = this.getSharedPreferences("Registration",
				MODE_PRIVATE);

		mChatDatabase = new ChatDatabase(getApplicationContext());
		mChatDatabase.open();
		networkList = new ArrayList<NetworkListModel>();
		isFreeAvailable = false;

		// The default -22 stands for a missing key, i.e. the user never registered, so the landing
		// page takes over and this screen finishes.
		if (sPref.getInt("isRegister", -22) == -22) {
			startActivity(new Intent(ConnectWIFI.this, LandingPage.class));
			finish();
		} else {
			pd = new ProgressDialog(this);
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			edit = mSharedPreferences.edit();
			// Records the launch time before any network step; CheckBlockInfo and parseJSON
			// overwrite it after a successful login.
			edit.putLong("connectingTime", System.currentTimeMillis());
			edit.commit();
			Log.d("kyvalue", "1");
			// First-run defaults: when serviceSetting has never been written, the device starts
			// unblocked.
			if (mSharedPreferences.getString("serviceSetting", null) == null) {
				edit.putString("checkblock", "unBlocked");
				edit.putString("serviceSetting", "set");
				edit.commit();
			}
			set();
			// Read before any scan or join, so it names the network the device was on at launch,
			// not one joined below.
			String ssid = wifi.getConnectionInfo().getSSID();

			pd.setTitle("Scanning");
			pd.setMessage("Scanning, por favor aguarde.");
			pd.show();

			// just started the wifi so wait for it to be available
			if (!wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(true);
				Handler mHandler = new Handler();
				Log.d("kyvalue", "2");
				// Turning Wi-Fi on completes asynchronously, so scanning waits 5000 ms for the
				// radio to come up before scanForWifis runs and the dialog closes.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						scanForWifis();
						pd.dismiss();
					}
				}, 5000);
			} else {
				// wifi already started

				if (scanAndConnect()) {
					Log.d("kyvalue", "3");
					// connecting to FREE Wifi

					int index = ssid.indexOf("FREE");
					if (index == -1)
						index = ssid.indexOf("free");

					// Matches names containing "FREE" or "free", or equal to "free" in any case
					// such as "Free". The status check runs only if the launch-time network
					// already matched.
					if (ssid.contains("FREE") || ssid.equalsIgnoreCase("FREE")
							|| ssid.contains("free") || index != -1) {
						// A saved statusUrl overrides the default gateway status endpoint.
						String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
						GetStatusAuto n = new GetStatusAuto();
						n.execute(url);
					}
				} else {
					// No FREE Wifi found

					Log.d("kyvalue", "4");

					// A toast appears only when mobile data is the active link; with Wi-Fi
					// connected nothing is shown.
					if (checkWIFIConnection()) {
						Log.d("kyvalue", "5");
					} else if (checkMobileConnection()) {
						Toast toast = Toast
								.makeText(
										ConnectWIFI.this,
										"Rede FREE WIFI não encontrada, você precisa conectar manualmente em outra rede.",
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					}

					// With neither Wi-Fi nor mobile connected, the user is pointed to the
					// CONTINUAR button, which calls connectButton.
					if (!checkInternet()) {
						Toast toast = Toast.makeText(ConnectWIFI.this,
								"Please click CONTINUAR  for processing", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					}
				}
				// Closes the scanning dialog straight after GetStatusAuto is started; that task
				// shows no dialog of its own.
				pd.dismiss();
			}
		}
	}

	/**
	 * Runs 5 seconds after Wi-Fi was switched on. A non-empty FREE SSID goes straight to the
	 * status check. Another non-empty or empty SSID only triggers a scan-and-join with no
	 * follow-up. A null SSID tries to join and checks status on success, else explains by toast.
	 */
	public void scanForWifis() {
		String ssid = wifi.getConnectionInfo().getSSID();

		// check if phone not connected to any wifi
		if (ssid != null) {
			if (!ssid.isEmpty()) {

				// if phone connected to free wifi then authenticate through
				// free wifi
				int index = ssid.indexOf("FREE");
				if (index == -1)
					index = ssid.indexOf("free");

				if (ssid.contains("FREE") || ssid.equalsIgnoreCase("FREE")
						|| ssid.contains("free") || index != -1) {
					// case when already connected to Free WIFI
					String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
					GetStatusAuto n = new GetStatusAuto();
					n.execute(url);
				} else
					if (scanAndConnect()) {
					} else {
					}
			} else {
				scanAndConnect();
			}
		} else {
			// if not connected to any wifi
			if (scanAndConnect()) {
				String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
				GetStatusAuto n = new GetStatusAuto();
				n.execute(url);
			} else {
				// Dismissed here only on failure; on success the dialog stays open.
				pd.dismiss();

				if (checkWIFIConnection()) {
					Toast toast = Toast.makeText(ConnectWIFI.this,
							"Você já está conectado na rede WIFI \"" + ssid
									+ "\"", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 150);
					toast.show();
				} else if (checkMobileConnection()) {
					Toast toast = Toast.makeText(
							ConnectWIFI.this,
							"Você precisa estar conectado em alguma rede WIFI.  Clique no botão CONTINUAR para escolher uma rede",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 150);
					toast.show();
				}

				if (!checkInternet()) {
					Toast toast = Toast.makeText(ConnectWIFI.this,
							"Please click CONTINUAR  for processing", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 150);
					toast.show();
				}
			}
		}

	}

	/**
	 * Click handler for CONTINUAR. On a FREE network it starts the three-step login. On another
	 * network with internet it offers AskInformation or the Wi-Fi settings. With Wi-Fi not
	 * connected it opens settings. On a non-FREE network without internet it does nothing.
	 */
	public void connectButton(View v) {

		if (checkWIFIConnection()) {
			// WIFI already connected

			WifiInfo info1 = wifi.getConnectionInfo();
			String ssid = info1.getSSID();
			if (ssid.contains("FREE") || ssid.equalsIgnoreCase("FREE")
					|| ssid.contains("free")) {
				String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
				// GetStatus, unlike GetStatusAuto, shows the progress dialog and can continue into
				// the challenge and logon steps.
				GetStatus n = new GetStatus();
				n.execute(url);
			} else {
				if (checkInternet()) {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							ConnectWIFI.this);
					LayoutInflater inflater = getLayoutInflater();

					View dialogView = inflater.inflate(
							R.layout.dialog_notfreewifi, null);
					dialogBuilder.setView(dialogView);

					final AlertDialog findMeDialog = dialogBuilder.create();
					findMeDialog.show();

					TextView proceed = dialogView
							.findViewById(R.id.proceed);
					proceed.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(ConnectWIFI.this,
									AskInformation.class));
							findMeDialog.dismiss();
						}
					});
					TextView connect = dialogView
							.findViewById(R.id.connect);
					connect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findMeDialog.dismiss();
							// Request code 10 makes onActivityResult re-check the connection when
							// the user returns from settings.
							startActivityForResult(new Intent(
									Settings.ACTION_WIFI_SETTINGS), 10);
						}
					});

				}
			}
		} else {
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
					10);
		}
	}

	/**
	 * Handles the return from Wi-Fi settings. With any connection, a FREE SSID starts the login,
	 * and any other network shows a warning whose Ok opens HomeScreen. Without a connection it
	 * only shows a toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (checkInternet()) {

				WifiInfo info1 = wifi.getConnectionInfo();
				String ssid = info1.getSSID();
				if (ssid.contains("FREE") || ssid.equalsIgnoreCase("FREE")
						|| ssid.contains("free")) {
					String url = mSharedPreferences.getString("statusUrl", "http://192.168.182.1:3990/json/status");
					GetStatus n = new GetStatus();
					n.execute(url);
				} else {
					Builder dlgAlert = new AlertDialog.Builder(this);
					dlgAlert.setMessage("Em redes WIFI não associadas o uso dos recursos é limitado.\nAvise ao responsável para se cadastrar em suporte@rede-parceira.example");
					dlgAlert.setTitle("ATENÇÃO");
					dlgAlert.setPositiveButton("OK", null);
					dlgAlert.setCancelable(true);
					dlgAlert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent notFree = new Intent(
											ConnectWIFI.this, HomeScreen.class);
									startActivity(notFree);

								}
							});
					dlgAlert.create().show();
				}
			} else {
				Toast toast = Toast.makeText(ConnectWIFI.this,
						"Sem conexão Internet", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
	}

	/**
	 * Silent status check for the automatic path. It returns the body only on HTTP 200; other
	 * codes and I/O errors yield null, which parseJSONAuto turns into a toast.
	 */
	public class GetStatusAuto extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String responseStr = null;
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();
				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Each task creates its own client, so its connections are released here whether or
			// not the request succeeded.
			httpClient.getConnectionManager().shutdown();

			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			parseJSONAuto(result);

		}
	}

	/**
	 * Handles the manual status result. For "1" the client is already authorised, so it resets the
	 * block flags and skips to the nasid lookup. For "0" it requests a login through the challenge
	 * URL. Other states, bad JSON and missing fields leave the dialog open with no message.
	 */
	public void parseJSON(String result) {
		if (result == null) {
			pd.dismiss();
			Toast.makeText(ConnectWIFI.this,
					"Sorry..! Null result from JSON.. Try again",
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			try {
				JSONObject jsonObject = new JSONObject(result);

				String clientState = jsonObject.getString("clientState");

				// Flags are committed before "redir" is read, so they persist even if that field
				// is missing and a JSONException follows.
				if (clientState.equals("1")) {
					edit.putString("checkblock", "unBlocked");
					edit.putString("serviceSetting", "set");
					edit.putLong("connectingTime", System.currentTimeMillis());
					edit.commit();
					jsonObject = jsonObject.getJSONObject("redir");

					mac = jsonObject.getString("macAddress");

					checkBlackListInfo();

				}
				if (clientState.equals("0")) {

					// The challenge lives in the top-level object, so it must be read before
					// jsonObject is replaced by its "redir" child.
					covaChallange = jsonObject.getString("challenge");

					jsonObject = jsonObject.getJSONObject("redir");
					mac = jsonObject.getString("macAddress");

					String url2 = "http://www.portal-acesso.example/app.php";
					url2 = addChallengeToUrl(url2);
					ChangeStatus n2 = new ChangeStatus();
					n2.execute(url2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	protected String addChallengeToUrl(String url) {
		if (!url.endsWith("?"))
			url += "?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		if (covaChallange != null)
			params.add(new BasicNameValuePair("chal", covaChallange));

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		return url;
	}

	/**
	 * Step 2 of 3: requests the login address for the challenge. It reuses the dialog GetStatus
	 * already showed.
	 */
	public class ChangeStatus extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setTitle("Conectando(2/3)");
			pd.setMessage("Solicitando Acesso");

		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as the text "null" rather than null, so a failed request reaches
			// onPostExecute as a string that does not start with "http" and takes the failure
			// branch.
			String responseStr = "null";
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();
				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();
			Log.d("pakistan", responseStr);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response body is expected to be a URL; anything else ends the chain with a
			// restart message.
			URL = result;
			if (URL != null) {

				if (URL.startsWith("http")) {

					GatewayLogon n = new GatewayLogon();
					n.execute(URL);
				} else {
					pd.dismiss();
					Toast.makeText(getApplicationContext(),
							"Falha. Reinicie o aplicativo", Toast.LENGTH_SHORT).show();
				}
			} else {
				pd.dismiss();
				Toast.makeText(getApplicationContext(),
						"Falha. Reinicie o aplicativo", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class GetStatus extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setTitle("Conectando(1/3)");
			pd.setMessage("Verificando Status.");
			pd.setCancelable(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String responseStr = null;
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();
				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();

			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			parseJSON(result);

		}
	}

	/**
	 * Step 3 of 3: calls the gateway logon URL. The body is only logged, and onPostExecute
	 * continues to the nasid lookup whatever the outcome.
	 */
	public class GatewayLogon extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setTitle("Conectando(3/3)");
			pd.setMessage("Localizando Estabelecimento");

		}

		@Override
		protected String doInBackground(String... params) {
			String responseStr = "null";
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(params[0]);

			try {
				Log.d("pakistan", responseStr);

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();

				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();
			Log.d("pakistan", responseStr);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			checkBlackListInfo();

		}
	}

	/**
	 * Looks up the nasid for the device's mac. Both outcomes continue to CheckBlockInfo, so the
	 * chain always reaches the block check.
	 */
	public class GetNasid extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Null-checked because this task is reached from the automatic path too, not only
			// after GetStatus.
			if (pd != null) {
				pd.setTitle("Conectando(3/3)");
				pd.setMessage("Localizando Estabelecimento");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseStr = null;
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();
				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();

			return responseStr;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				// Strips the "success" marker from the body, e.g. "success42" gives "42", which is
				// also saved as group_id.
				nasid = result.replace("success", "");

				edit.putString("group_id", nasid);
				edit.commit();

				String url = "https://api.hotspot-servico.example/new/chatAppFiles/doLogBlockPlaceBanner.php";
				url = addConnectionLogToUrl(url);
				CheckBlockInfo cb = new CheckBlockInfo();
				cb.execute(url);
			}

			else  {
				// On a failed lookup the fixed value 36 is used, and it is not written to
				// group_id.
				nasid = "36";
				String url = "https://api.hotspot-servico.example/new/chatAppFiles/doLogBlockPlaceBanner.php";
				url = addConnectionLogToUrl(url);
				CheckBlockInfo cb = new CheckBlockInfo();
				cb.execute(url);
			}

		}
	}

	/**
	 * Sends the connection log and reads back the block flag. An optional hotspot name and banner
	 * are stored in ChatDatabase from the background thread.
	 */
	public class CheckBlockInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String responseStr = null;

			HttpClient httpClient = new DefaultHttpClient();
			// Defining HTTP Get to fetch JSON

			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// Initializing HTTP response data
				HttpResponse response = httpClient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					out.close();
					responseStr = out.toString();

				} else {

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();
			// A failed request becomes "0", which onPostExecute treats as not blocked.
			if (responseStr == null) {
				responseStr = "0";

			} else if (responseStr.contains("#")) {
				// response is "<flag><hotspotName>#<banner>"
				String response = responseStr.substring(1, responseStr.length());
				int indexOfHash = response.indexOf("#");
				String hotspotName = response.substring(0, indexOfHash);
				String rd_ban = response.substring(indexOfHash + 1,
						response.length());

				responseStr = responseStr.substring(0, 1);

				mChatDatabase.open();
				mChatDatabase.insertHotspot(hotspotName, nasid, rd_ban);
				mChatDatabase.close();
			}
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a result of exactly "1" blocks. The user then stays on this screen with the
			// dialog closed, and serviceSetting becomes "unSet".
			if (result.equals("1")) {

				pd.dismiss();
				edit.putString("checkblock", "blocked");
				edit.putString("serviceSetting", "unSet");
				edit.commit();

			} else {

				// mac and nasid are saved before HomeScreen opens, so parseJSONAuto can reuse the
				// saved nasid on a later automatic login.
				edit.putLong("connectingTime", System.currentTimeMillis());
				edit.putString("mac", mac);
				edit.putString("nasid", nasid);
				edit.commit();
				pd.dismiss();
				Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
				intent.putExtra("mac", mac);
				intent.putExtra("nasid", nasid);
				startActivity(intent);
			}

		}
	}

	/**
	 * Shared entry into the nasid lookup, reached from parseJSON when already authorised and from
	 * GatewayLogon after logging in.
	 */
	public void checkBlackListInfo() {
		String url = "http://www.portal-acesso.example/wifi_get_nasid.php";
		url = addMacToUrl(url);
		GetNasid getNasid = new GetNasid();
		getNasid.execute(url);
	}

	/**
	 * Example: mac "AA:BB" gives "...?mac=AA%3ABB". A null mac shows a toast and leaves the URL
	 * ending in "?".
	 */
	protected String addMacToUrl(String url) {
		if (!url.endsWith("?"))
			url += "?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		if (mac != null)
			params.add(new BasicNameValuePair("mac", mac));
		else
			Toast.makeText(getApplicationContext(), "mac is null",
					Toast.LENGTH_SHORT).show();

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		return url;
	}

	/**
	 * Adds registration details and connection identifiers in the order name, email, dob, device,
	 * nasid and mac. Missing registration values fall back to the placeholder texts below.
	 */
	protected String addConnectionLogToUrl(String url) {
		if (!url.endsWith("?"))
			url += "?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// Both values are needed; if either is null no parameters are added and a toast is shown
		// instead.
		if (mac != null && nasid != null) {

			SharedPreferences sPref = this.getSharedPreferences("Registration",
					MODE_PRIVATE);
			name = sPref.getString("name", "nul");
			email = sPref.getString("email", "null");
			dob = sPref.getString("dob", "nul");

			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("dob", dob));
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("nasid", nasid));
			params.add(new BasicNameValuePair("mac", mac));
		} else
			Toast.makeText(getApplicationContext(), "mac or nasid is null",
					Toast.LENGTH_SHORT).show();

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		return url;
	}

	/**
	 * Automatic counterpart of parseJSON. Only clientState "1" acts, opening HomeScreen directly
	 * without the nasid lookup or block check. Any other state is ignored, leaving the user to
	 * press CONTINUAR.
	 */
	public void parseJSONAuto(String result) {
		if (result == null) {
			Toast.makeText(ConnectWIFI.this,
					"Sorry..! Null result from JSON.. Try again",
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			try {
				JSONObject jsonObject = new JSONObject(result);

				String clientState = jsonObject.getString("clientState");

				if (clientState.equals("1")) {
					edit.putString("checkblock", "unBlocked");
					edit.putString("serviceSetting", "set");
					edit.putLong("connectingTime", System.currentTimeMillis());
					jsonObject = jsonObject.getJSONObject("redir");

					// Save the mac to the preference
					mac = jsonObject.getString("macAddress");
					// No lookup runs on this path, so nasid falls back to the value a previous
					// CheckBlockInfo saved, which may itself be null.
					if (nasid == null)
						nasid = mSharedPreferences.getString("nasid", null);
					edit.putString("mac", mac);
					edit.putString("nasid", nasid);
					edit.commit();

					Intent intent = new Intent(getApplicationContext(),
							HomeScreen.class);
					intent.putExtra("mac", mac);
					intent.putExtra("nasid", nasid);
					startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE, compared ignoring case,
	 * reports connected; other network types are ignored.
	 */
	public boolean checkInternet() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		boolean haveConnected = false;
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;

		}

		if (haveConnectedMobile == true || haveConnectedWifi == true)
			haveConnected = true;

		return haveConnected;

	}

	/**
	 * Reports whether the Wi-Fi network is in the CONNECTED state, regardless of which SSID it is.
	 */
	public boolean checkWIFIConnection() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else
			return false;

	}

	public boolean checkMobileConnection() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else
			return false;

	}

	/**
	 * Enables Wi-Fi if off and requests a scan. It reads the scan results available right away,
	 * since startScan only asks for a new scan. It picks the first SSID matching the FREE test and
	 * adds and enables it as an open network, returning false when Wi-Fi is unavailable or nothing
	 * matches.
	 */
	public Boolean scanAndConnect() {
		if (wifi == null) {
			return false;
		}

		if (wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			wifi.setWifiEnabled(true);
		}

		if (wifi.startScan()) {
			List<ScanResult> wifiList = wifi.getScanResults();

			if (wifiList == null || wifiList.isEmpty()) {
				return false;
			}

			int indexOf_FREE_WIFI = -1;
			for (int i = 0; i < wifiList.size(); i++) {

				String singleWIFI = wifiList.get(i).SSID;

				int index = singleWIFI.indexOf("FREE");

				if (index == -1)
					index = singleWIFI.indexOf("free");

				// Same rule as elsewhere: contains "FREE" or "free", or equals "free" ignoring
				// case. The break makes the first match in scan order win.
				if (wifiList.get(i).SSID.equalsIgnoreCase("FREE")
						|| index != -1 || singleWIFI.contains("FREE")) {
					indexOf_FREE_WIFI = i;

					Toast.makeText(this, "Encontrada rede FREE WIFI",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			if (indexOf_FREE_WIFI == -1) {
				Log.d("kyvalue", "7");
				return false;
			}

			WifiConfiguration config = new WifiConfiguration();
			try {
				String ssid = wifiList.get(indexOf_FREE_WIFI).SSID;
				// WifiConfiguration expects a plain SSID wrapped in double quotes, e.g. MyNet
				// becomes "MyNet".
				ssid = "\"" + ssid + "\"";

				Log.e("SSId", " " + ssid);

				config.SSID = ssid;
			} catch (Exception e) {
				Log.e("", "Error : " + e.toString());
			}
			config.priority = 100;
			// KeyMgmt.NONE configures an open network with no password.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.status = WifiConfiguration.Status.ENABLED;

			int res = wifi.addNetwork(config);

			// enableNetwork with true also disables other configured networks so the device moves
			// to this one; the return value reports only whether the request was accepted.
			return wifi.enableNetwork(res, true);

		}

		return false;
	}

	/**
	 * Shows the same limited-use warning as onActivityResult, but here Ok only closes the dialog.
	 */
	private void openDialog() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage("Em redes WIFI não associadas o uso dos recursos é limitado.\nAvise ao responsável para se cadastrar em suporte@rede-parceira.example");
		dlgAlert.setTitle("ATENÇÃO");
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		dlgAlert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dlgAlert.create().show();
	}

	/**
	 * The refresh alarm is scheduled only while the "alarm" preference is absent; setRefreshAlaram
	 * writes it, so later launches skip scheduling.
	 */
	public void set() {
		String alarm = mSharedPreferences.getString("alarm", null);
		if (alarm != null) {
			if (alarm.equals("set")) {
			}
		} else {
			// alarm not scheduled yet
			setRefreshAlaram();
		}
	}

	/**
	 * True for 2 seconds after a first back press; a second press in that window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() { // we need to press two times to exit

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click BACK again to exit",
				Toast.LENGTH_SHORT).show();

		// Clears the flag after 2000 ms, so two presses further apart only show the toast again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in initialization before the activity is torn down.
		mChatDatabase.close();
		super.onDestroy();
	}

	/**
	 * Starts WifiService now and then every fifteen minutes on elapsed-realtime time, waking the
	 * device. The PendingIntent uses request code 0 and this intent, so repeated calls target the
	 * same service alarm.
	 */
	public void setRefreshAlaram() {

		if (am != null) {
			Intent i = new Intent(ConnectWIFI.this, WifiService.class);
			pi = PendingIntent.getService(ConnectWIFI.this, 0, i, 0);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
			// Written only when the alarm manager was available, so set() retries scheduling on
			// the next launch otherwise.
			edit.putString("alarm", "set");
			edit.commit();

		}

	}
}
