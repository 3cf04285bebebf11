/*
 * Plain data holder for an app's names, links, premium text and feature list, which starts empty
 * rather than null.
 */
package model;

import com.netskyx.base.core.dto.FeatureItem;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
    public String shortName;
    public String appName;
    public String privacyUrl;
    public String homeUrl;
    public String premiumDesc;
    public List<FeatureItem> features = new ArrayList<>();
}
