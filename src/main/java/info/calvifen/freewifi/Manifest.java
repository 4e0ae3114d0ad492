package info.calvifen.freewifi;

/**
 * Holds only a permission-name constant under the app's own package prefix.
 */
public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE =
                "info.calvifen.freewifi.permission.C2D_MESSAGE";
    }
}
