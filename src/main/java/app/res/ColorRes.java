package app.res;

public final class ColorRes {
    public static final int
        statusBar=R.color.status_bar;
}
