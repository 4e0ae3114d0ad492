package info.calvifen.freewifi.models;

/**
 * The user record LandingPage stores under Firebase's "users" node; Firebase reads it through the
 * getters.
 */
public class User {
    private String name;
    private String fcmToken;

    /**
     * Firebase maps properties through these getters and setters, so renaming getFcmToken changes
     * the stored key "fcmToken".
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
