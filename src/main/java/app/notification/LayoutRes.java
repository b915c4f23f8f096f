package app.notification;

import com.lge.appcatalog.v2.R;

/**
 * The inbox's layouts: its rows, the empty inbox, gallery entries and survey options.
 */
public final class LayoutRes {

  public static final int inboxItem = R.layout.inbox_item;
  public static final int highlightItem = R.layout.inbox_highlight_item;
  public static final int featuredItem = R.layout.inbox_featured_item;
  public static final int emptyInbox = R.layout.inbox_empty;
  public static final int galleryItem = R.layout.inbox_gallery_item;
  public static final int surveyOption = R.layout.survey_option;

}
