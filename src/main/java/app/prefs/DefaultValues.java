package app.prefs;

public class DefaultValues {
    /**
     * The theme that the settings screen offers again on its next start; -1 when there is none.
     */
    public static int savedThemeId = -1;
}
