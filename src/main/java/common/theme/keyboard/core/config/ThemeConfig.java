package common.theme.keyboard.core.config;

// Which keyboard app takes the theme, and under which names this theme stores its settings
public class ThemeConfig {
    public static String masterPackage;
    public static String keyboardPackage;
    public static String themeClassName;
    public static String mainClassName;
    public static String defaultThemeClass;
    public static String defaultMainClass;
    public static String selectedTheme = "pinkglitter_keyboard";
    public static String preferencesName = "theme_preferences";
}
