package app.common.base.settings.ui.theme.page;

/**
 * Marks a page that follows the SDK theme (day or night) from ThemeSettings.
 */
public interface ThemedPage {
}
