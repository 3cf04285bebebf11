/*
 * Reads the saved user profile, stored as JSON under the UserInfo key, and parses it into a
 * UserInfo.
 */
package app.core;

import com.alibaba.fastjson2.JSON;
import com.netskyx.base.core.dto.UserInfo;
import com.netskyx.common.util.KeyValueUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户基本信息的初始化处理
 */
public class UserInfoStore {
    /**
     * 获取用户基本信息的本地存储
     *
     * @return 用户基本信息
     */
    public static UserInfo getUserInfo() {
        String userInfoString = KeyValueUtil.getString("UserInfo", null);
        // isNotEmpty rejects both null and the empty string, so either case returns null.
        if (StringUtils.isNotEmpty(userInfoString)) {
            return JSON.parseObject(userInfoString, UserInfo.class);
        }
        return null;
    }

}
