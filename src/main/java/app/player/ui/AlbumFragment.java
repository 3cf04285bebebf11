/*
 * Groups the device's videos by album and shows one grid cell per album, opening the album when a
 * cell is tapped. onCreateView first restores the grid from a JSON snapshot stored under
 * "AlbumSnapshot", so cells appear before any query runs. onResume then runs a fresh video query,
 * and its callback rebuilds the album map, redraws the grid and overwrites the snapshot. Both
 * paths go through showAlbums, which uses gridView, so onCreateView must run before either of
 * them.
 */
package app.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import binding.LayoutHolder;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.JGridView;
import com.netskyx.player.R;
import com.netskyx.tplayer.dto.AlbumDTO;
import com.netskyx.tplayer.dto.VideoDTO;

import app.library.VideoLoader;
import app.player.AlbumOpener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class AlbumFragment extends Fragment {

    private LayoutHolder layout;

    private JGridView gridView;

    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void loadAlbums() {
        VideoLoader.VideoQuery query = new VideoLoader.VideoQuery();
        VideoLoader.loadVideos(getActivity(), query, this::saveAlbums);
    }

    /**
     * Videos are grouped by their album value in a TreeMap, so albums come out sorted by name, and
     * the first video seen in an album supplies its cover. For example, videos in albums B, A, B
     * give A with a count of 1, then B with a count of 2.
     */
    private void saveAlbums(List<VideoDTO> videos) {
        Map<String, AlbumDTO> albums = new TreeMap<>();
        for (VideoDTO v : videos) {
            AlbumDTO dto = albums.get(v.album);
            if (dto == null) {
                dto = new AlbumDTO();
                dto.name = v.album;
                dto.cover = v.uri;
                dto.videoCount = 1;
                albums.put(v.album, dto);
            } else {
                dto.videoCount ++;
            }
        }
        showAlbums(albums);
        // The snapshot is the JSON object keyed by album name that onCreateView reads back on the
        // next start.
        KeyValueUtil.put("AlbumSnapshot", JSON.toJSONString(albums));
    }

    private void showAlbums(Map<String, AlbumDTO> albums) {
        gridView.getAdapter().clear(false);
        for (String key : albums.keySet()) {
            AlbumDTO album = albums.get(key);
            // Each album is round-tripped through JSON so the grid gets a JSONObject of its
            // fields, which the cell layout and the click handler read by name.
            JSONObject data = JSON.parseObject(JSON.toJSONString(album));
            gridView.addItem(data, R.layout.main_video_item, false);
        }
        gridView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new LayoutHolder(inflater.getContext(), R.layout.main_video);
        layout.bind(this);
        gridView = layout.findView(R.id.grid, JGridView.class);
        gridView.setOnGridClickListener(new JGridView.OnGridClickListener() {
            @Override
            public void onItemClick(View v, JSONObject item, int pos) {
                // The cell's "name" field holds the album value that the videos were grouped by.
                AlbumOpener.open(getActivity(), item.getString("name"));
            }
        });

        try {
            String snapshot = KeyValueUtil.getString("AlbumSnapshot", null);
            // A missing or empty snapshot skips the restore. Any parse failure is printed, and the
            // grid stays empty until the fresh load fills it.
            if (StringUtils.isNotEmpty(snapshot)) {
                JSONObject jsonObject = JSON.parseObject(snapshot);
                Map<String, AlbumDTO> albums = new TreeMap<>();
                for (String key : jsonObject.keySet()) {
                    AlbumDTO album = JSON.parseObject(jsonObject.getString(key), AlbumDTO.class);
                    albums.put(key, album);
                }
                showAlbums(albums);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbums();
    }
}
