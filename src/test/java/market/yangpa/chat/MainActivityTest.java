/*
 * Drives MainActivity under Robolectric to check the first-launch prompt that offers a home-screen
 * icon, the shortcut-pinning flow and the follow-up dialog. Every path ends the same way: the shop
 * page opens in a Custom Tab and the activity finishes. Helpers launch a fresh activity, read the
 * latest dialog, and click or cancel it, then idle the main looper so posted work runs before the
 * asserts. Shadows of ShortcutManager and the package manager set pin support and whether a
 * browser exists before launch. Within one test, a later launch skips the prompt until the
 * activity's preferences are cleared.
 */
package market.yangpa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application for the current test; shadows of its system services set up the
     * environment before each launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the prompt dialog is
        // already showing when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // Returns whichever dialog was shown last in the test, so after a click this can be the
        // follow-up dialog rather than the one clicked.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs handlers the click posted, such as dismissing one dialog and showing the
        // next, before any assert reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cancel(AlertDialog dialog) {
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensShop(MainActivity activity) {
        // getNextStartedActivity consumes the recorded intent, so each activity's start can be
        // checked once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/", opened.getDataString());
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"));
        // The Custom Tabs session extra must be present even when its value is null; the toolbar
        // colour is rgb(91, 48, 116), and a title visibility of 1 shows the page title.
        assertEquals(Color.rgb(91, 48, 116), opened.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertEquals(1, opened.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
        assertTrue(activity.isFinishing());
    }

    @Test public void firstLaunchOffersTheHomeScreenIcon() {
        launch();
        assertEquals("양파마켓 홈 화면 아이콘", shadowOf(dialog()).getTitle().toString());
        assertEquals("홈 화면에 아이콘을 두면 양파마켓을 바로 열 수 있어요. 이미 아이콘이 있다면 바로 시작하세요.",
                shadowOf(dialog()).getMessage().toString());
        assertEquals("바로 시작", text(dialog(), AlertDialog.BUTTON_NEGATIVE));
        assertEquals("홈 화면에 추가", text(dialog(), AlertDialog.BUTTON_POSITIVE));
    }

    @Test public void withoutPinSupportThePromptOnlyExplains() {
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        launch();
        assertEquals("앱 목록에서 양파마켓 아이콘을 길게 눌러 홈 화면으로 옮길 수 있어요.",
                shadowOf(dialog()).getMessage().toString());
        assertEquals("바로 시작", text(dialog(), AlertDialog.BUTTON_NEGATIVE));
        // Without pin support the add button is GONE, leaving only the start button.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test public void addingToHomeScreenPinsTheShortcutThenStarts() {
        MainActivity activity = launch();
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Index 0 relies on the click having pinned exactly one shortcut.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("yangpa-market-home", shortcut.getId());
        assertEquals("양파마켓", shortcut.getShortLabel().toString());
        // Keeps the next assert from passing vacuously with a zero icon id on both sides.
        assertTrue(app.getApplicationInfo().icon != 0);
        assertEquals(app.getApplicationInfo().icon, shortcut.getIcon().getResId());
        assertEquals(Intent.ACTION_MAIN, shortcut.getIntent().getAction());
        assertEquals(new ComponentName(app, MainActivity.class), shortcut.getIntent().getComponent());

        assertEquals("양파마켓", shadowOf(dialog()).getTitle().toString());
        assertEquals("휴대폰의 추가 안내를 확인한 뒤 양파마켓을 시작하세요.", shadowOf(dialog()).getMessage().toString());
        assertEquals("양파마켓 시작", text(dialog(), AlertDialog.BUTTON_POSITIVE));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertOpensShop(activity);
    }

    @Test public void startingOpensTheShopAndLaterLaunchesSkipThePrompt() {
        MainActivity first = launch();
        AlertDialog prompt = dialog();
        click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertOpensShop(first);

        MainActivity later = launch();
        // The same instance means the second launch showed no new dialog.
        assertSame(prompt, dialog());
        assertOpensShop(later);
    }

    @Test public void cancellingEitherDialogStartsTheMarket() {
        MainActivity first = launch();
        cancel(dialog());
        assertOpensShop(first);

        // Clearing the preferences restores first-launch state so the second activity shows the
        // prompt again; commit writes synchronously.
        first.getPreferences(MainActivity.MODE_PRIVATE).edit().clear().commit();
        MainActivity second = launch();
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // This cancels the follow-up dialog shown after pinning, not the first prompt.
        cancel(dialog());
        assertOpensShop(second);
    }

    @Test public void withoutBrowserTheHelpPanelStaysAndRetryOpensTheShop() {
        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // simulates a phone without a browser.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch();
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        // Assumes the help panel's layout: child 1 holds the message and child 2 the retry
        // control.
        ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) panel.getChildAt(1)).getText().toString().startsWith("인터넷 브라우저를 찾을 수 없습니다."));
        TextView retry = (TextView) panel.getChildAt(2);
        assertEquals("다시 열기", retry.getText().toString());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // An activity with an https VIEW filter lets the retry resolve the shop intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        click(retry);
        assertOpensShop(activity);
    }
}
