/*
 * Gives the app-behaviour screen's layout and view resource ids short names, gathered in one class
 * so other code reads them from here.
 */
package app.behavior.apps;

import com.lge.appcatalog.v2.R;

/**
 * Fixed integer constants kept in this class: the app-behaviour screen's layout ids, then its
 * view ids.
 */
public final class ResourceIds {
    /**
     * These layout ids are literal numbers rather than references to R, so they do not follow
     * changes to the generated resource table.
     */
    public static final int activityAppBehaviorLayout = 2131492894;
    public static final int sortSheetLayout = 2131493041;
    public static final int appListItemLayout = 2131493042;

    /**
     * The view ids are read from the generated R class, so they follow the resources of the build.
     */
    public static final int sortButton = R.id.sort_button;
    public static final int sortTitle = R.id.sort_title;
    public static final int appList = R.id.app_list;
    public static final int storagePercent = R.id.storage_percent;
    public static final int storageProgress = R.id.storage_progress;
    public static final int storageUsed = R.id.storage_used;
    public static final int storageTotal = R.id.storage_total;
    public static final int sortAll = R.id.sort_all;
    public static final int sortSizeMore = R.id.sort_size_more;
    public static final int sortSizeLess = R.id.sort_size_less;
    public static final int sortUpdateMore = R.id.sort_update_more;
    public static final int sortUpdateLess = R.id.sort_update_less;
    public static final int sortInstallMore = R.id.sort_install_more;
    public static final int sortInstallLess = R.id.sort_install_less;
    public static final int appCard = R.id.app_card;
    public static final int appIcon = R.id.app_behavior_icon;
    public static final int appName = R.id.app_behavior_name;
    public static final int appPackage = R.id.app_package;
    public static final int appVersion = R.id.app_version;
    public static final int appSize = R.id.app_size;
    public static final int appStore = R.id.app_store;
    public static final int appInstalled = R.id.app_installed;
    public static final int appUpdated = R.id.app_updated;
}
