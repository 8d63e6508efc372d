/*
 * Holds one public static int that is not final and can be reassigned.
 */
package app.res.ids;

public abstract class StringIds {

    public static int stringId = 2131755275;
}
