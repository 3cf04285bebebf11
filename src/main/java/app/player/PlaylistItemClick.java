/*
 * Handles a click in the multi-player's video list. It closes the dialog, builds a video player
 * for the chosen item's uri, stacks it in the fragment's container and registers it in the
 * fragment's players list. Each player's close button removes it with an animation, then releases
 * it and drops it from the list, showing the empty view once the list is empty.
 */
package app.player;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import app.library.PlayerPrefs;
import app.util.AnimUtil;
import app.util.DialogHelper;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.juicer.view.JListView;
import com.netskyx.player.ControlType;
import com.netskyx.player.R;
import com.netskyx.player.VideoPlayerSetting;
import com.netskyx.player.VideoPlayerView;
import com.netskyx.player.dto.VideoPlayListItem;

import java.util.LinkedList;
import java.util.List;

class PlaylistItemClick extends JListView.OnListClickListener {
    final MultiPlayerFragment fragment;
    final Dialog dialog;

    PlaylistItemClick(MultiPlayerFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    private void removePlayer(VideoPlayerView playerView) {
        playerView.release();
        MultiPlayerFragment.getPlayers(fragment).remove(playerView);
        // Evaluated after the removal, so closing the last player shows the empty view again.
        fragment.getView(R.id.emptyView).setVisibility(MultiPlayerFragment.getPlayers(fragment).isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void closePlayer(VideoPlayerView playerView) {
        // Release and list removal wait for the animation's end callback.
        AnimUtil.removeViewAnimated(MultiPlayerFragment.getPlayerContainer(fragment), playerView, () -> removePlayer(playerView));
    }

    @Override
    public void onItemClick(View view, JSONObject data, int index) {
        DialogHelper.dismiss(dialog);
        VideoPlayerView playerView = new VideoPlayerView(fragment.getActivity(), null);
        playerView.setControlEnabled(ControlType.ABRepeat, false);
        playerView.setControlEnabled(ControlType.FullScreen, false);
        playerView.setControlEnabled(ControlType.PictureInPicture, false);
        playerView.setControlEnabled(ControlType.PlayList, false);
        playerView.setControlEnabled(ControlType.Cast, false);
        playerView.setOnCloseListener(() -> closePlayer(playerView));
        // Height 0 with weight 1 makes the players share the container's height evenly; for
        // example, three players get a third each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        MultiPlayerFragment.getPlayerContainer(fragment).addView(playerView, params);
        List<VideoPlayListItem> mediaItems = new LinkedList<>();
        VideoPlayListItem mediaItem = new VideoPlayListItem();
        mediaItem.videoUri = data.getString("uri");
        mediaItems.add(mediaItem);
        // Uses the defaults plus the subtitle size and transparency saved on the settings screen.
        VideoPlayerSetting setting = VideoPlayerSetting.getDefault();
        setting.subtitleFontSize = PlayerPrefs.getSubtitleFontSize();
        setting.subtitleBackgroundTransparency = PlayerPrefs.getSubtitleTransparency();
        // Plays the one-item list from its first entry at position 0.
        playerView.play(mediaItems, 0, 0, setting);
        fragment.getView(R.id.emptyView).setVisibility(View.GONE);
        MultiPlayerFragment.getPlayers(fragment).add(playerView);
    }
}
