/*
 * Edits player preferences: the lyrics folder, a file-size filter for the media list, background
 * playback, and subtitle font size and background transparency. refreshSettings copies the stored
 * values into the views. The switch and the filter option write back at once, while the two
 * subtitle seek bars only preview on a sample text and are saved in onPause. The transparency
 * bar's progress is an index into colorOptions in both directions.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import app.core.BaseActivity;
import app.library.LyricsDirectory;
import app.library.PlayerPrefs;
import app.ui.AboutActivity;
import app.util.DialogHelper;
import app.util.FormatUtil;

import com.netskyx.player.R;
import com.netskyx.tplayer.main.MainActivity;

import java.util.Arrays;
import java.util.List;

public final class SettingsFragment extends BaseActivity {
    private TextView lyricsLocationText;
    private TextView filterFileSizeText;
    private SwitchCompat backgroundPlayingSwitch;
    private TextView subtitleText;
    private SeekBar fontSizeBar;
    private SeekBar transparencyBar;
    // Subtitle background colors, from opaque to fully transparent
    private List<String> colorOptions = Arrays.asList("#ff000000", "#ee000000", "#dd000000", "#cc000000", "#bb000000", "#aa000000", "#99000000", "#88000000", "#77000000", "#66000000", "#55000000", "#44000000", "#33000000", "#22000000", "#11000000", "#00000000");

    private void refreshSettings() {
        DocumentFile dir = LyricsDirectory.getLyricsDir(getActivity());
        if (dir != null) {
            // Without a chosen folder, the location text keeps whatever it already held.
            lyricsLocationText.setText(LyricsDirectory.getDirName(dir));
        }
        long limit = PlayerPrefs.getFilterFileSize();
        // A limit of 0 means no filtering and is shown as "None".
        String sizeText = limit > 0 ? FormatUtil.formatSize(limit) : "None";
        filterFileSizeText.setText(sizeText);
        fontSizeBar.setProgress(PlayerPrefs.getSubtitleFontSize());
        // The stored color string is turned back into its index; a string not in the list gives
        // -1.
        transparencyBar.setProgress(colorOptions.indexOf(PlayerPrefs.getSubtitleTransparency()));
        backgroundPlayingSwitch.setChecked(PlayerPrefs.isBackgroundPlay(getActivity()));
    }

    private void applyFilterFileSize(Integer option) {
        // Indexed by the chosen option, in the order of filterFileSize's labels; for example,
        // option 1 gives 50*1024*1024 = 52428800 bytes, and option 4 gives 0, meaning no limit.
        long[] values = new long[]{10 * 1024 * 1024L, 50 * 1024 * 1024L, 100 * 1024 * 1024L, 200 * 1024 * 1024L, 0L};
        PlayerPrefs.setFilterFileSize(values[option]);
        refreshSettings();
        // The media list is reloaded so the new size filter takes effect.
        MainActivity.refreshMediaList();
    }

    private static void onBackgroundPlayingChanged(CompoundButton view, boolean checked) {
        PlayerPrefs.setBackgroundPlay(checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.main_sub_bg));
        lyricsLocationText = getView(R.id.lyricsLocation, TextView.class);
        filterFileSizeText = getView(R.id.filterFileSize, TextView.class);
        backgroundPlayingSwitch = getView(R.id.backgroundPlaying, SwitchCompat.class);
        subtitleText = getView(R.id.subtitle, TextView.class);
        fontSizeBar = getView(R.id.fontSeekBar, SeekBar.class);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Previews the size on the sample subtitle text only; the value is saved in
                // onPause.
                subtitleText.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
        transparencyBar = getView(R.id.transparencySeekBar, SeekBar.class);
        transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Progress must stay within 0..15, the indices of colorOptions.
                subtitleText.setBackgroundColor(Color.parseColor(colorOptions.get(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
        backgroundPlayingSwitch.setOnCheckedChangeListener((view, checked) -> onBackgroundPlayingChanged(view, checked));
        // Runs after the listeners are set, so setting the bars also updates the sample text to
        // the stored values.
        refreshSettings();
    }

    public void about(View view) {
        AboutActivity.start(getContext());
    }

    public void filterFileSize(View view) {
        DialogHelper.chooseOption(getActivity(), null, new String[]{"10MB", "50MB", "100MB", "200MB", "None"}, option -> applyFilterFileSize(option));
    }

    public void lyricTip(View view) {
        LyricTipDialog.show(getActivity());
    }

    public void lyricsLocation(View view) {
        // After a folder is picked, the settings are refreshed to show its name.
        LyricsDirectory.pickLyricsDir(getActivity(), dir -> refreshSettings());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here means any way of leaving the screen keeps the bar positions.
        PlayerPrefs.setSubtitleFontSize(fontSizeBar.getProgress());
        PlayerPrefs.setSubtitleTransparency(colorOptions.get(transparencyBar.getProgress()));
    }

    public void resetFontSize(View view) {
        // Setting progress fires the listener, so the preview updates; 20 is saved on the next
        // pause.
        fontSizeBar.setProgress(20);
    }

    public void resetTransparency(View view) {
        // Selects index 4 of colorOptions, which is saved on the next pause like any other bar
        // position.
        transparencyBar.setProgress(4);
    }

    public static void launch(Context context) {
        context.startActivity(createIntent(context, SettingsFragment.class));
    }
}
