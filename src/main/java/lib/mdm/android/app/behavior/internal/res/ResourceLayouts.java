package lib.mdm.android.app.behavior.internal.res;

import app.behavior.apps.ResourceIds;

/**
 * The app-behaviour screen's layouts.
 */
public final class ResourceLayouts {
    /**
     * Each id is read from ResourceIds, so a change there carries over here.
     */
    public static final int activityAppBehavior = ResourceIds.activityAppBehaviorLayout;
    public static final int sortSheet = ResourceIds.sortSheetLayout;
    public static final int appListItem = ResourceIds.appListItemLayout;
}
