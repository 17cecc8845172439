package app.common.base.settings.ui.theme;

/**
 * The SDK page theme switches, one instance for the process. Night mode is the one source the
 * themed pages and the login fragments read; nothing in the SDK turns it on.
 */
public class ThemeSettings {
    /**
     * Built when the class loads, so getInstance needs no lock.
     */
    private static final ThemeSettings INSTANCE = new ThemeSettings();

    public static ThemeSettings getInstance() {
        return INSTANCE;
    }

    public boolean isNightMode() {
        // Fixed to false, so every themed page and login fragment shows the day theme.
        return false;
    }

    /** Title-bar buttons get the themed button background. */
    public boolean isButtonBackgroundEnabled() {
        return true;
    }

    /** The back button shows the themed back icon. */
    public boolean isBackIconEnabled() {
        return true;
    }
}
