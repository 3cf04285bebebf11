/*
 * Aliases for the four layout resources used by the screens here.
 */
package app.res;

public final class LayoutIds {
    public static final int
        aboutLayout=R.layout.about,
        socialLayout=R.layout.social,
        socialItemLayout=R.layout.social_item,
        qrLayout=R.layout.qr;
}
