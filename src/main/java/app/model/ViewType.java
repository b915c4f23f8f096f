/*
 * List row kinds, declared with integers 0 to 6 in order.
 */
package app.model;

public enum ViewType {
    BANNERS(0),
    APPS(1),
    SUBTITLE(2),
    DIVIDER(3),
    TITLE(4),
    SPACE(5),
    BUTTON(6);

    ViewType(int value) {
    }
}
