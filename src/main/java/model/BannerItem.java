/*
 * Holds one banner page's fields, filled and read by other code.
 */
package model;

/** One page of the home banner. */
public class BannerItem {
    public String urlBackground;
    public String title;
    public String type;
    public String url;
}
