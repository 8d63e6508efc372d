/*
 * Holds ten non-final static ints. Each value also appears in StyleableIds.styleable12, and
 * themeId1 to themeId5 match its first five entries in order.
 */
package app.res.ids;

public abstract class ThemeIds {

    public static int themeId1 = 2130903236;
    public static int themeId2 = 2130903449;
    public static int themeId3 = 2130903486;
    public static int themeId4 = 2130903491;
    public static int themeId5 = 2130904025;
    public static int themeId6 = 2130904032;
    public static int themeId7 = 2130904033;
    public static int themeId8 = 2130904081;
    public static int themeId9 = 2130904191;
    public static int themeId10 = 2130904192;
}
