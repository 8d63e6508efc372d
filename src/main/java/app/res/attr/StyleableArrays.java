package app.res.attr;

/**
 * Literal attribute ids kept in fixed order. A caller indexing by position depends on that order
 * and on the values.
 */
public abstract class StyleableArrays {
    public static int[] windowAttrs = {16843173, 16843551, 16844359, 2130903104, 2130903720};
    public static int[] viewAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] listAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903596, 2130903606, 2130903607, 2130903608, 2130904375};
    public static int[] textAttrs = {2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605};
    public static int attrIndex;
    public static int[] iconAttrs = {16843173, 16844052};
    public static int[] chipAttrs = {2130903493};
}
