/*
 * The three states a cache entry can be in.
 */
package app.model;

public enum CacheState {
    PRELOADED,
    VALID,
    EXPIRED
}
