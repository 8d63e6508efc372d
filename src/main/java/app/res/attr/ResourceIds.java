package app.res.attr;

public abstract class ResourceIds {
    /**
     * Stored as a literal, so it must stay equal to the packaged resource id.
     */
    public static int themeAttrId = 2130903482;
}
