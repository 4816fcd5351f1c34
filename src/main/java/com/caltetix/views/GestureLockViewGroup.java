package com.caltetix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltetix.mars.GestureLockUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock. Points are numbered 0..8 row by row, and a pattern is the chosen indexes in
 * order joined by commas, e.g. "0,4,8" (the format GestureLockUtil stores).
 * <p>
 * With an answer (setAnswer), each finished drawing is compared with it and reported through
 * onGestureEvent; a miss uses up one try, and the last miss also fires onUnmatchedExceedBoundary.
 * Without an answer, the first drawing becomes the answer and drawGestureLockComplete fires, so
 * the next drawing confirms it.
 * <p>
 * The view is square: the points sit at the centres of a 3x3 grid of equal cells.
 */
public class GestureLockViewGroup extends View {
    /**
     * Wrong drawings allowed until a caller sets another count.
     */
    private static final int DEFAULT_TRY_TIMES = 5;

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#FF8F00");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Point centres, index i at (centerX[i], centerY[i]).
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;

    /**
     * Indexes chosen in the current drawing, in order.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    private boolean drawing;
    /**
     * Set after a drawing that did not match, so it is drawn in red until the next touch.
     */
    private boolean wrong;

    private String answer;
    private int tryTimes = DEFAULT_TRY_TIMES;
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The expected pattern, e.g. "0,4,8". Empty or null means none yet.
     */
    public void setAnswer(String answer) {
        this.answer = TextUtils.isEmpty(answer) ? null : answer;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    /**
     * Wrong drawings still allowed.
     */
    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * Allows this many wrong drawings from now on.
     */
    public void setUnMatchExceedBoundary(int boundary) {
        tryTimes = boundary;
    }

    /**
     * Stores the pattern drawn last through GestureLockUtil.
     */
    public void saveGestureLockPwd() {
        GestureLockUtil.setGestureLock(toPattern(selected));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content in a ScrollView gives no height limit: make it as tall as it is wide.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h);
        float cell = side / 3f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3 + 0.5f);
            centerY[i] = top + cell * (i / 3 + 0.5f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked out: nothing more is accepted until setUnMatchExceedBoundary.
        if (answer != null && tryTimes <= 0) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a surrounding ScrollView from taking the moves.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                selected.clear();
                wrong = false;
                drawing = true;
                hitTest();
                break;
            case MotionEvent.ACTION_MOVE:
                hitTest();
                break;
            case MotionEvent.ACTION_UP:
                hitTest();
                drawing = false;
                finishDrawing();
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds the point under the finger, if any and not chosen yet.
     */
    private void hitTest() {
        for (int i = 0; i < 9; i++) {
            float dx = touchX - centerX[i];
            float dy = touchY - centerY[i];
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
                selected.add(i);
                if (listener != null) {
                    listener.onBlockSelected(i);
                }
                return;
            }
        }
    }

    private void finishDrawing() {
        if (selected.isEmpty()) {
            return;
        }
        String pattern = toPattern(selected);
        if (answer == null) {
            // First drawing: it becomes the answer for the confirming one.
            answer = pattern;
            if (listener != null) {
                listener.drawGestureLockComplete();
            }
            return;
        }
        boolean matched = answer.equals(pattern);
        if (!matched) {
            wrong = true;
            tryTimes--;
        }
        if (listener != null) {
            listener.onGestureEvent(matched);
            if (!matched && tryTimes <= 0) {
                listener.onUnmatchedExceedBoundary();
            }
        }
    }

    private static String toPattern(List<Integer> points) {
        return TextUtils.join(",", points);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineColor = wrong ? COLOR_WRONG : COLOR_SELECTED;
        // Circles: outline when free, filled when chosen.
        for (int i = 0; i < 9; i++) {
            if (selected.contains(i)) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(lineColor);
            } else {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(COLOR_NORMAL);
            }
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
        }
        if (selected.isEmpty()) {
            return;
        }
        // Path through the chosen points, and on to the finger while drawing.
        path.reset();
        for (int n = 0; n < selected.size(); n++) {
            int i = selected.get(n);
            if (n == 0) {
                path.moveTo(centerX[i], centerY[i]);
            } else {
                path.lineTo(centerX[i], centerY[i]);
            }
        }
        if (drawing) {
            path.lineTo(touchX, touchY);
        }
        linePaint.setColor(lineColor);
        canvas.drawPath(path, linePaint);
    }

    public interface OnGestureLockViewListener {
        /**
         * A point was added to the drawing; cId is its index 0..8.
         */
        void onBlockSelected(int cId);

        /**
         * A drawing was compared with the answer.
         */
        void onGestureEvent(boolean matched);

        /**
         * The last allowed wrong drawing was made (after its onGestureEvent(false)).
         */
        void onUnmatchedExceedBoundary();

        /**
         * The first drawing was made while there was no answer; it is now the answer.
         */
        void drawGestureLockComplete();
    }
}
