/*
 * Turns touches into a list of grid cells. A down event starts a pattern, and each down or move
 * event near an unused cell's centre appends that cell. An up event finishes the pattern, while a
 * cancel discards it. Listeners only ever receive copies of the list. onDraw paints from the same
 * shared state: the selected cells, whether drawing is in progress, and the last touch position.
 */
package com.lorrono.lovelockscreen.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.lorrono.lovelockscreen.internal.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that a pattern is drawn on: the path is cyan while drawn, orange once
 * finished. In practice mode the finished pattern stays shown until resetPractice() or the next
 * touch; otherwise it is cleared shortly after.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Point> pattern);

        void onPatternDetected(List<Point> pattern);
    }

    private final Point[] cells = new Point[9];
    /**
     * Point has no equals, so contains() matches by identity; this works because only the
     * instances in cells, indexed row * 3 + column, are ever added.
     */
    private final ArrayList<Point> pattern = new ArrayList<Point>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private boolean tactileFeedbackEnabled;
    private boolean practiceMode;
    private boolean displayPracticeResult;
    private boolean drawing;
    private float touchX;
    private float touchY;

    /**
     * Posted 500 ms after a finished pattern outside practice mode, and run directly by
     * resetPractice.
     */
    private final Runnable clearPattern = new Runnable() {
        @Override
        public void run() {
            pattern.clear();
            invalidate();
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            cells[i] = new Point(i / 3, i % 3);
        }
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean IsDisplayPracticeResult() {
        return displayPracticeResult;
    }

    public void resetPractice() {
        displayPracticeResult = false;
        clearPattern.run();
    }

    public void onDestroy() {
        // Drops a pending clear so it cannot run after the owner is finished with the view.
        removeCallbacks(clearPattern);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture cancels any pending clear and wipes any result still shown, so it
            // always starts from an empty pattern.
            removeCallbacks(clearPattern);
            resetPractice();
            drawing = true;
            if (onPatternListener != null) onPatternListener.onPatternStart();
        }
        touchX = event.getX();
        touchY = event.getY();
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Casting truncates toward zero, so a touch just left of or above the view maps to column
        // or row 0, and the distance check then rejects it. E.g. on a 300x300 view, cells are 100
        // wide and the radius is 33.3: a touch at (160, 140) gives column 1, row 1, dx = 10, dy =
        // -10, and 200 < 1111, so cell 4 is added.
        int column = (int) (touchX / cellWidth);
        int row = (int) (touchY / cellHeight);
        float dx = touchX - (column + 0.5f) * cellWidth;
        float dy = touchY - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        if (drawing && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && row >= 0 && row < 3 && column >= 0 && column < 3 && dx * dx + dy * dy < radius * radius
                && !pattern.contains(cells[row * 3 + column])) {
            pattern.add(cells[row * 3 + column]);
            if (tactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            if (onPatternListener != null) onPatternListener.onPatternCellAdded(new ArrayList<Point>(pattern));
        } else if (drawing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            drawing = false;
            // A cancel, or a release with no cell selected, counts as cleared rather than
            // detected.
            if (pattern.isEmpty() || action == MotionEvent.ACTION_CANCEL) {
                pattern.clear();
                if (onPatternListener != null) onPatternListener.onPatternCleared();
            } else {
                if (practiceMode) {
                    displayPracticeResult = true;
                } else {
                    postDelayed(clearPattern, 500);
                }
                // The listener gets a copy, so the delayed clear does not empty what it received.
                if (onPatternListener != null) onPatternListener.onPatternDetected(new ArrayList<Point>(pattern));
            }
        }
        invalidate();
        // Returning true claims the gesture, which is needed to keep receiving the move and up
        // events after a down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // E.g. a 300x300 view gives cells of 100 and a dot of 8.33; selected cells get circles of
        // radius 16.7, and the path uses the dot's width as its stroke.
        float dot = Math.min(cellWidth, cellHeight) / 12;
        paint.setStrokeWidth(dot);
        paint.setColor(drawing ? Color.CYAN : Color.rgb(255, 152, 0));
        float lastX = touchX;
        float lastY = touchY;
        for (int i = 0; i < pattern.size(); i++) {
            float x = (pattern.get(i).column + 0.5f) * cellWidth;
            float y = (pattern.get(i).row + 0.5f) * cellHeight;
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
            canvas.drawCircle(x, y, dot * 2, paint);
            lastX = x;
            lastY = y;
        }
        // With no cell selected yet, lastX and lastY still equal the touch point, so this line has
        // zero length.
        if (drawing) canvas.drawLine(lastX, lastY, touchX, touchY, paint);
        paint.setColor(Color.WHITE);
        for (Point cell : cells) {
            canvas.drawCircle((cell.column + 0.5f) * cellWidth, (cell.row + 0.5f) * cellHeight, dot, paint);
        }
    }
}
