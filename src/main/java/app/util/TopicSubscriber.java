package app.util;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.netskyx.common.util.KeyValueUtil;

/**
 * Stand-in for a push service's topic subscription: no push service is reachable here, so it
 * records the subscribed topics under "SubscribedTopics".
 */
public class TopicSubscriber {

    public static void subscribe(Context context, String[] topics) {
        KeyValueUtil.put("SubscribedTopics", JSON.toJSONString(topics));
    }
}
