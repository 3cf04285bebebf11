/*
 * Holds a title and a description text, both set by the constructor.
 */
package com.netskyx.base.core.dto;

public class FeatureItem {
    public String title;
    public String desc;

    public FeatureItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
