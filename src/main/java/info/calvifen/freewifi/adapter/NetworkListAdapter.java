package info.calvifen.freewifi.adapter;

/**
 * The type of ConnectWIFI's network list adapter field; the screen calls none of its members.
 */
public class NetworkListAdapter {
}
