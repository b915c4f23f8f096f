package br.com.quadevo.mdm.libs.android.appbehavior.activities;

/**
 * Sort orders offered by the sort sheet. Any value without its own case sorts alphabetically.
 */
enum SortMode {
    ALL,
    SIZE_MORE,
    SIZE_LESS,
    UPDATE_MORE,
    UPDATE_LESS,
    INSTALL_MORE,
    INSTALL_LESS
}
