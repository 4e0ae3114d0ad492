package info.calvifen.freewifi.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import info.calvifen.freewifi.R;
import info.calvifen.freewifi.database.ChatDatabase;

/**
 * Shows the page of the hotspot the phone is on, the link ConnectWIFI saved for it, with the
 * chosen option ("1" or "4") added as the query parameter "option".
 */
public class OpenWebPage extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] hotspot = savedHotspot(this);
        // savedHotspot has already toasted and called finish(); returning here leaves the closing
        // screen without a layout.
        if (hotspot == null) {
            return;
        }
        setContentView(R.layout.open_web_page);
        WebView mWebView = findViewById(R.id.web);
        // Keeps the portal's own links and redirects inside this screen.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Uri.parse(hotspot[1]).buildUpon()
                .appendQueryParameter("option", getIntent().getStringExtra("option")).toString());
    }

    /**
     * The nasid of the hotspot the phone is on, read as DeviceInformation reads it: a stored
     * "group_id" first, then "nasid", then "36".
     */
    static String currentNasid(Activity activity) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // "group_id" wins whenever it is set, even if "nasid" is also stored; "36" is used only
        // when neither is.
        String nasid = mSharedPreferences.getString("group_id", null);
        if (nasid == null) {
            nasid = mSharedPreferences.getString("nasid", "36");
        }
        return nasid;
    }

    /**
     * The name and link last saved for the current nasid; with none saved, a toast says so, the
     * screen closes and the answer is null.
     */
    static String[] savedHotspot(Activity activity) {
        ChatDatabase mChatDatabase = new ChatDatabase(activity.getApplicationContext());
        mChatDatabase.open();
        Cursor mCursor = mChatDatabase.getSpecficHotspot(currentNasid(activity));
        String[] hotspot = null;
        // The same nasid can hold several rows, since each save adds one, so the last row the
        // cursor gives is used.
        if (mCursor.moveToLast()) {
            // ChatDatabase.HOTSPOT_COLUMNS order: id, name, link, nasid
            hotspot = new String[]{mCursor.getString(1), mCursor.getString(2)};
        }
        mCursor.close();
        mChatDatabase.close();
        if (hotspot == null) {
            Toast.makeText(activity, "No hotspot saved for this network", Toast.LENGTH_SHORT).show();
            // finish() only marks the caller as finishing; each caller must still return before
            // building its screen.
            activity.finish();
        }
        return hotspot;
    }
}
