/*
 * Activity that lets the user pick an .srt file, shift all of its timings in 100 ms steps, and
 * save the shifted text to a chosen location. Step one of the layout stays visible until a file
 * loads successfully, which creates syncer and switches to step two. Step two shows the shifted
 * subtitle text and the current offset. ahead, delay and save depend on srtPath and syncer being
 * set by selectSrt. cancel returns to step one and drops the syncer.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netskyx.player.R;

import app.core.BaseActivity;
import app.subtitle.SubtitleSyncer;
import app.util.FileChooser;
import app.util.FileStore;

import java.io.IOException;

public final class SubtitleSyncFragment extends BaseActivity {

    private String srtPath;
    private SubtitleSyncer syncer;
    private TextView subtitleView;
    private TextView timeView;

    public static void launch(Context context) {
        Intent intent = createIntent(context, SubtitleSyncFragment.class);
        context.startActivity(intent);
    }

    /**
     * The text written out is what the subtitle view currently shows, which is the syncer's output
     * at the current offset. A write failure is reported in a toast.
     */
    private void saveSubtitle(Uri uri) {
        try {
            FileStore.writeFile(getActivity(), subtitleView.getText().toString(), uri);
            Toast.makeText(getActivity(), "save success", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "save file error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateDisplay() {
        // The whole subtitle text is rebuilt from the syncer after each change, so the view always
        // matches the offset. The time label shows the offset as, for example, "-100ms".
        subtitleView.setText(syncer.toString());
        timeView.setText(syncer.getOffset() + "ms");
    }

    /**
     * Each press moves subtitles 100 ms earlier, so an offset of 200 becomes 100. A loaded syncer
     * is required.
     */
    public void ahead(View v) {
        syncer.setOffset(syncer.getOffset() - 100);
        updateDisplay();
    }

    public void cancel(View v) {
        getView(R.id.step1).setVisibility(View.VISIBLE);
        getView(R.id.step2).setVisibility(View.GONE);
        // The syncer is cleared but srtPath is kept, until the next pick replaces it.
        syncer = null;
    }

    /**
     * Each press moves subtitles 100 ms later, so an offset of -100 becomes 0.
     */
    public void delay(View v) {
        syncer.setOffset(syncer.getOffset() + 100);
        updateDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_subtitle);
        this.subtitleView = getView(R.id.subtitleContent, TextView.class);
        this.timeView = getView(R.id.time, TextView.class);
    }

    public void save(View v) {
        // The suggested file name comes from the picked path. The URI the user chooses is passed
        // to saveSubtitle.
        FileChooser.saveFile(getActivity(), FileStore.fileName(srtPath), srtPath, this::saveSubtitle);
    }

    public void selectSrt(View v) {
        FileChooser.pickFile(getActivity(), new String[]{"srt"}, new FileChooser.PickCallback() {
            @Override
            public void onFilePicked(Uri uri, String path, long fileSize) {
                // srtPath is set before parsing. If parsing fails, it holds the new path while
                // syncer still holds the previous file.
                srtPath = path;
                try {
                    syncer = SubtitleSyncer.create(getActivity(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "error srt file", Toast.LENGTH_SHORT).show();
                    // After a parse failure the views stay on whichever step was showing.
                    return;
                }
                updateDisplay();
                getView(R.id.step1).setVisibility(View.GONE);
                getView(R.id.step2).setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
