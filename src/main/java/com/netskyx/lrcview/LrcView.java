/*
 * Parses LRC text into time-stamped lines, keeps the index of the line being sung and draws all
 * lines centered on it. updateTime moves that index as playback goes on. A vertical drag beyond
 * the touch slop shifts the drawing; on release it asks the seek listener to jump to the line
 * nearest the center. The touch handler and onDraw share currentLine, dragOffset and dragging.
 */
package com.netskyx.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC lyrics ("[mm:ss.xx]text" lines) with the line for the current time in the middle.
 * Dragging moves to another line and releasing seeks there; a tap is reported.
 */
public class LrcView extends View {

    public interface OnSeekListener {
        /** Returns true when the seek is taken. */
        boolean onSeek(LrcView view, long time);
    }

    public interface OnTapListener {
        void onTap(LrcView view, float x, float y);
    }

    static class Line {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private List<Line> lines = new ArrayList<>();
    private int currentLine;
    private boolean dragSeekEnabled;
    private OnSeekListener seekListener;
    private OnTapListener tapListener;
    private boolean dragging;
    private float downY;
    private float dragOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = paint.getTextSize() * 2;
    }

    /**
     * One line per time tag, so a line with several tags is shown at each of its times; lines
     * are ordered by time and lines without a time tag are left out.
     */
    static List<Line> parse(String lrc) {
        List<Line> result = new ArrayList<>();
        for (String row : lrc.split("\n")) {
            Matcher matcher = TIME_TAG.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags that follow each other from the start of the row count. A row that does
            // not start with a tag gets no times and is dropped.
            while (matcher.find() && matcher.start() == end) {
                String fraction = matcher.group(3) == null ? "0" : matcher.group(3);
                // The fraction is padded and cut to three digits. So "[01:02.5]" gives 60000 +
                // 2000 + 500 = 62500 ms, "[00:10.12]" gives 10120, and no fraction gives 0.
                long millis = Long.parseLong((fraction + "00").substring(0, 3));
                times.add(Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000 + millis);
                end = matcher.end();
            }
            // trim also removes a trailing \r left when CRLF text is split on \n.
            String text = row.substring(end).trim();
            for (long time : times) {
                result.add(new Line(time, text));
            }
        }
        // The sort is stable, so lines with equal times keep their order in the text.
        result.sort(Comparator.comparingLong(line -> line.time));
        return result;
    }

    public void setLyrics(String lrc) {
        lines = parse(lrc);
        currentLine = 0;
        invalidate();
    }

    public boolean hasLyrics() {
        return !lines.isEmpty();
    }

    /**
     * Shows the last line whose time has come.
     */
    public void updateTime(long time) {
        int line = 0;
        while (line + 1 < lines.size() && lines.get(line + 1).time <= time) line++;
        currentLine = line;
        invalidate();
    }

    public void setDragSeekEnabled(boolean enabled, OnSeekListener listener) {
        dragSeekEnabled = enabled;
        seekListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    private int draggedLine() {
        // Dragging down (a positive offset) selects earlier lines. With lineHeight 84 and offset
        // 170, round(2.02) is 2, so the target is two lines above current, clamped to the list.
        int line = currentLine - Math.round(dragOffset / lineHeight);
        return Math.max(0, Math.min(lines.size() - 1, line));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop leave dragging false, so the release counts as a
                // tap. The offset is measured from the down point, slop included.
                if (hasLyrics() && dragSeekEnabled && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int target = draggedLine();
                    dragging = false;
                    dragOffset = 0;
                    // The current line only changes when the listener takes the seek. Either way
                    // the offset is reset, so the text snaps back to center on the new or the old
                    // line.
                    if (seekListener.onSeek(this, lines.get(target).time)) currentLine = target;
                    invalidate();
                } else if (tapListener != null) {
                    tapListener.onTap(this, event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every line is shifted by the drag offset so the text follows the finger. Line i sits (i
        // - currentLine) line heights from the center baseline.
        float centerY = getHeight() / 2f + dragOffset;
        int highlighted = dragging ? draggedLine() : currentLine;
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(i == highlighted ? Color.WHITE : Color.GRAY);
            canvas.drawText(lines.get(i).text, getWidth() / 2f, centerY + (i - currentLine) * lineHeight, paint);
        }
    }
}
