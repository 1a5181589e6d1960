/*
 * Entry activity that opens the shop's home page in a browser, first offering a home-screen
 * shortcut until the user starts once. onCreate reads a private preference flag and either opens
 * the site directly or shows the prompt dialog. Every dialog path, whether a button or a cancel,
 * ends in startMarket, which records the flag and opens the site. If no activity can handle the
 * page, a built-in panel with a retry button replaces the screen instead of closing.
 */
package market.yangpa.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MainActivity extends Activity {
    private static final String HOME = "https://shop.example/";
    /**
     * Shared by both dialogs' start buttons, so either one sets the flag and opens the site.
     */
    private final DialogInterface.OnClickListener begin = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int w) { startMarket(); }
    };
    /**
     * Back or an outside tap counts as starting too, so a cancelled prompt is not shown again.
     */
    private final DialogInterface.OnCancelListener dismissed = new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface d) { startMarket(); }
    };

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        // The flag is written only in startMarket, so the prompt returns on each launch until a
        // dialog is answered or cancelled.
        if (getPreferences(MODE_PRIVATE).getBoolean("homePromptSeen", false)) openWebsite(); else showHomePrompt();
    }

    private void showHomePrompt() {
        final ShortcutManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? getSystemService(ShortcutManager.class)
                : null;
        // Short-circuiting keeps manager non-null whenever this is true, which the positive
        // button's handler depends on.
        final boolean pinAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager != null
                && manager.isRequestPinShortcutSupported();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("양파마켓 홈 화면 아이콘")
                .setMessage(pinAvailable
                        ? "홈 화면에 아이콘을 두면 양파마켓을 바로 열 수 있어요. 이미 아이콘이 있다면 바로 시작하세요."
                        : "앱 목록에서 양파마켓 아이콘을 길게 눌러 홈 화면으로 옮길 수 있어요.")
                .setNegativeButton("바로 시작", begin);
        if (pinAvailable) dialog.setPositiveButton("홈 화면에 추가", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int w) {
                // The shortcut relaunches this activity, so tapping it goes through onCreate and,
                // with the flag set, straight to the site.
                Intent launch = new Intent(MainActivity.this, MainActivity.class).setAction(Intent.ACTION_MAIN);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(MainActivity.this, "yangpa-market-home")
                        .setShortLabel("양파마켓")
                        .setIcon(Icon.createWithResource(MainActivity.this, getApplicationInfo().icon))
                        .setIntent(launch)
                        .build();
                boolean requested;
                // With a null callback, true only means the launcher accepted the request, not
                // that the icon was pinned.
                try { requested = manager.requestPinShortcut(shortcut, null); }
                catch (SecurityException | IllegalStateException ignored) { requested = false; }
                // Pressing a button closes the first dialog without firing its cancel listener, so
                // this follow-up carries its own start and cancel handlers.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("양파마켓")
                        .setMessage(requested
                                ? "휴대폰의 추가 안내를 확인한 뒤 양파마켓을 시작하세요."
                                : "앱 목록에서 양파마켓을 길게 눌러 홈 화면으로 옮겨주세요.")
                        .setPositiveButton("양파마켓 시작", begin)
                        .setOnCancelListener(dismissed)
                        .show();
            }
        });
        dialog.setOnCancelListener(dismissed).show();
    }

    private void startMarket() {
        // The flag is written before openWebsite, which may finish the activity.
        getPreferences(MODE_PRIVATE).edit().putBoolean("homePromptSeen", true).apply();
        openWebsite();
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HOME));
        // Custom Tabs extras: an empty session opens the page in a custom tab where supported
        Bundle session = new Bundle();
        // The session key must be present, even holding null, for the extras to be read as a
        // custom tab request.
        session.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(session);
        intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", Color.rgb(91, 48, 116));
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        // finish runs only after a successful start; on failure the activity stays open to show
        // the help panel.
        try { startActivity(intent); finish(); }
        catch (ActivityNotFoundException | SecurityException e) { showBrowserHelp(); }
    }

    private void showBrowserHelp() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels, for example 48 px at density 2.0.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setText("양파마켓");
        title.setTextSize(28);
        title.setTextColor(Color.rgb(91, 48, 116));
        TextView message = new TextView(this);
        message.setText("인터넷 브라우저를 찾을 수 없습니다.\nChrome 또는 삼성 인터넷을 설치하거나 활성화한 뒤 다시 열어주세요.\n\n양파마켓");
        message.setTextSize(18);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad, 0, pad);
        Button retry = new Button(this);
        retry.setText("다시 열기");
        retry.setOnClickListener(new View.OnClickListener() {
            // Retrying can succeed after a browser is installed or enabled, which then finishes
            // the activity.
            @Override public void onClick(View v) { openWebsite(); }
        });
        panel.addView(title);
        panel.addView(message);
        panel.addView(retry);
        setContentView(panel);
    }
}
