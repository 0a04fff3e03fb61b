/*
 * Robolectric tests of the app's start: the launcher activity is resolved from the manifest and
 * run through its wait, after which it opens Painter or, under a German locale, first opens the
 * consent screen. launch and opened share one pattern of building an activity, idling the main
 * looper and then reading the next started intent, while words collects the texts of a view tree
 * so a screen's controls can be compared as one list. The last test covers the ways the wait can
 * be abandoned before the jump.
 */
package com.jalbeza.app.firedrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.camocode.android.ads.gdpr.GdprActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does; run alone, it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The manifest's launcher activity, started and given its 3 s. */
    private static Activity launch() throws Exception {
        // The package restriction keeps the lookup to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken as the launcher activity; its class name is then loaded and
        // built, so the test follows the manifest rather than a fixed class.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Advances the looper clock by 3 s, so the delayed jump runs before launch returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private static String opened(Activity from) {
        // Returns the class name of the next activity the given one started, or null when it
        // started none.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void words(View view, List<String> into) {
        // Buttons are text views too, so their labels are collected; children are visited in
        // order, giving the on-screen order.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) words(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void launcherOpensTheDrawingScreenOutsideTheEea() throws Exception {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // After the wait the splash opens Painter and finishes itself.
        assertEquals(Painter.class.getName(), opened(splash));
        assertTrue(splash.isFinishing());
        Painter painter = Robolectric.buildActivity(Painter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> controls = new ArrayList<>();
        words(painter.findViewById(android.R.id.content), controls);
        System.out.println("Opened " + painter.getClass().getSimpleName() + ", showing: " + controls);
        // The screen's texts in layout order, ending with the banner's "Ad" for an unpaid user.
        assertEquals("[Brush, Background, Undo, Redo, Tools, Eraser, Ad]", controls.toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentIsAskedOnceThenTheDrawingScreenOpens() throws Exception {
        // Under the German locale the splash starts the consent screen instead of Painter.
        Activity splash = launch();
        Intent consent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), consent.getComponent().getClassName());
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, consent).setup().get();
        List<String> choices = new ArrayList<>();
        words(gdpr.findViewById(android.R.id.content), choices);
        // The consent screen shows exactly three texts.
        assertEquals(3, choices.size());
        // The second child of the content's first child is taken as the personalised-ads button.
        Button personalised = (Button) ((ViewGroup) ((ViewGroup) gdpr.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        personalised.performClick();
        assertTrue(gdpr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());
        // Handing the consent result back to the splash makes it open Painter.
        shadowOf(splash).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(Painter.class.getName(), opened(splash));

        // A second launch skips consent, since the answer given above is remembered.
        assertEquals(Painter.class.getName(), opened(launch()));
    }

    @Test
    public void homeBackOrDestroyDuringTheWaitCancelsTheJump() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A close-system-dialogs broadcast with reason "homekey" is what pressing Home sends;
        // after it the splash starts nothing.
        splash.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(opened(splash));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pressing Back during the wait also stops the jump.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(opened(splash));

        // destroyed within the wait, as on a rotation
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        rotated.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The destroyed splash starts nothing once the wait has passed.
        assertNull(opened(rotated.get()));
    }
}
