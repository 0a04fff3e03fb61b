/*
 * Robolectric tests that drive the Painter drawing screen through its own buttons and list
 * dialogs, then check the DrawingView's stamps, saved paints, rendered pixels, undo history,
 * preferences, started intents, toasts and permission requests. Each test starts from a freshly
 * set-up Painter built by open(), which the restart tests call again after destroying the old
 * activity so the new one has to reload saved state. The helpers chain together: tool and stamp
 * open a dialog and pick by value through choose, stroke turns a row of x positions into one touch
 * gesture on the view, and pixel renders the whole view to read back a single colour.
 */
package com.jalbeza.app.firedrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.g;
import com.android.billingclient.api.j_2;
import com.jalbeza.app.firedrawing.adapters.AdapterItem;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.RandomPaintTool;
import com.jalbeza.app.firedrawing.iab.BillingManager;
import com.jalbeza.app.firedrawing.tools.CaptionTool;
import com.jalbeza.app.firedrawing.view.DrawingView;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PainterTest {

    /**
     * Fully opaque ARGB colour used for paint and colour backgrounds; tests compare rendered
     * pixels against it exactly, which holds because those paths do not go through JPEG.
     */
    private static final int GREEN = 0xFF00FF00;

    private Application app;
    /**
     * Kept so a test can pause, stop and destroy the current Painter before open() builds a new
     * one.
     */
    private ActivityController<Painter> controller;
    private Painter painter;
    /**
     * Refreshed by every open(), so after a restart it points at the new Painter's view, not the
     * destroyed one's.
     */
    private DrawingView view;

    /**
     * Runs before each test, so every test begins with one Painter already open.
     */
    @Before
    public void start() {
        // The same Application object lives for the whole test; tests cast it to
        // WallpainterApplication to read premium, spacing and the wallpaper JSON.
        app = RuntimeEnvironment.getApplication();
        open();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the view is laid out and
        // the first-start work has run.
        controller = Robolectric.buildActivity(Painter.class).setup();
        painter = controller.get();
        view = painter.drawingView;
        // Runs what the activity posted to the main looper during setup, so the test sees the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item whose value is val in the list dialog shown last. */
    private static void choose(String val) {
        // Only valid right after a click that opened an AlertDialog with a list; any other latest
        // dialog fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the item's stored value rather than on its position, so reordering the
            // list does not break tests.
            if (((AdapterItem) list.getAdapter().getItem(i)).getVal().equals(val)) {
                // Builds the row's view and clicks it, which goes through the list's item-click
                // listener just as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no item matched, so a renamed or removed entry fails the test with its
        // value in the message.
        fail("no item " + val);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now; every event of a stroke therefore looks like the
        // start of a gesture with no elapsed time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sends a down at the first x, a move at every x including the first, and an up at the last x,
     * all at one y; stroke(150, 100, 110, 200) gives down 100, moves 100, 110, 200, up 200.
     */
    private void stroke(float y, float... xs) {
        touch(MotionEvent.ACTION_DOWN, xs[0], y);
        for (float x : xs) touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1], y);
    }

    private int pixel(int x, int y) {
        // Draws the whole view, background, paints and stamps together, into a fresh bitmap of the
        // view's size and reads one pixel from it.
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(x, y);
    }

    /**
     * The preferences file the app writes its state to; tests read PAINT_STROKE, PAINT_COLOR,
     * SETTINGS_SPACING and CURRENT_LIVE_WALLPAPER from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE);
    }

    /**
     * Opens the Tools list and clicks the entry with that value; some entries open a further
     * dialog that the caller then answers.
     */
    private void tool(String val) {
        painter.buttonTools.performClick();
        choose(val);
    }

    /**
     * The brush list is followed by a size list, so choose is called twice before a one-point
     * stroke places a single stamp at (x, y).
     */
    private void stamp(String brush, String size, float x, float y) {
        painter.buttonBrush.performClick();
        choose(brush);
        choose(size);
        stroke(y, x);
    }

    /** Brush, "Paint", stroke dialog: seek bar at 20 (stroke 10), the colour picked, OK. */
    private void paintWith(int color) {
        painter.buttonBrush.performClick();
        choose("Paint");
        // After "Paint" is chosen, the latest dialog is the stroke dialog; it has to be fetched
        // before the colour picker opens and becomes latest itself.
        AlertDialog strokeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) strokeDialog.findViewById(R.id.dialog_seekbar)).setProgress(20);
        // Opens the colour picker, which pickColor then finds as the latest dialog.
        strokeDialog.findViewById(R.id.imageButtonPaintColor).performClick();
        pickColor(color);
        strokeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK is what stores stroke and colour; idling lets any work it posted finish before the
        // test draws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickColor(int color) {
        // Sets the colour on the picker view directly and confirms with its OK button, the same
        // way for paint and for a colour background.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(color);
        picker.findViewById(R.id.buttonOkColor).performClick();
    }

    /** JPEG shifts a colour by a few steps. */
    private static void assertJpegColour(int expected, int actual) {
        // Checks each 8-bit channel at shifts 0, 8, 16 and 24; for an expected 0x7D in one
        // channel, a rendered 0x80 differs by 3 and passes, while 0x82 differs by 5 and fails.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    @Test
    public void stampsLandAnimateAndSkipOverlapsOfTheirStroke() {
        painter.buttonBrush.performClick();
        choose("blue heart");
        choose("medium");
        // 150 px stamps: one 10 px on overlaps by 93 % (>= 75) and is skipped, one 100 px on is not
        stroke(150, 100, 110, 200);
        // The down and the first move both land at x 100 and make a single stamp; with the 110
        // point skipped, only 100 and 200 leave stamps.
        assertEquals(2, view.getBrushes().size());
        Brush stamp = view.getBrushes().get(0);
        assertEquals("blue heart", stamp.selectedAnim);
        assertEquals(150, stamp.width);
        // Drawing with 250 as the time argument moves this stamp to frame 1.
        stamp.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), 250, null);
        assertEquals(1, stamp.getCurrentFrame());
        // A brush whose frames are null must still draw; the test passes only if this call throws
        // nothing.
        Brush noFrames = new Brush();
        noFrames.frames = null;
        noFrames.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), 250, null);
        // overlap counts only within a stroke: a new one may cover the old stamps
        stroke(150, 100);
        // The one-point stroke lands exactly on the first stamp, yet it is still added because it
        // starts a new stroke.
        assertEquals(3, view.getBrushes().size());
    }

    @Test
    public void freePaintDrawsTheStrokeAndKeepsStrokeAndColour() {
        paintWith(GREEN);
        // The seek bar's 20 was stored as a stroke of 10, as paintWith describes.
        assertEquals(10, prefs().getInt("PAINT_STROKE", 0));
        assertEquals(GREEN, prefs().getInt("PAINT_COLOR", 0));
        stroke(100, 40, 80, 120, 160);
        // A stroke through four x points leaves five saved paints.
        assertEquals(5, view.getSavedPaints().size());
        // y 96 lies 4 px from the stroke line at y 100, inside a stroke 10 px wide, so the pixel
        // carries the paint colour.
        assertEquals(GREEN, pixel(110, 96));
        painter.buttonBrush.performClick();
        choose("Paint");
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.checkBoxGlow).performClick();
        assertTrue(view.isGlow());
    }

    @Test
    public void eraserRemovesStampsAndStrokePixelsAndUndoRedoWalkThem() {
        paintWith(GREEN);
        stroke(96, 40, 80, 120, 160);
        // A stamp at the end of the green line, so one eraser stroke from 40 to 260 covers both
        // the stamp and the line.
        stamp("ruby", "small", 260, 96);
        painter.buttonEraser.performClick();
        choose("big");
        stroke(96, 40, 100, 160, 220, 260);
        assertTrue(view.getBrushes().isEmpty());
        assertNotEquals(GREEN, pixel(110, 96));

        // One undo takes back the whole eraser stroke, bringing back both the stamp and the green
        // pixels.
        painter.buttonUndo.performClick();
        assertEquals(1, view.getBrushes().size());
        assertEquals(GREEN, pixel(110, 96));
        // The second undo takes back the stamp itself; the green line stays, since it was an
        // earlier step.
        painter.buttonUndo.performClick();
        assertTrue(view.getBrushes().isEmpty());
        // Two redos apply the stamp and then the eraser again, in that order, leaving the same
        // result as before the undos.
        painter.buttonRedo.performClick();
        painter.buttonRedo.performClick();
        assertTrue(view.getBrushes().isEmpty());
        assertNotEquals(GREEN, pixel(110, 96));
    }

    @Test
    public void eraserFromToolsErasesToo() {
        stamp("sapphire", "big", 100, 100);
        // The eraser reached from Tools also asks for a size; a small one at the stamp's centre is
        // enough to remove the stamp.
        tool("eraser");
        choose("small");
        stroke(100, 100);
        assertTrue(view.getBrushes().isEmpty());
    }

    @Test
    public void nothingToUndoOrRedoSaysSo() {
        // With an empty history, each button only shows its toast and changes nothing.
        painter.buttonUndo.performClick();
        assertEquals(painter.getString(R.string.no_undo), ShadowToast.getTextOfLatestToast());
        painter.buttonRedo.performClick();
        assertEquals(painter.getString(R.string.no_redo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateAndColourBackgroundsWithUndo() {
        painter.buttonBacground.performClick();
        choose("clover");
        assertEquals("clover.jpg", view.getSelectedBackground().assetPath);
        // The clover template is a JPEG, so its colour at (10, 10) is compared with a tolerance
        // rather than exactly.
        assertJpegColour(0xFF2E7D32, pixel(10, 10));
        painter.buttonBacground.performClick();
        choose("color");
        pickColor(GREEN);
        // A colour background clears the selected template, so the view reports none.
        assertNull(view.getSelectedBackground());
        assertEquals(GREEN, pixel(10, 10));
        // each colour the picker passes through is a step of its own
        while (view.getSelectedBackground() == null && view.getManager().canUndo()) {
            painter.buttonUndo.performClick();
        }
        assertEquals("clover.jpg", view.getSelectedBackground().assetPath);
        assertJpegColour(0xFF2E7D32, pixel(10, 10));
    }

    /**
     * Clicking a background choice that needs a permission makes Painter request it; the request
     * is returned so the test can answer it.
     */
    private ShadowActivity.PermissionsRequest permissionsAskedFor(String background) {
        painter.buttonBacground.performClick();
        choose(background);
        return shadowOf(painter).getLastRequestedPermission();
    }

    @Test
    public void galleryBackgroundAsksPermissionThenReadsThePickedImage() throws Exception {
        ShadowActivity.PermissionsRequest request = permissionsAskedFor("gallery");
        // A denied answer shows a toast and starts nothing.
        painter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot select photo without permission.", ShadowToast.getTextOfLatestToast());
        // The permission is granted on the shadow application first, since the check after the
        // answer asks the application and not only the result array.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        painter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The picker is wrapped in a chooser; the real pick intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(painter).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A 40 by 40 red PNG standing for the picked photo.
        final File photo = image(new File(app.getFilesDir(), "picked.png"), 0xFFFF0000);
        Uri uri = Uri.parse("content://gallery/images/7");
        // Queries on this content URI return this cursor; every column index is 0 and every string
        // read gives the photo's path, which is how the app turns the URI into a file path.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return photo.getPath(); }
        });
        // Delivers the pick as if the gallery returned this URI, with the chooser intent as the
        // request.
        shadowOf(painter).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(photo.getPath(), view.getSelectedBackground().filePath);
        // The file is a PNG, so the exact colour survives, unlike the JPEG templates.
        assertEquals(0xFFFF0000, pixel(10, 10));
    }

    @Test
    public void cameraBackgroundAsksPermissionsReadsTempJpgAndToastsWhenThereIsNone() throws Exception {
        ShadowActivity.PermissionsRequest request = permissionsAskedFor("photo");
        // Storage and camera are asked for together, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        painter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(painter).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No temp.jpg exists yet, so reading the capture fails and the toast says so.
        shadowOf(painter).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(painter.getString(R.string.failed_to_read_photo), ShadowToast.getTextOfLatestToast());

        // The camera writes to a fixed temp.jpg in external storage; a PNG placed under that name
        // is enough for the decoder, and the same result now succeeds.
        File temp = image(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 0xFF0000FF);
        shadowOf(painter).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(temp.getAbsolutePath(), view.getSelectedBackground().filePath);
        assertEquals(0xFF0000FF, pixel(10, 10));
    }

    /**
     * Writes a single-colour 40 by 40 PNG to file and returns the file; PNG is lossless, so the
     * colour reads back exactly.
     */
    private static File image(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void captionDrawsTheTextInBrushesWhereTapped() {
        tool("text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextCaption)).setText("");
        dialog.findViewById(R.id.buttonFinisCaption).performClick();
        assertNull(view.getActiveCaption());

        tool("text");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextCaption)).setText("I");
        ((Spinner) dialog.findViewById(R.id.spinnerBrush)).setSelection(1);
        dialog.findViewById(R.id.buttonFinisCaption).performClick();
        // Only an up event is sent; the tap places the armed caption there as a set of brush
        // stamps, more than three for one letter.
        touch(MotionEvent.ACTION_UP, 160, 200);
        assertTrue(view.getBrushes().size() > 3);
        for (Brush b : view.getBrushes()) {
            assertEquals("orange heart", b.selectedAnim);
        }
    }

    @Test
    public void randomCaptionBrushesComeFromTheirGroup() {
        Set<String> used = new HashSet<>();
        // A random group draws its stamps from the group, so one letter already uses more than one
        // stone.
        for (Brush b : CaptionTool.convertToBrush(painter, "random stone", view.getAvailableAnims(), "O").brushes) {
            used.add(b.selectedAnim);
        }
        assertTrue(used.size() > 1);
        assertTrue(Arrays.asList("sapphire", "ruby", "pink diamond", "diamond", "blue diamond").containsAll(used));
        // With a single choice, the random tool can only return that one.
        assertEquals("ruby", new RandomPaintTool(Arrays.asList("ruby")).getSelectedAnim());
    }

    @Test
    public void spacingIsStoredAndUsed() {
        tool("spacing");
        choose("rare");
        // "rare" is stored as the string "25" and also set on the application as 25.
        assertEquals("25", prefs().getString("SETTINGS_SPACING", null));
        assertEquals(25, (int) ((WallpainterApplication) app).getSpacing());
        // after a restart: a fresh application's 75, a new Painter
        ((WallpainterApplication) app).setSpacing(75);
        controller.pause().stop().destroy();
        open();
        // 100 px stamps 60 px apart overlap by 40 %: kept at 75, skipped at 25
        painter.buttonBrush.performClick();
        choose("sapphire");
        choose("small");
        stroke(100, 100, 160);
        // The stamp at 160 overlaps the one at 100 by 40 %, which the 25 spacing skips, leaving
        // one brush.
        assertEquals(1, view.getBrushes().size());
    }

    @Test
    public void saveAsPhotoAsksPermissionThenWritesAJpeg() {
        tool("save as photo");
        // Saving first asks for storage; the grant below is what triggers the write.
        ShadowActivity.PermissionsRequest request = shadowOf(painter).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        painter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The photo goes to a wallpainter folder in external storage; exactly one file shows that
        // one save wrote one JPEG.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "wallpainter").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The toast names the saved image by a content URI after the saved_photo text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(painter.getString(R.string.saved_photo) + " content://"));
    }

    @Test
    public void shareAPhotoSendsTheSavedImage() {
        // Granting storage up front lets sharing start at once without a permission request, and
        // clearing earlier intents makes the next one the share chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).clearNextStartedActivities();
        tool("share a photo");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The image is shared as a content URI, not as a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void setAsWallpaperStoresTheDrawingAndOpensThePicker() {
        stamp("pink neon", "small", 50, 50);
        shadowOf(app).clearNextStartedActivities();
        tool("set as wallpaper");
        // The drawing is serialised to JSON, kept on the application and written under
        // CURRENT_LIVE_WALLPAPER, so the stamp's name shows up in both.
        String json = ((WallpainterApplication) app).getJson();
        assertTrue(json.contains("pink neon"));
        assertEquals(json, prefs().getString("CURRENT_LIVE_WALLPAPER", null));
        Intent picker = shadowOf(app).getNextStartedActivity();
        // The system live-wallpaper picker is opened with PainterWallpaperService preselected.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName service = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(PainterWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void removeAdsStaysUnpaidWithTheBannerAndPaidGetsTheAlert() {
        assertFalse(((WallpainterApplication) app).isPremium());
        assertEquals(View.VISIBLE, painter.bannerContainer.getVisibility());
        // The banner container's first child is a text view showing "Ad".
        assertEquals("Ad", ((TextView) painter.bannerContainer.getChildAt(0)).getText().toString());
        final List<Integer> answers = new ArrayList<>();
        // The activity's own listener is kept and wrapped, so every purchase answer is recorded
        // and then still handled by the activity.
        final BillingManager.BillingUpdatesListener activity = painter.billingManager.getmBillingUpdatesListener();
        painter.billingManager.setmBillingUpdatesListener(new BillingManager.BillingUpdatesListener() {
            public void onBillingClientSetupFinished() {
            }

            public void onConsumeFinished(j_2 token, g result) {
            }

            public void onPurchasesUpdated(List<j_2> purchases, int code) {
                answers.add(code);
                activity.onPurchasesUpdated(purchases, code);
            }

            public void onQueryInventoryCompleted(int code, List<j_2> purchases) {
            }
        });
        tool("remove ads");
        assertEquals("[1]", answers.toString()); // the flow reached the billing client: user canceled
        assertFalse(((WallpainterApplication) app).isPremium());
        assertEquals(View.VISIBLE, painter.bannerContainer.getVisibility());

        ((WallpainterApplication) app).setPremium(true);
        painter.enableAdmob(painter.bannerContainer);
        assertEquals(View.GONE, painter.bannerContainer.getVisibility());
        // When premium is already set, the tool only shows the full_version alert and starts no
        // purchase.
        tool("remove ads");
        assertEquals(painter.getString(R.string.full_version), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void crossPromotionOpensOncePerVersionAndFromTools() {
        // The first Painter, opened before this test, launched the promotion screen.
        assertEquals(CrossPropmotion.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        open();
        // A second Painter in the same run does not launch it again.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The Tools entry opens it whenever asked.
        tool("Animated frames");
        assertEquals(CrossPropmotion.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearAllEmptiesTheDrawing() {
        stamp("diamond", "small", 50, 50);
        paintWith(GREEN);
        stroke(100, 40, 80, 120, 160);
        tool("clear all");
        assertTrue(view.getBrushes().isEmpty());
        assertTrue(view.getSavedPaints().isEmpty());
        assertNotEquals(GREEN, pixel(110, 96));
        // Clearing also empties the undo history, so it cannot be undone.
        assertFalse(view.getManager().canUndo());
    }

    @Test
    public void theDrawingSurvivesARestart() {
        // A fresh drawing starts with the skull template.
        assertEquals("skull.png", view.getSelectedBackground().assetPath);
        stamp("teal neon", "small", 50, 50);
        paintWith(GREEN);
        stroke(100, 40, 80, 120, 160);
        painter.buttonBacground.performClick();
        choose("hearts");
        // Destroying and reopening makes the new Painter load the background, stamps and paint
        // strokes from saved state.
        controller.pause().stop().destroy();
        open();
        assertEquals("hearts.jpg", view.getSelectedBackground().assetPath);
        assertEquals("teal neon", view.getBrushes().get(0).selectedAnim);
        assertEquals(5, view.getSavedPaints().size());
        // The restored strokes still render in their saved colour.
        assertEquals(GREEN, pixel(110, 96));
    }

    @Test
    public void lowMemoryClearsTheHistory() {
        stamp("violet heart", "small", 50, 50);
        // Low memory drops the undo history while keeping the drawing itself.
        painter.onLowMemory();
        assertFalse(view.getManager().canUndo());
        assertEquals(1, view.getBrushes().size());
    }
}
