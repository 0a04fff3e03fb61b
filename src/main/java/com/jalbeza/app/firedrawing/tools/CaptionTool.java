/*
 * Turns a caption string into animated brushes that trace its letters. convertToBrush draws the
 * text in black on a white square bitmap three quarters of the screen width wide. convertToBrushes
 * then scans every pixel, and for each black one createBrushInPoint gives a scaled copy of a
 * template brush centered there. A candidate is kept only if no brush already kept overlaps it by
 * more than SPACING percent.
 */
package com.jalbeza.app.firedrawing.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.camocode.android.common.tools.Tools;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.RandomPaintTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CaptionTool {

    /**
     * Overlap limit in percent; a candidate is dropped only when some overlap is strictly greater
     * than this.
     */
    static final int SPACING = 20;

    private CaptionTool() {
    }

    /**
     * Center and radius are in bitmap coordinates: a 1080-pixel-wide screen gives an 810 by 810
     * bitmap centered at 405, 405. The radius is the full text width, not half of it.
     */
    public static Caption convertToBrush(Context context, String selectedAnim, Map<String, Brush> allAvailableObjects, String captionText) {
        Caption caption = new Caption();
        Point screenSize = Tools.screenSize(context);
        RandomPaintTool randomPaintTool = null;
        // Each of the three random names gets a RandomPaintTool that picks one of its listed names
        // per brush; any other name leaves the tool null, and every brush then uses selectedAnim
        // itself.
        switch (selectedAnim) {
            case "random heart":
                List<String> heartList = new ArrayList<>();
                heartList.add("blue heart");
                heartList.add("orange heart");
                heartList.add("pink heart");
                heartList.add("violet heart");
                randomPaintTool = new RandomPaintTool(heartList);
                break;
            case "random stone":
                List<String> stoneList = new ArrayList<>();
                stoneList.add("sapphire");
                stoneList.add("ruby");
                stoneList.add("pink diamond");
                stoneList.add("diamond");
                stoneList.add("blue diamond");
                randomPaintTool = new RandomPaintTool(stoneList);
                break;
            case "random neon":
                List<String> neonList = new ArrayList<>();
                neonList.add("blue neon");
                neonList.add("green neon");
                neonList.add("pink neon");
                neonList.add("teal neon");
                neonList.add("yellow neon");
                randomPaintTool = new RandomPaintTool(neonList);
                break;
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(screenSize.x * 3 / 4, screenSize.x * 3 / 4, Bitmap.Config.ARGB_4444);
        Canvas bgCanvas = new Canvas(bitmap);
        bgCanvas.drawPaint(paint);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        caption.centerX = rect.centerX();
        caption.centerY = rect.centerY();
        int textEffectiveWidth = 0;
        // maxSize is the bitmap height, so the text starts at 95% of it and shrinks by 5% before
        // each measure until it fits the width.
        Rect textBounds = drawCenterText(context, bgCanvas, 0, 0, rect.width(), rect.height(), captionText, rect.height());
        textEffectiveWidth = Math.max(textEffectiveWidth, textBounds.width());
        // Step 1 samples every pixel, and only pixels exactly equal to Color.BLACK become
        // candidates.
        convertToBrushes(caption.brushes, selectedAnim, allAvailableObjects, 1, bitmap, randomPaintTool);
        // Clean
        bgCanvas.drawPaint(paint);
        // Recycling frees the pixels, so it must come after the scan.
        bitmap.recycle();
        caption.radius = textEffectiveWidth;

        return caption;
    }

    /**
     * Rows go top to bottom and pixels left to right, so earlier pixels win overlaps. Each
     * candidate is compared with all brushes kept so far and gets a random elapsed time from 0 to
     * 399.
     */
    private static void convertToBrushes(List<Brush> brushes, String selectedAnim, Map<String, Brush> allAvailableObjects, int step, Bitmap bitmap, RandomPaintTool randomPaintTool) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Brush currentBrush;
        Random r = new Random();
        for (int i = 0; i < height / step; i += 1) {
            for (int j = 0; j < width / step; j += 1) {
                if (bitmap.getPixel(j * step, i * step) == Color.BLACK) {
                    currentBrush = createBrushInPoint(r.nextInt(400), j * step, i * step, selectedAnim, allAvailableObjects, randomPaintTool);
                    // Skip brushes that overlap an already placed one by more than SPACING percent
                    boolean isOverlapped = false;
                    for (Brush b : brushes) {
                        if (Tools.calculatePercentOverlap(b.screenRect, currentBrush.screenRect) > SPACING) {
                            isOverlapped = true;
                            break;
                        }
                    }
                    if (!isOverlapped) {
                        brushes.add(currentBrush);
                    }
                }
            }
        }
    }

    /**
     * The brush is centered on x, y by shifting it by half its scaled first frame: a 100 by 80
     * frame at scale 0.2 gives width 20, height 16 and a corner at x - 10, y - 8. The chosen name
     * must be a key in allAvailableObjects, and the template needs at least one frame.
     */
    private static Brush createBrushInPoint(int time, int x, int y, String selectedAnim, Map<String, Brush> allAvailableObjects, RandomPaintTool randomPaintTool) {
        if (randomPaintTool != null) {
            selectedAnim = randomPaintTool.getSelectedAnim();
        }
        Brush currentBrush = new Brush(allAvailableObjects.get(selectedAnim));
        currentBrush.selectedAnim = selectedAnim;
        currentBrush.scale = 0.2f;
        currentBrush.x = x - currentBrush.frames.get(0).bitmap.getWidth() * currentBrush.scale / 2f;
        currentBrush.y = y - currentBrush.frames.get(0).bitmap.getHeight() * currentBrush.scale / 2f;
        currentBrush.width = (int) (currentBrush.frames.get(0).bitmap.getWidth() * currentBrush.scale);
        currentBrush.height = (int) (currentBrush.frames.get(0).bitmap.getHeight() * currentBrush.scale);
        currentBrush.setElapsedTime(time);
        currentBrush.init();
        return currentBrush;
    }

    /**
     * Loads the asset font on each call. Under CENTER alignment x is the horizontal center, and
     * the baseline sits half the measured height below the vertical center. With maxSize 600 the
     * first measurement is made at 541.5, and the returned bounds match the size drawn.
     */
    private static Rect drawCenterText(Context context, Canvas canvas, int x, int y, int availableWidth, int availableHeight, String text, int maxSize) {
        Paint textPaint = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
        textPaint.setTypeface(tf);
        textPaint.setStyle(Style.FILL);
        int selectedTextSize = (int) (maxSize * 0.95);
        textPaint.setTextSize(selectedTextSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Align.CENTER);
        Rect textBounds = new Rect();
        // Shrinks the size by 5%, then measures, repeating until the measured width fits
        // availableWidth, so the text is drawn at the measured size. The loop runs at least once,
        // and empty text stops after one pass.
        do {
            textPaint.setTextSize((float) (textPaint.getTextSize() * 0.95));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } while (textBounds.width() > availableWidth);
        canvas.drawText(text, x + availableWidth / 2, y + availableHeight / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);
        return textBounds;
    }


    public static class Caption {
        public List<Brush> brushes = new ArrayList<>();
        public int centerX;
        public int centerY;
        public int radius;
    }
}
