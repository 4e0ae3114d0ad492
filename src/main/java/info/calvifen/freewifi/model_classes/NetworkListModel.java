/*
 * Holds one network's SSID, BSSID and signal value as a plain mutable record with a getter and
 * setter for each field. Nothing here checks or derives the values; they are stored exactly as
 * passed in.
 */
package info.calvifen.freewifi.model_classes;

public class NetworkListModel {

    String networkSSID;
    String networkBSSID;
    /**
     * Stored as given; no range or unit is enforced here.
     */
    int networkSignal;
    public NetworkListModel(String networkSSID, String networkBSSID, int networkSignal) {
        this.networkSSID = networkSSID;
        this.networkBSSID=networkBSSID;
        this.networkSignal=networkSignal;
    }

    public String getNetworkSSID() {
        return networkSSID;
    }

    public void setNetworkSSID(String name) {
        this.networkSSID = name;
    }

    public String getNetworkBSSID() {
        return networkBSSID;
    }

    public void setNetworkBSSID(String networkBSSID) {
        this.networkBSSID = networkBSSID;
    }

    public int getNetworkSignal() {
        return networkSignal;
    }

    public void setNetworkSignal(int networkSignal) {
        this.networkSignal = networkSignal;


    }
}
