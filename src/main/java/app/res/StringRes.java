package app.res;

public final class StringRes {
    public static final int
        browserPremiumDesc=R.string.browser_premium_desc,
        downloadFeature1Title=R.string.download_feature1_title,
        downloadFeature1Desc=R.string.download_feature1_desc,
        downloadFeature2Title=R.string.download_feature2_title,
        downloadFeature2Desc=R.string.download_feature2_desc,
        downloadFeature3Title=R.string.download_feature3_title,
        downloadFeature3Desc=R.string.download_feature3_desc,
        downloadFeature4Title=R.string.download_feature4_title,
        downloadFeature4Desc=R.string.download_feature4_desc,
        downloadFeature5Title=R.string.download_feature5_title,
        downloadFeature5Desc=R.string.download_feature5_desc,
        browserFeature1Title=R.string.browser_feature1_title,
        browserFeature1Desc=R.string.browser_feature1_desc,
        browserFeature2Title=R.string.browser_feature2_title,
        browserFeature2Desc=R.string.browser_feature2_desc,
        browserFeature3Title=R.string.browser_feature3_title,
        browserFeature3Desc=R.string.browser_feature3_desc,
        browserFeature4Title=R.string.browser_feature4_title,
        browserFeature4Desc=R.string.browser_feature4_desc,
        browserFeature5Title=R.string.browser_feature5_title,
        browserFeature5Desc=R.string.browser_feature5_desc,
        browserFeature6Title=R.string.browser_feature6_title,
        browserFeature6Desc=R.string.browser_feature6_desc;
}
