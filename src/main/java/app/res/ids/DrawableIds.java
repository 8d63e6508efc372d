/*
 * Holds one public static int that is not final and can be reassigned.
 */
package app.res.ids;

public abstract class DrawableIds {

    public static int drawableId = 2131231269;

}
