/*
 * Holds one public, mutable static int field with an initial value.
 */
package app.viewmodel.extras;

public abstract class ResourceIds{
    public static int defaultResId = 2131231366;
}
