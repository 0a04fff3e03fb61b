/*
 * Shows a saved drawing as an animated live wallpaper. When an engine is created, the service
 * reads a JSON state from the application object, or else from the "WALLPAINTER_STATE"
 * preferences. refreshLiveWallpaperFromJson turns that state into a background (a colour or a
 * bitmap), a list of animated brushes and a list of recorded stroke points. The engine replays the
 * stroke points once onto an offscreen bitmap. Each frame then draws the background, that bitmap
 * and the brushes, and the frame re-posts itself every 50 ms while the wallpaper is visible. A
 * preference listener reloads everything when the saved JSON key changes, and a double tap can
 * open the Painter screen.
 */
package com.jalbeza.app.firedrawing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.camocode.android.common.tools.BitmapTools;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.Frame;
import com.jalbeza.app.firedrawing.undoredo.PaintType;
import com.jalbeza.app.firedrawing.undoredo.SavedBrush;
import com.jalbeza.app.firedrawing.undoredo.SavedChange;
import com.jalbeza.app.firedrawing.undoredo.SavedPaint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PainterWallpaperService extends WallpaperService implements Const {

    GestureDetector mGestureDetector;
    /**
     * Parallel to definitions: the name at index i matches the frame-list resource at index i of
     * definitions. Both are filled in onCreateEngine before any state is parsed.
     */
    String[] brushesNames;
    TypedArray definitions;
    /**
     * Colour used when no background bitmap is set; it is also the value restored when the saved
     * state carries no colour.
     */
    private Integer backgroundColor = 0xFFC169FB;
    private List<Brush> brushes = new ArrayList<Brush>();
    /**
     * Brush templates keyed by animation name, filled lazily by loadBrush so that each animation's
     * frames are decoded at most once per service.
     */
    Map<String, Brush> availableAnims = new LinkedHashMap<String, Brush>();
    /**
     * Recorded stroke points that redrawPaint replays in list order; their order defines which
     * points form each stroke.
     */
    List<SavedPaint> savedPaints = new ArrayList<>();

    private Frame background = null;
    /**
     * Offscreen stroke layer shared by the service and its engine; the engine recycles and
     * recreates it when it is constructed and when the surface size changes.
     */
    Bitmap bitmapFreePaint = null;
    Canvas canvasFreePaint = null;

    /**
     * Builds a brush template from the typed-array resource id, giving each listed drawable a
     * Frame with duration 200. Every entry must be a BitmapDrawable or the cast throws, and the
     * array is recycled once read.
     */
    private Brush addBrush(int id, String selectedAnim) {
        TypedArray anim = getResources().obtainTypedArray(id);
        Brush brush = new Brush();
        brush.selectedAnim = selectedAnim;
        for (int i = 0; i < anim.length(); i++) {
            Bitmap frame = ((BitmapDrawable) anim.getDrawable(i)).getBitmap();
            brush.frames.add(new Frame(frame, 200));
        }
        anim.recycle();
        return brush;
    }

    /**
     * Linear search for the first entry of brushesNames equal to brushName, caching its template
     * under that name. An unknown name leaves availableAnims unchanged, so the caller's second
     * lookup finds null and skips that brush.
     */
    private void loadBrush(String brushName) {
        for (int i = 0; i < brushesNames.length; i ++) {
            if (brushesNames[i].equals(brushName)) {
                availableAnims.put(brushesNames[i], addBrush(definitions.getResourceId(i, 0), brushesNames[i]));
                break;
            }
        }
    }

    /**
     * Resets brushes and savedPaints before parsing, so if Gson returns null the wallpaper shows
     * no brushes and no strokes, while the background and colour keep their previous values.
     */
    private void refreshLiveWallpaperFromJson (String json) {
        brushes = new ArrayList<>();
        savedPaints = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        SavedChange change = gson.fromJson(json, SavedChange.class);
        if (change != null) {
            Log.d("drawanimated", "State read: " + change.getTimestamp());
            // The old background is recycled and dropped before any new source is decoded.
            if (background != null) background.recycle();
            background = null;
            if (change.getBackgroundColor() != null) {
                backgroundColor = change.getBackgroundColor();
            } else {
                // No colour falls back to the default, as on the drawing screen.
                backgroundColor = 0xFFC169FB;
            }
            // Background sources are checked in this order: drawable id, external file, asset. A
            // later non-null source overwrites the frame set by an earlier one, so the asset wins
            // when several are present.
            if (change.getBackgroundDrawable() != null) {
                Frame frame = new Frame(((BitmapDrawable) getResources().getDrawable(change.getBackgroundDrawable())).getBitmap(), 0);
                frame.drawableId = change.getBackgroundDrawable();
                background = frame;
            }
            if (change.getBackgroundFile() != null) {
                // Decode size is capped at 720x1280; for example, a 1080x1920 state requests
                // 720x1280, and a 600x1000 state keeps 600x1000. The result is still stretched
                // into dst when drawn.
                Frame frame = new Frame(BitmapTools.getBitmapFromExternalFile(getApplicationContext(), change.getBackgroundFile(), Math.min(change.getWidth(), 720), Math.min(change.getHeight(), 1280)),0);
                frame.filePath = change.getBackgroundFile();
                background = frame;
            }
            if (change.getBackgroundFileAsset() != null) {
                Frame frame = new Frame(BitmapTools.getBitmapFromAsset(this, change.getBackgroundFileAsset(), Math.min(change.getWidth(), 720), Math.min(change.getHeight(), 1280)),0);
                frame.assetPath = change.getBackgroundFileAsset();
                background = frame;
            }
            if (change.getBrushes() != null && change.getBrushes().size() > 0) {
                for (SavedBrush b : change.getBrushes()) {
                    // A brush without an animation name is skipped, and so is one whose name
                    // cannot be loaded, with nothing logged.
                    if (b.selectedAnim != null) {
                        if (availableAnims.get(b.selectedAnim) == null) {
                            loadBrush(b.selectedAnim);
                        }
                        if (availableAnims.get(b.selectedAnim) != null) {
                            // Each placed brush is built from the cached template through the
                            // Brush(Brush) constructor and then given its own scale, position,
                            // size, current frame and elapsed time before init().
                            Brush newBrush = new Brush(availableAnims.get(b.selectedAnim));
                            newBrush.scale = b.scale;
                            newBrush.x = b.x;
                            newBrush.y = b.y;
                            newBrush.width = b.width;
                            newBrush.height = b.height;
                            newBrush.setCurrentFrame(b.currentFrame);
                            newBrush.setElapsedTime(b.elapsedTime);
                            newBrush.init();
                            brushes.add(newBrush);
                        }
                    }
                }
            }
            if (change.getPaints() != null && change.getPaints().size() > 0) {
                // Points are appended in saved order, which redrawPaint relies on to match each
                // START with its MOVETO and END points.
                savedPaints.addAll(change.getPaints());
            }
        }
    }

    @Override
    public Engine onCreateEngine() {
        // A double tap opens Painter only if "prefSettingsShortcut" is true (true when unset).
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context, not
        // from an activity.
        mGestureDetector = new GestureDetector(
                getApplicationContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefSettingsShortcut", true)) {
                            Intent showPainter = new Intent(getApplicationContext(), Painter.class);
                            showPainter.setAction("com.jalbeza.lw.videowallpaper.wallpaper.SKIP_ADS");
                            showPainter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(showPainter);
                        }
                        return true;
                    }
                });

        // These must be loaded before the JSON is parsed, because loadBrush reads both arrays.
        brushesNames = getResources().getStringArray(R.array.brusheNames);
        definitions = this.getResources().obtainTypedArray(R.array.brusheDefinition);
        // load saved preference

        String json = ((WallpainterApplication) getApplication()).getJson();
        SharedPreferences prefs = getSharedPreferences("WALLPAINTER_STATE", MODE_PRIVATE);
        // JSON held by the application takes precedence; "CURRENT_LIVE_WALLPAPER" in the
        // preferences is read only when the application holds none.
        if (json == null) {
            Log.i("drawanimated", "Json from preferences");
            json = prefs.getString("CURRENT_LIVE_WALLPAPER", null);
        } else {
            Log.i("drawanimated", "Json from application");
        }
        if (json != null) {
            refreshLiveWallpaperFromJson(json);
        }

        Log.i("drawanimated", " size: " + savedPaints.size());


        WallpaperPainterEngine engine = new WallpaperPainterEngine();
        // Registered on the same "WALLPAINTER_STATE" preferences that the engine's onDestroy
        // unregisters from.
        prefs.registerOnSharedPreferenceChangeListener(engine);
        return engine;
    }

    /**
     * Draws frames on the wallpaper surface, keeps the offscreen stroke layer in step with the
     * surface size and the saved state, and runs a 50 ms timer while visible.
     */
    private class WallpaperPainterEngine extends Engine  implements Const, SharedPreferences.OnSharedPreferenceChangeListener {
        private Paint paint;
        private Paint paintBlur;

        /**
         * Destination rectangle into which the background bitmap is scaled, kept equal to the
         * surface size.
         */
        private final Rect dst;
        private Paint bitmapPaint;
        private boolean mVisible;
        private int screenWidth;
        private int screenHeight;

        // iteration changes
        private long lastRefresh = System.currentTimeMillis();

        // paint variables
        private Path path = null;
        /**
         * lastX and lastY hold coordinates on an 8-pixel grid, not pixels; they are multiplied by
         * 8 again when points are added to the path.
         */
        private int lastX;
        private int lastY;

        int orientation = Configuration.ORIENTATION_PORTRAIT;

        private Handler mHandler = new Handler();
        /**
         * Each run re-schedules itself before drawing, so frames keep coming about every 50 ms for
         * as long as mVisible stays true.
         */
        private Runnable mIteration = new Runnable() {
            public void run() {
                iteration();
                drawFrame();
            }
        };

        /**
         * Sets up the stroke paints and a screen-sized stroke layer, then replays the saved
         * strokes so that the first frame already shows them.
         */
        private WallpaperPainterEngine() {

            // check device size
            DisplayMetrics dm = new DisplayMetrics();
            // dst and the stroke bitmap are sized to the display as measured here, then to the
            // surface in onSurfaceChanged.
            WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;

            dst = new Rect(0, 0, screenWidth, screenHeight);
            bitmapPaint = new Paint();

            // paint setup
            if (path == null)
                path = new Path();
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
            this.paint.setColor(Color.RED);
            this.paint.setStyle(Paint.Style.STROKE);
            paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBlur.set(paint);
            // The glow paint copies the sharp paint and adds a normal blur with radius 15.
            paintBlur.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
            orientation = getResources().getConfiguration().orientation;
            // Offset notifications are requested on API 15 and later; onOffsetsChanged only
            // re-schedules the timer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                setOffsetNotificationsEnabled(true);
            }
            // A stroke bitmap left by an earlier engine is recycled before a new ARGB_4444 one (4
            // bits per channel) replaces it.
            if (bitmapFreePaint != null) bitmapFreePaint.recycle();
            bitmapFreePaint = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
            canvasFreePaint = new Canvas(bitmapFreePaint);

            setTouchEventsEnabled(true);
            redrawPaint(canvasFreePaint);

        }

        /**
         * Finishes the path with a line to the last grid point converted back to pixels, for
         * example lastX 12 becomes x 96. The path is drawn with paint, then drawn again with the
         * darker blurred paint only for PAINT with glow. The path is reset for the next stroke.
         */
        private void onTouchEnd(PaintType paintType, boolean glow, Canvas canvas) {
            path.lineTo(lastX * 8, lastY * 8);
            // commit the path to our offscreen
            canvas.drawPath(path, paint);
            switch (paintType) {
                case PAINT:
                    if (glow) {
                        canvas.drawPath(path, paintBlur);
                    }
                    break;
                case ERASER:
                    break;
            }
            path.reset();
        }

        /**
         * Snaps the point to an 8-pixel grid and adds a segment only when the grid cell changes.
         * Example: last (12,5) and point (110,40) give cell (13,5), so dx is 1; quadTo uses
         * control point (96,40) and end point ((13+12)*8/2, (5+5)*8/2) = (100,40), the integer
         * midpoint between the two cells.
         */
        private void onTouchMove(float x, float y) {
            int mX = ((int) x) / 8;
            int mY = ((int) y) / 8;
            float dx = Math.abs(mX - lastX);
            float dy = Math.abs(mY - lastY);
            if (dx >= 1 || dy >= 1) {
                path.quadTo(lastX * 8, lastY * 8, (mX + lastX) * 8 / 2, (mY + lastY) * 8 / 2);
                lastX = mX;
                lastY = mY;
            }
        }

        /**
         * Moves to the raw pixel point but stores its grid cell; for example (100,45) gives lastX
         * 12 and lastY 5.
         */
        private void onTouchStart(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            lastX = ((int) x) / 8;
            lastY = ((int) y) / 8;
        }

        /**
         * Clears the layer to transparent and replays every saved point. setPaint runs for each
         * point and resets the transfer mode, so the stroke is drawn with the width, colour and
         * type of its END point. For ERASER, the CLEAR mode removes pixels from the layer instead
         * of painting them. Position strings other than START, MOVETO and END are ignored.
         */
        private void redrawPaint(Canvas canvas) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (SavedPaint p : savedPaints) {
                setPaint(p.stroke, p.color);
                switch (p.paintType) {
                    case PAINT:
                        this.paint.setXfermode(null);
                        break;
                    case ERASER:
                        this.paintBlur.setAlpha(255);
                        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        break;
                }
                switch (p.position) {
                    case "START":
                        onTouchStart(p.x, p.y);
                        break;
                    case "MOVETO":
                        onTouchMove(p.x, p.y);
                        break;
                    case "END":
                        onTouchEnd(p.paintType, p.glow, canvas);
                        break;
                }
            }
            path.close();
        }

        /**
         * The glow stroke is 1.3 times wider, for example width 10 gives 13. Its colour is the
         * stroke colour with the HSV value scaled to 80%, for example value 1.0 becomes 0.8. The
         * transfer mode is cleared here, so any eraser mode must be set after this call.
         */
        private void setPaint(final float stroke, final int color) {
            this.paint.setStrokeWidth(stroke);
            this.paintBlur.setStrokeWidth(stroke * 1.3f);
            this.paint.setColor(color);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f; // value component
            int darker = Color.HSVToColor(hsv);
            this.paintBlur.setColor(darker);
            this.paint.setXfermode(null);
        }

        /**
         * elapsed is the time since the previous drawFrame call from any caller, so it is not
         * always 50 ms; brushes use it to advance their animations. Layers are drawn in this
         * order: clear, background bitmap into dst (or the solid colour), stroke layer at the
         * origin, then brushes in list order.
         */
        protected void drawFrame() {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - lastRefresh;
            lastRefresh = currentTime;
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                // lockCanvas returns null when the surface is not ready, in which case the frame
                // is skipped.
                if (canvas != null) {

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (background != null && background.bitmap != null) {
                        canvas.drawBitmap(background.bitmap, null, dst, bitmapPaint);
                    } else {
                        canvas.drawColor(backgroundColor);
                    }

                    canvas.drawBitmap(bitmapFreePaint, 0, 0, bitmapPaint);

                    for (Brush brush : brushes) {
                        brush.draw(canvas, elapsed, bitmapPaint);
                    }

                }
            } catch (Exception e) {
                Log.e("drawanimated", "Failed to draw something...", e);
            } finally {
                try {
                    // do this in a finally so that if an exception is thrown
                    // during the drawing of the frame, we'll still be able to leave the canvas
                    // in a good state and others will be able to lock it
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    Log.e("drawanimated", "Failed to draw something...", e);
                }
            }
        }

        /**
         * Removes any pending run before posting a new one, so several callers never stack timers.
         * While the wallpaper is hidden nothing is posted, which ends the loop.
         */
        protected void iteration() {
            mHandler.removeCallbacks(mIteration);
            if (mVisible) {
                mHandler.postDelayed(mIteration, 50);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mHandler.removeCallbacks(mIteration);
            getSharedPreferences("WALLPAINTER_STATE", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            Log.i("drawanimated", "onDestroy ");
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixel, int yPixel) {
            iteration();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            Log.i("drawanimated", "onSharedPreferenceChanged " + s);
            // Only the saved-state key triggers a reload. If that key no longer holds a string,
            // the current drawing stays as it is.
            if (s.equals("CURRENT_LIVE_WALLPAPER")) {
                String json = sharedPreferences.getString("CURRENT_LIVE_WALLPAPER", null);
                if (json != null) {
                    refreshLiveWallpaperFromJson(json);
                    // The stroke layer is rasterised again from the new saved paints.
                    redrawPaint(canvasFreePaint);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("drawanimated", "onSurfaceChanged " + width);
            this.screenWidth = width;
            this.screenHeight = height;
            // The background and the stroke layer follow the new surface size.
            dst.set(0, 0, width, height);
            // Recycling and recreating the bitmap clears it, so the strokes are replayed at the
            // new size.
            bitmapFreePaint.recycle();
            bitmapFreePaint = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            canvasFreePaint = new Canvas(bitmapFreePaint);
            redrawPaint(canvasFreePaint);
            orientation = getResources().getConfiguration().orientation;
            // Restarts the timer and draws at once, so the new size shows without waiting 50 ms.
            iteration();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With mVisible false, a run that is already executing will not post another one.
            mVisible = false;
            mHandler.removeCallbacks(mIteration);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Touches go only to the double-tap detector; nothing is drawn from touch input here.
            mGestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Becoming visible draws immediately and starts the loop; becoming hidden cancels the
            // pending run.
            mVisible = visible;
            if (visible) {
                iteration();
                drawFrame();
            } else {
                mHandler.removeCallbacks(mIteration);
            }
        }

    }

}
