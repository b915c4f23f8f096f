/*
 * Kinds of drawer rows. Each type string equals its constant's name, so valueOf(getType()) gives
 * the constant back.
 */
package app.model;

public enum DrawerItemType {
    HIGHLIGHTS("HIGHLIGHTS"),
    CATEGORY("CATEGORY"),
    SEPARATOR("SEPARATOR"),
    SETTINGS("SETTINGS"),
    LOADING("LOADING"),
    NO_CONNECTION("NO_CONNECTION");

    private String type;
    DrawerItemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
