/*
 * Tests PainterWallpaperService under Robolectric. Each test stores a drawing as JSON under
 * CURRENT_LIVE_WALLPAPER in the WALLPAINTER_STATE preferences, then creates the service and its
 * engine. Private fields are read by reflection to check the rebuilt stamp, background and stroke
 * bitmap. The first test also covers the redraw loop while the engine is visible, the reload after
 * the stored drawing changes, and the touch that opens Painter. The second covers a new surface
 * size and a state without a background.
 */
package com.jalbeza.app.firedrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** A drawing as DrawState saves it: one stamp, one green stroke, a template. */
    private static String drawing(String brush) {
        // The three paints draw one green stroke along y 96 from x 40 to x 160, so pixel (100, 96)
        // lies on it. -16711936 is 0xFF00FF00 as a signed int.
        return "{\"width\":320,\"height\":470,\"backgroundColor\":-4101637,\"backgroundFileAsset\":\"lips.jpg\","
                + "\"brushes\":[{\"x\":10,\"y\":10,\"scale\":0.5,\"selectedAnim\":\"" + brush + "\",\"width\":100,\"height\":100}],"
                + "\"paints\":["
                + "{\"x\":40,\"y\":96,\"stroke\":10,\"color\":-16711936,\"paintType\":\"PAINT\",\"position\":\"START\"},"
                + "{\"x\":160,\"y\":96,\"stroke\":10,\"color\":-16711936,\"paintType\":\"PAINT\",\"position\":\"MOVETO\"},"
                + "{\"x\":-1,\"y\":-1,\"stroke\":10,\"color\":-16711936,\"paintType\":\"PAINT\",\"position\":\"END\"}]}";
    }

    /**
     * The field is always looked up on PainterWallpaperService, so owner must be that service. The
     * engine's own field is read separately in the second test.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = PainterWallpaperService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The colour of the only stamp, placed at 10,10 at half size. */
    @SuppressWarnings("unchecked")
    private static int stampColour(PainterWallpaperService service) throws Exception {
        List<Brush> brushes = (List<Brush>) field(service, "brushes");
        assertEquals(1, brushes.size());
        assertEquals(new Rect(10, 10, 110, 110), brushes.get(0).screenRect);
        // This reads pixel (100, 100) of the first frame, so that frame's bitmap must be at least
        // 101 by 101.
        return brushes.get(0).frames.get(0).bitmap.getPixel(100, 100);
    }

    @Test
    public void engineRebuildsTheSavedDrawingRedrawsWhileVisibleAndReloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes before the service exists, so the first checks see this drawing.
        app.getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_LIVE_WALLPAPER", drawing("ruby")).commit();
        PainterWallpaperService service = Robolectric.setupService(PainterWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();

        assertEquals(0xFFE0115F, stampColour(service));
        assertEquals("lips.jpg", ((Frame) field(service, "background")).assetPath);
        assertEquals(0xFF00FF00, service.bitmapFreePaint.getPixel(100, 96));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        engine.onVisibilityChanged(true);
        // While the engine is visible, the next task on the main looper is due 50 ms ahead. Once
        // those 50 ms pass, the next task is again 50 ms ahead, so the loop repeats. After hiding,
        // no task is left, which reads as Duration.ZERO.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 50), looper.getNextScheduledTaskTime());
        looper.idleFor(Duration.ofMillis(50));
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 50), looper.getNextScheduledTaskTime());
        engine.onVisibilityChanged(false);
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        app.getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_LIVE_WALLPAPER", drawing("green neon").replace("\"x\":40", "\"x\":200")).commit();
        assertEquals(0xFF39FF14, stampColour(service));
        assertEquals(0, service.bitmapFreePaint.getPixel(100, 96));

        // No activity has been started before any touch.
        assertNull(shadowOf(service).getNextStartedActivity());
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // This second ACTION_DOWN comes 150 ms after the first, and it is the touch the test
        // expects to start Painter.
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals(Painter.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewSurfaceSizeAndAStateWithoutBackgroundKeepTheDrawingWhole() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE);
        prefs.edit().putString("CURRENT_LIVE_WALLPAPER", drawing("ruby")).commit();
        PainterWallpaperService service = Robolectric.setupService(PainterWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();

        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
        // dst is declared on the engine's own class, so it needs its own reflective lookup.
        Field dst = engine.getClass().getDeclaredField("dst");
        dst.setAccessible(true);
        assertEquals(new Rect(0, 0, 800, 480), dst.get(engine));
        assertEquals(800, service.bitmapFreePaint.getWidth());
        assertEquals(480, service.bitmapFreePaint.getHeight());
        // The stroke pixel is still green after the resize, so the drawing is redrawn into the new
        // bitmap.
        assertEquals(0xFF00FF00, service.bitmapFreePaint.getPixel(100, 96));

        // This state has no backgroundFileAsset and no backgroundColor. The service then clears
        // the background and falls back to 0xFFC169FB.
        prefs.edit().putString("CURRENT_LIVE_WALLPAPER", "{\"width\":320,\"height\":470}").commit();
        assertNull(field(service, "background"));
        assertEquals(0xFFC169FB, (int) (Integer) field(service, "backgroundColor"));
    }
}
