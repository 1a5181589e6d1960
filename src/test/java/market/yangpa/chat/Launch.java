/*
 * Example start, not a test: Robolectric stands in for the phone. Like a launcher, it resolves the
 * MAIN/LAUNCHER activity from the manifest, starts it and prints what the screen shows.
 */
package market.yangpa.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        Robolectric.buildActivity(activity, launcher).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println(shadowOf(dialog).getTitle());
        System.out.println(shadowOf(dialog).getMessage());
        for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == Button.VISIBLE) System.out.println("[" + button.getText() + "]");
        }
    }
}
