package app.prefs;

public class DefaultValues {
    /**
     * Sentinel for "no value"; use it only where -1 can never be real data.
     */
    public static int NO_VALUE = -1;
}
