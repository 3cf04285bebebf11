/*
 * Holds a single public string field, sid, with no other behavior.
 */
package com.netskyx.base.core.dto;

public class UserInfo {
    public String sid;
}
