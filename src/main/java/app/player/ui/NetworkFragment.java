/*
 * Lists saved network stream URLs, lets the user add and delete them, and plays a tapped one as a
 * single-item video playlist. Adding and deleting both write through NetworkStream and then
 * rebuild the whole list with loadStreams. onCreateView also fills a card from the "custom" entry
 * of the "ad" config section, and this code shows that card only when every step of that setup
 * succeeds. Two handlers launch the subtitle sync and subtitle conversion screens.
 */
package app.player.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import binding.LayoutHolder;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.netskyx.juicer.view.JListView;
import com.netskyx.player.R;
import com.netskyx.player.dto.VideoPlayListItem;
import com.netskyx.tplayer.entity.NetworkStream;

import app.library.ConfigStore;
import app.player.SubtitleConverter;
import app.player.SubtitleSyncFragment;
import app.library.VideoLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.util.DateFormatter;
import app.util.DialogHelper;
import app.util.IntentUtil;

public class NetworkFragment extends Fragment {

    private LayoutHolder layout;

    private JListView streamView;

    public static NetworkFragment newInstance() {
        NetworkFragment fragment = new NetworkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void addStream(View view) {
        Dialog dialog = DialogHelper.createDialog(getActivity(), R.layout.dialog_stream);
        // Touches outside do not close the dialog, so it closes only through cancel or a
        // successful save.
        dialog.setCanceledOnTouchOutside(false);
        DialogHelper.show(dialog);
        View root = dialog.getWindow().getDecorView().getRootView();

        EditText urlText = root.findViewById(R.id.url);
        EditText titleText = root.findViewById(R.id.title);

        String clipUrl = IntentUtil.getClipboardText(getActivity());
        // Clipboard text prefills the field only when it starts with "http", which also admits
        // "https".
        if (StringUtils.isNotEmpty(clipUrl) && clipUrl.startsWith("http")) {
            urlText.setText(clipUrl);
        }

        root.findViewById(R.id.cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        root.findViewById(R.id.ok).setOnClickListener(v -> saveStream(urlText, titleText, dialog, v));
    }

    public void syncSubtitle(View view) {
        SubtitleSyncFragment.launch(getActivity());
    }

    public void convertSubtitle(View view) {
        SubtitleConverter.launch(getActivity());
    }

    private static void dismissDialog(Dialog dialog, View view) {
        DialogHelper.dismiss(dialog);
    }

    private void saveStream(EditText urlText, EditText titleText, Dialog dialog, View view) {
        String url = urlText.getText().toString();
        String title = titleText.getText().toString();

        // An empty url shows a toast and keeps the dialog open. The title may be empty, and the
        // list then shows it as "unknown".
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), "url is null", Toast.LENGTH_SHORT).show();
            return;
        }
        NetworkStream.addStream(title, url);
        loadStreams();
        DialogHelper.dismiss(dialog);
    }

    private void openAdUrl(JSONObject data, View view) {
        IntentUtil.openUrl(getContext(), data.getString("url"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new LayoutHolder(inflater.getContext(), R.layout.main_network);
        layout.bind(this);
        streamView = layout.findView(R.id.list, JListView.class);
        streamView.setEmptyView(layout.getView(R.id.emptyView));
        // A row tap plays the stream as a one-item list starting at index 0. A tap on the delete
        // child removes the stream by its id and reloads the list, and any other child tap does
        // nothing.
        streamView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject item, int index) {
                VideoPlayListItem stream = new VideoPlayListItem();
                stream.title = item.getString("title");
                stream.videoUri = item.getString("url");
                List<VideoPlayListItem> items = List.of(stream);
                VideoLoader.playVideos(getActivity(), items, 0);
            }

            @Override
            public void onChildClick(View view, JSONObject item, int index) {
                if (view.getId() == R.id.delete) {
                    NetworkStream.deleteStream(item.getLongValue("id"));
                    loadStreams();
                }
            }
        });

        loadStreams();
        {
            View card = layout.getView(R.id.adview);
            // Any exception while reading the config or filling the card is printed, and the card
            // is then not made visible here.
            try {
                JSONObject adInfo = ConfigStore
                        .getSection(getContext(), "ad")
                        .getJSONObject("custom");

                ImageView icon = card.findViewById(R.id.adViewIcon);
                TextView title = card.findViewById(R.id.adViewTitle);
                TextView subtitle = card.findViewById(R.id.adViewSubtitle);

                // Glide is given the application context, so the icon load is not bound to this
                // fragment's lifecycle.
                Glide.with(getContext().getApplicationContext())
                        .load(adInfo.getString("icon"))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(icon);

                title.setText(adInfo.getString("title"));
                subtitle.setText(adInfo.getString("subtitle"));

                // A tap on the card opens the config entry's "url" value.
                card.findViewById(R.id.adCard).setOnClickListener(v -> openAdUrl(adInfo, v));

                card.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return layout.getRoot();
    }

    private void loadStreams() {
        List<NetworkStream> list = NetworkStream.getStreamList();
        streamView.getAdapter().clear(false);
        for (NetworkStream s : list) {
            // Each stream is round-tripped through JSON for the row layout. An empty title is
            // replaced with "unknown", and createTime is replaced with a "yyyy-MM-dd" string, so
            // rows show the date without the time.
            JSONObject item = JSON.parseObject(JSON.toJSONString(s));
            if (StringUtils.isEmpty(s.title)) {
                item.put("title", "unknown");
            }
            item.put("createTime", DateFormatter.format(s.createTime, "yyyy-MM-dd"));
            streamView.addItem(item, R.layout.main_network_item, false);
        }
        streamView.getAdapter().notifyDataSetChanged();
    }
}
