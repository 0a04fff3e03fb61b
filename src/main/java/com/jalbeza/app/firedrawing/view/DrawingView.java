/*
 * A custom Android view that lets the user draw three kinds of content over a background image or
 * colour. Animated brush stamps are kept as Brush objects and painted again on every frame.
 * Freehand and eraser strokes are drawn into an offscreen bitmap and also logged as SavedPaint
 * points, so the bitmap can be rebuilt by replaying them. onTouchEvent dispatches on the active
 * caption or the selected tool and collects each gesture in the undo buffers; on ACTION_UP it
 * hands them to ChangeManager as one change, which undo and redo then use. onDraw combines
 * background, bitmap, live path and brushes, and asks for another frame each time.
 */
package com.jalbeza.app.firedrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.camocode.android.common.tools.Tools;
import com.jalbeza.app.firedrawing.Const;
import com.jalbeza.app.firedrawing.R;
import com.jalbeza.app.firedrawing.WallpainterApplication;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.EraserTool;
import com.jalbeza.app.firedrawing.domain.Frame;
import com.jalbeza.app.firedrawing.domain.FreePaintTool;
import com.jalbeza.app.firedrawing.domain.PaintTool;
import com.jalbeza.app.firedrawing.domain.Tool;
import com.jalbeza.app.firedrawing.tools.CaptionTool;
import com.jalbeza.app.firedrawing.tools.DrawState;
import com.jalbeza.app.firedrawing.undoredo.BackgroundChange;
import com.jalbeza.app.firedrawing.undoredo.ChangeManager;
import com.jalbeza.app.firedrawing.undoredo.DrawChange;
import com.jalbeza.app.firedrawing.undoredo.EraserChange;
import com.jalbeza.app.firedrawing.undoredo.FreePaintChange;
import com.jalbeza.app.firedrawing.undoredo.PaintType;
import com.jalbeza.app.firedrawing.undoredo.SavedPaint;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawingView extends View implements Const {

    /**
     * Static, so every DrawingView instance shares one frame timestamp; onDraw measures the time
     * between frames from it and passes that to the brushes.
     */
    private static long lastRefresh = System.currentTimeMillis();
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint, paintBlur, bitmapPaint;
    private Path path;
    private Rect dst;
    /**
     * Last accepted stroke point in a grid of 8-pixel cells, not in pixels; multiply by 8 to get
     * canvas coordinates.
     */
    private int lastX, lastY;
    private boolean glow = false;
    private Frame selectedBackground;
    /**
     * Default background colour; setSelectedBackgroundColor falls back to this same value when
     * given null.
     */
    private Integer selectedBackgroundColor = 0xFFC169FB;
    private Tool selectedTool;
    Map<String, Brush> availableAnims = new LinkedHashMap<String, Brush>();
    Map<String, Brush> availableErasers = new LinkedHashMap<String, Brush>();
    ChangeManager manager = new ChangeManager();
    List<Brush> brushes = new ArrayList<Brush>();
    /**
     * Stamps of the gesture in progress; each ACTION_UP hands this list to a DrawChange and then
     * swaps in a fresh list instead of clearing it.
     */
    List<Brush> undoBuffer = new ArrayList<Brush>();
    List<Brush> undoBufferEraser = new ArrayList<Brush>();
    /**
     * Full log of freehand and eraser points in drawing order; redrawPaint replays it to rebuild
     * the bitmap.
     */
    List<SavedPaint> savedPaints = new ArrayList<SavedPaint>();
    List<SavedPaint> undoBufferPaints = new ArrayList<SavedPaint>();
    private CaptionTool.Caption activeCaption = null;
    WallpainterApplication wallpainterApplication;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        path = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The glow paint copies every setting of the main paint, then adds a blur of radius 15 on
        // top.
        paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlur.set(paint);
        paintBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        bitmapPaint = new Paint();
        wallpainterApplication = (WallpainterApplication) getContext().getApplicationContext();
    }

    /**
     * Finishes the stroke at the last accepted grid point, not at the lift position, and burns it
     * into the offscreen bitmap. Only paint strokes get the blurred glow pass, and only while glow
     * is on.
     */
    private void onTouchEnd(PaintType paintType) {
        path.lineTo(lastX * 8, lastY * 8);
        canvas.drawPath(path, paint);
        if (paintType == PaintType.PAINT && glow)
            canvas.drawPath(path, paintBlur);

        path.reset();
    }

    /**
     * Returns true only when the point is accepted, so callers know whether to record it.
     */
    private boolean onTouchMove(float x, float y) {
        // The cast applies before the division, so the pixel value is truncated and then
        // integer-divided: x = 87.9 gives 87 / 8 = 10.
        int xx = (int) x / 8;
        int yy = (int) y / 8;
        float dx = Math.abs(xx - lastX);
        float dy = Math.abs(yy - lastY);
        // A point is accepted only after moving at least 3 cells (24 px) on either axis, which
        // thins out dense touch events.
        if (dx >= 3 || dy >= 3) {

            // A quadratic curve uses the previous point as control and ends at the midpoint, which
            // smooths the joins. Example: lastX = 10, xx = 13 gives control x 80 and end x (23 *
            // 8) / 2 = 92.
            path.quadTo(lastX * 8, lastY * 8, (lastX + xx) * 8 / 2, (lastY + yy) * 8 / 2);
            lastX = xx;
            lastY = yy;
            return true;
        }
        return false;
    }

    /**
     * The path starts at the exact touch position, but later points snap to the 8-pixel grid.
     */
    private void onTouchStart(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = (int) x / 8;
        lastY = (int) y / 8;
    }

    /**
     * The glow is drawn 30% wider and at 80% of the colour's HSV value, so it shows as a darker
     * halo: width 10 gives a blur width of 13.
     */
    private void setPaint(float width, int color) {
        paint.setStrokeWidth(width);
        paintBlur.setStrokeWidth(width * 1.3f);

        paint.setColor(color);
        float[] colorComponents = new float[3];
        Color.colorToHSV(color, colorComponents);
        colorComponents[2] *= 0.80f;
        paintBlur.setColor(Color.HSVToColor(colorComponents));
        // Resets any CLEAR mode an eraser left behind; callers that want erasing must set the
        // xfermode after calling this.
        paint.setXfermode(null);
    }

    /**
     * Wipes the brushes, the stroke log, the bitmap and the undo history, then persists the empty
     * state. The background is left as it is.
     */
    public void clearAll(){
        brushes.clear();
        manager.clear();
        savedPaints.clear();
        path = new Path();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        DrawState.saveState(this, getContext(), "CURRENT_VIEW", getWidth(), getHeight());
    }

    public CaptionTool.Caption getActiveCaption() {
        return activeCaption;
    }

    public Map<String, Brush> getAvailableAnims() {
        return availableAnims;
    }

    public Map<String, Brush> getAvailableErasers() {
        return availableErasers;
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    public Rect getDst() {
        return dst;
    }

    public ChangeManager getManager() {
        return manager;
    }

    public List<SavedPaint> getSavedPaints() {
        return savedPaints;
    }

    public Frame getSelectedBackground() {
        return selectedBackground;
    }

    public Integer getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    public Tool getSelectedTool() {
        return selectedTool;
    }

    public boolean isGlow() {
        return glow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // elapsed is the time since the previous frame of any instance; the brushes use it to
        // advance their animations.
        long current = System.currentTimeMillis();
        long elapsed = current - lastRefresh;
        lastRefresh = current;

        // The background image wins when it is present and not recycled; otherwise the colour is
        // drawn. recycleBitmap relies on this fallback.
        if (selectedBackground != null && selectedBackground.bitmap != null && !selectedBackground.bitmap.isRecycled())
            canvas.drawBitmap(selectedBackground.bitmap, null, dst, null);
        else if (selectedBackgroundColor != null)
            canvas.drawColor(selectedBackgroundColor);
        // Bitmap first, then the live path, then the brushes, so animated stamps are always drawn
        // on top of freehand strokes.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);

        if (glow)
            canvas.drawPath(path, paintBlur);

        for (Brush brush : brushes) {
            brush.draw(canvas, elapsed, bitmapPaint);
        }
        // Asking for a redraw from inside onDraw keeps frames coming without pause, which the
        // brush animations need.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the existing bitmap when the previous height was 0. Any other size change replaces
        // the bitmap.
        if (bitmap != null && oldh == 0)
            return;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);

        // Brushes are not stored in the bitmap, so only the logged strokes need replaying into the
        // new one.
        redrawPaint();
    }

    /**
     * Always returns true so the view keeps receiving the move and up events of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A pending caption takes priority over any tool; it is placed only when the finger lifts.
        if (activeCaption != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    // Shifts every caption brush by the offset from the caption centre to the lift
                    // point, so the caption ends up centred under the finger.
                    for (Brush b : activeCaption.brushes) {
                        b.x = b.x + x - activeCaption.centerX;
                        b.y = b.y + y - activeCaption.centerY;
                        b.init();
                        brushes.add(b);
                        undoBuffer.add(b);
                    }
                    activeCaption = null;
                    DrawChange change = new DrawChange(this, undoBuffer);
                    manager.addChangeable(change);
                    undoBuffer = new ArrayList<Brush>();
                    break;
            }
        } else if (selectedTool instanceof PaintTool) {
            // A new stamp is built on every event of the gesture, down, move and up alike, centred
            // on the touch point.
            PaintTool paintTool = (PaintTool) selectedTool;

            String selectedAnim = paintTool.getSelectedAnim();
            final Brush brush = new Brush(availableAnims.get(selectedAnim));
            brush.selectedAnim = selectedAnim;
            switch (paintTool.selectSize) {
                case "small":
                    brush.scale = 0.5f;
                    break;
                case "medium":
                    brush.scale = 0.75f;
                    break;
                case "big":
                    brush.scale = 1;
                    break;
            }
            // Centres the scaled first frame on the touch: a 100 px wide frame at scale 0.5 gives
            // width 50 and x = touch x − 25.
            brush.x = x - brush.frames.get(0).bitmap.getWidth() * brush.scale / 2;
            brush.y = y - brush.frames.get(0).bitmap.getHeight() * brush.scale / 2;
            brush.width = (int)(brush.frames.get(0).bitmap.getWidth() * brush.scale);
            brush.height = (int)(brush.frames.get(0).bitmap.getHeight() * brush.scale);
            brush.init();
            // Skip the stamp if it overlaps a stamp of this stroke by at least the spacing percentage
            Collection filteredBrushes = Collections2.filter(undoBuffer, new Predicate<Brush>() {
                @Override
                public boolean apply(Brush brush2) {
                    return Tools.calculatePercentOverlap(brush2.screenRect, brush.screenRect) >= wallpainterApplication.getSpacing();
                }
            });
            // Only the stamps of the current gesture are checked against the spacing, so a stroke
            // can still overlap earlier strokes.
            if(filteredBrushes.isEmpty()) {
                brushes.add(brush);
                undoBuffer.add(brush);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    // The whole gesture becomes one history entry, even when it holds no stamps.
                    DrawChange change = new DrawChange(this, undoBuffer);
                    manager.addChangeable(change);
                    undoBuffer = new ArrayList<Brush>();
                    break;
            }
        } else if (selectedTool instanceof FreePaintTool) {
            final FreePaintTool paintTool = (FreePaintTool) selectedTool;

            // Width and colour are applied on each event, so a tool change in the middle of a
            // gesture affects the points that follow.
            setPaint(paintTool.stroke, paintTool.color);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchStart(x, y);
                    SavedPaint savedPaintStart = new SavedPaint(x, y, paint.getColor(), paint.getStrokeWidth(), PaintType.PAINT, "START", glow);
                    savedPaints.add(savedPaintStart);
                    undoBufferPaints.add(savedPaintStart);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only accepted points are logged; when replayed through onTouchMove from the
                    // same start, each passes the threshold again and gives the same curve.
                    if (onTouchMove(x, y)) {
                        SavedPaint savedPaintMove = new SavedPaint(x, y, paint.getColor(), paint.getStrokeWidth(), PaintType.PAINT, "MOVETO", glow);
                        savedPaints.add(savedPaintMove);
                        undoBufferPaints.add(savedPaintMove);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchEnd(PaintType.PAINT);
                    // The end point is stored as -1, -1 because onTouchEnd finishes at the last
                    // accepted grid point rather than at a given position.
                    SavedPaint savedPaintEnd = new SavedPaint(-1, -1, paint.getColor(), paint.getStrokeWidth(), PaintType.PAINT, "END", glow);
                    savedPaints.add(savedPaintEnd);
                    undoBufferPaints.add(savedPaintEnd);
                    invalidate();
                    // The logged points of this stroke become one history entry; the list is
                    // replaced rather than cleared because the change keeps it.
                    FreePaintChange freePaintChange = new FreePaintChange(this, undoBufferPaints);
                    manager.addChangeable(freePaintChange);
                    undoBufferPaints = new ArrayList<SavedPaint>();
                    break;
            }
        } else if (selectedTool instanceof EraserTool) {

            final EraserTool eraserTool = (EraserTool) selectedTool;

            // The eraser is sized like a stamp, but with smaller scales (0.1 to 0.3), and its
            // width sets the stroke width.
            final Brush brush = new Brush(availableErasers.get(eraserTool.selectedAnim));
            brush.selectedAnim = eraserTool.selectedAnim;
            switch (eraserTool.selectSize) {
                case "small":
                    brush.scale = 0.1f;
                    break;
                case "medium":
                    brush.scale = 0.2f;
                    break;
                case "big":
                    brush.scale = 0.3f;
                    break;
            }
            brush.x = x - brush.frames.get(0).bitmap.getWidth() * brush.scale / 2;
            brush.y = y - brush.frames.get(0).bitmap.getHeight() * brush.scale / 2;
            brush.width = (int)(brush.frames.get(0).bitmap.getWidth() * brush.scale);
            brush.height = (int)(brush.frames.get(0).bitmap.getHeight() * brush.scale);
            brush.init();
            paint.setStrokeWidth(brush.width);
            paint.setColor(Color.WHITE);
            // CLEAR mode makes the stroke punch transparent pixels into the bitmap, so the
            // background shows through; the white colour has no visible effect.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Every stamp in the whole drawing whose rectangle touches the eraser rectangle is
            // removed, not only stamps of the current gesture.
            Collection filtered = Collections2.filter(brushes, new Predicate<Brush>() {
                @Override
                public boolean apply(Brush brush2) {
                    return Rect.intersects(brush2.screenRect, brush.screenRect);
                }
            });
            if (!filtered.isEmpty()) {
                // The removed stamps are collected before removal, so the EraserChange built on
                // ACTION_UP receives them.
                undoBufferEraser.addAll(filtered);
                brushes.removeAll(filtered);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchStart(x, y);
                    SavedPaint savedPaintStart = new SavedPaint(x, y, paint.getColor(), paint.getStrokeWidth(), PaintType.ERASER, "START", false);
                    savedPaints.add(savedPaintStart);
                    undoBufferPaints.add(savedPaintStart);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Unlike freehand painting, eraser moves are logged even when rejected; replay
                    // sends them through the same threshold, so the same points are kept.
                    onTouchMove(x, y);
                    SavedPaint savedPaintMove = new SavedPaint(x, y, paint.getColor(), paint.getStrokeWidth(), PaintType.ERASER, "MOVETO", false);
                    savedPaints.add(savedPaintMove);
                    undoBufferPaints.add(savedPaintMove);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchEnd(PaintType.ERASER);
                    SavedPaint savedPaintEnd = new SavedPaint(-1, -1, paint.getColor(), paint.getStrokeWidth(), PaintType.ERASER, "END", false);
                    savedPaints.add(savedPaintEnd);
                    undoBufferPaints.add(savedPaintEnd);
                    invalidate();
                    // Removed stamps and erased pixels together form one history entry.
                    EraserChange eraserChange = new EraserChange(this, undoBufferEraser, undoBufferPaints);
                    manager.addChangeable(eraserChange);
                    undoBufferEraser = new ArrayList<Brush>();
                    undoBufferPaints = new ArrayList<SavedPaint>();
                    break;
            }
        }
        return true;
    }

    /**
     * Releases only the background frame; the bitmap that holds the drawn strokes is kept.
     */
    public void recycleBitmap() {
        if(selectedBackground != null) {
            selectedBackground.recycle();
        }
    }

    public void redo() {
        if (manager.canRedo()) {
            manager.redo();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_redo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replays the stroke log into the cleared bitmap with each point's own width, colour, glow and
     * erase mode. The glow setting is saved and restored so the user's toggle survives the replay.
     */
    public void redrawPaint() {
        boolean curGlowState = glow;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (SavedPaint savedPaint : savedPaints) {
            setPaint(savedPaint.stroke, savedPaint.color);
            glow = savedPaint.glow;
            switch (savedPaint.paintType) {
                case ERASER:
                    // Set after setPaint, because setPaint resets the xfermode to null.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    break;
                case PAINT:
                    paint.setXfermode(null);
                    break;
            }
            switch (savedPaint.position) {
                case "START":
                    onTouchStart(savedPaint.x, savedPaint.y);
                    break;
                case "MOVETO":
                    onTouchMove(savedPaint.x, savedPaint.y);
                    break;
                case "END":
                    onTouchEnd(savedPaint.paintType);
                    break;
            }
        }
        glow = curGlowState;
    }

    public void setActiveCaption(CaptionTool.Caption activeCaption) {
        this.activeCaption = activeCaption;
    }

    public void setDst(Rect dst) {
        this.dst = dst;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    /**
     * Passing false updates the background without adding a history entry.
     */
    public void setSelectedBackground(Frame selectedBackground, boolean addByUser) {
        if (addByUser) {
            BackgroundChange backgroundChange = new BackgroundChange(this, selectedBackground);
            manager.addChangeable(backgroundChange);
        }

        this.selectedBackground = selectedBackground;
    }

    public void setSelectedBackgroundColor(Integer selectedBackgroundColor, boolean addByUser) {
        if (addByUser) {
            BackgroundChange backgroundChange = new BackgroundChange(this, selectedBackgroundColor);
            manager.addChangeable(backgroundChange);
        }
        if (selectedBackgroundColor == null) {
            this.selectedBackgroundColor = 0xFFC169FB;
        } else {
            this.selectedBackgroundColor = selectedBackgroundColor;
        }
        // Clearing the image makes onDraw fall back to the colour.
        selectedBackground = null;
    }

    public void setSelectedTool(Tool selectedTool) {
        this.selectedTool = selectedTool;
    }

    /**
     * Shows a short toast instead of doing nothing when there is no history to undo.
     */
    public void undo() {
        if (manager.canUndo()) {
            manager.undo();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_undo), Toast.LENGTH_SHORT).show();
        }
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawingView(Context context) {
        super(context);
        init();
    }
}
