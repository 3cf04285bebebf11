/*
 * Keeps the user's favorites for one media type in the key-value store. Videos are kept as a JSON
 * list under FavoriteVideoList, mirrored in a map keyed by URI for fast lookup. Audio is kept as a
 * set of path strings under FavoriteAudioList. The constructor loads only the kind matching its
 * type, and contains and removeItem pick their branch from that same type. Every add or remove
 * rewrites the whole stored JSON value.
 */
package app.library;

import com.alibaba.fastjson2.JSON;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.tplayer.dto.VideoDTO;
import com.netskyx.tplayer.enums.MediaType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FavoriteManager {

    private MediaType mediaType;
    private Map<String, VideoDTO> videoMap = new HashMap<>();
    private List<VideoDTO> videoList = new LinkedList<>();
    private Set<String> audioPaths = new HashSet<>();

    public FavoriteManager(MediaType mediaType) {
        this.mediaType = mediaType;
        try {
            if (mediaType == MediaType.Video){
                // If the stored value cannot be parsed, the catch below swallows the error, so the
                // manager starts with no favorites instead of failing.
                videoList = JSON.parseArray(KeyValueUtil.getString("FavoriteVideoList", "[]"), VideoDTO.class);
                videoList.forEach(this::cacheVideo);
            }else {
                // Each stored audio element is turned into its string form by cacheAudio.
                JSON.parseArray(KeyValueUtil.getString("FavoriteAudioList", "[]")).forEach(this::cacheAudio);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private static boolean matchesUri(String uri, VideoDTO v){
        return v.uri.equals(uri);
    }

    private void cacheVideo(VideoDTO video){
        videoMap.put(video.uri, video);
    }

    private void cacheAudio(Object path){
        audioPaths.add(path.toString());
    }

    public void addAudio(String path){
        // A path that is already present is ignored and nothing is written.
        if (contains(path)){
            return;
        }
        audioPaths.add(path);
        // The whole set is serialized on every add. Because it is a HashSet, the stored order is
        // not the order in which paths were added.
        KeyValueUtil.put("FavoriteAudioList", JSON.toJSONString(audioPaths));
    }

    /**
     * The list keeps insertion order for getVideos, and the map gives contains its lookup. Both
     * must be updated together.
     */
    public void addVideo(VideoDTO video){
        if (contains(video.uri)){
            return;
        }
        videoList.add(video);
        videoMap.put(video.uri, video);
        KeyValueUtil.put("FavoriteVideoList", JSON.toJSONString(videoList));
    }

    public void removeItem(String pathOrUri){
        String value, key;
        if (mediaType == MediaType.Video){
            // Every list entry with an equal URI is removed, along with its map entry. A URI that
            // is not a favorite still causes the unchanged list to be written back.
            List<VideoDTO> matches = videoList.stream().filter(v -> matchesUri(pathOrUri, v)).collect(Collectors.toList());
            videoList.removeAll(matches);
            videoMap.remove(pathOrUri);
            value = JSON.toJSONString(videoList);
            key = "FavoriteVideoList";
        }else {
            audioPaths.remove(pathOrUri);
            value = JSON.toJSONString(audioPaths);
            key = "FavoriteAudioList";
        }
        KeyValueUtil.put(key, value);
    }

    /**
     * This is the live list, not a copy, so any change a caller makes alters the manager's state
     * and is written out on the next save.
     */
    public List<VideoDTO> getVideos(){
        return videoList;
    }

    public boolean contains(String path){
        if (mediaType == MediaType.Video){
            return videoMap.containsKey(path);
        }else {
            return audioPaths.contains(path);
        }
    }
}
