/*
 * Plain public fields with no logic; callers read and set them directly.
 */
package model;

/**
 * Base of the contact groups (Group): a name and whether the item is selected in a list.
 */
public class NamedItem {
    public String name;
    public boolean selected;
}
