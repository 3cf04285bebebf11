package app.res;

public final class IdRes {
    public static final int
        appNameText=R.id.appNameText,
        versionText=R.id.versionText,
        cpuText=R.id.cpuText,
        deviceText=R.id.deviceText,
        copyrightText=R.id.copyrightText,
        socialList=R.id.socialList,
        qrButton=R.id.qrButton,
        openButton=R.id.openButton,
        qrImage=R.id.qrImage;
}
