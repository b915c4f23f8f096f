/*
 * Cache entry names. getKey gives the lowercase key string for each, such as "home_tmp" for
 * HOME_TMP.
 */
package app.model;

public enum CacheKey {
    HOME("home"),
    HOME_TMP("home_tmp"),
    CATEGORIES("categories"),
    APPS_BY_CATEGORY("apps_by_category");

    private String key;

    CacheKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
