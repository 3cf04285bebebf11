package com.netskyx.tplayer.entity;

import com.alibaba.fastjson2.JSON;
import com.netskyx.common.util.KeyValueUtil;

import java.util.List;

/**
 * A saved network stream. The list is kept under "NetworkStreamList" and rewritten on every
 * change.
 */
public class NetworkStream {
    public long id;
    public String title;
    public String url;
    public long createTime;

    public static List<NetworkStream> getStreamList() {
        return JSON.parseArray(KeyValueUtil.getString("NetworkStreamList", "[]"), NetworkStream.class);
    }

    private static void saveStreamList(List<NetworkStream> list) {
        KeyValueUtil.put("NetworkStreamList", JSON.toJSONString(list));
    }

    /**
     * The new stream's id is one above the highest id in the list.
     */
    public static void addStream(String title, String url) {
        List<NetworkStream> list = getStreamList();
        NetworkStream stream = new NetworkStream();
        stream.id = list.stream().mapToLong(s -> s.id).max().orElse(0) + 1;
        stream.title = title;
        stream.url = url;
        stream.createTime = System.currentTimeMillis();
        list.add(stream);
        saveStreamList(list);
    }

    public static void deleteStream(long id) {
        List<NetworkStream> list = getStreamList();
        list.removeIf(s -> s.id == id);
        saveStreamList(list);
    }
}
