package info.calvifen.freewifi;

import android.content.Context;

/**
 * Callback for a finished network call, given the HTTP-style status code and response body.
 */
public interface NetworkInterface {
    void response(Context context, int responseCode, String response);
}
