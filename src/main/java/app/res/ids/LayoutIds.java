/*
 * Holds one public static int that is not final and can be reassigned.
 */
package app.res.ids;

public abstract class LayoutIds {

    public static int layoutId = 2131427471;
}
