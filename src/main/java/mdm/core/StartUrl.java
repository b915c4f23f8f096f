/*
 * Holds a fixed initialization endpoint address as a public constant.
 */
package mdm.core;

public class StartUrl {
  public static final String initUrl = "https://start.vendor.example/init";
}
