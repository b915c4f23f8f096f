package app.notification;

import com.lge.appcatalog.v2.R;

/**
 * The views of the inbox rows, gallery entries and survey options.
 */
public final class IdRes {

  /**
   * These are the app's R ids. Renaming a view id in the layouts must be matched here.
   */
  public static final int contentLayout = R.id.inbox_content;
  public static final int unreadIcon = R.id.inbox_unread_icon;
  public static final int readIcon = R.id.inbox_read_icon;
  public static final int title = R.id.inbox_title;
  public static final int body = R.id.inbox_body;
  public static final int icon = R.id.inbox_icon;
  /**
   * The single and double layouts hold one or two images, each paired with the caption of the same
   * prefix.
   */
  public static final int singleLayout = R.id.inbox_single_layout;
  public static final int singleImage = R.id.inbox_single_image;
  public static final int singleCaption = R.id.inbox_single_caption;
  public static final int doubleLayout = R.id.inbox_double_layout;
  public static final int firstImage = R.id.inbox_first_image;
  public static final int firstCaption = R.id.inbox_first_caption;
  public static final int secondImage = R.id.inbox_second_image;
  public static final int secondCaption = R.id.inbox_second_caption;
  /**
   * The gallery list's entries use galleryImage and galleryCaption.
   */
  public static final int galleryList = R.id.inbox_gallery_list;
  public static final int galleryImage = R.id.gallery_image;
  public static final int galleryCaption = R.id.gallery_caption;
  /**
   * Each option kind, check box or radio, has its own layout, control and label id.
   */
  public static final int checkBoxLayout = R.id.option_check_layout;
  public static final int radioLayout = R.id.option_radio_layout;
  public static final int checkBox = R.id.option_check;
  public static final int radioButton = R.id.option_radio;
  public static final int checkBoxLabel = R.id.option_check_label;
  public static final int radioLabel = R.id.option_radio_label;

}
