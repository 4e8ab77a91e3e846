package com.alvalio.hookup.dating.trans.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.media.AudioHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app as Android would, with Robolectric as the host. Robolectric
 * creates the Application from the manifest; this class starts the launcher activity and keeps the
 * activity stack: it creates each activity the app starts, honours the start flags the app uses,
 * destroys finished activities and resumes the one below, hands results back to the caller, and
 * answers the device's own apps (camera, gallery) and its permission dialog. Input and output are
 * those of a user: tap, type, back, swipe, grant; screen() tells what the screen shows.
 *
 * Everything runs on the test's thread, which is Android's main thread. Use it from a test running
 * under RobolectricTestRunner, after Servers.start().
 */
public class AppHost {

    /** Real time with nothing new happening after which the app counts as settled. */
    private static final long QUIET_MS = 300;
    /** Real time after which settle() stops waiting. */
    private static final long TIMEOUT_MS = 30_000;
    /** Delayed main-thread tasks run when due within this much app time after the last event. */
    private static final long HORIZON_MS = 2_500;
    /** The app's clock where the last host left it (a system property: shared by every sandbox). */
    private static final String CLOCK = "host.clock.ms";
    /** Set while the app reacts to input (a system property: the security manager is the JVM's). */
    private static final String REACTING = "host.app.reacting";
    private static final String PROCESS_ENDED = "host: the app ended its process";

    static {
        // On a device System.exit ends the app's process. Here the JVM is the host's: an exit while
        // the app reacts to input ends the app (its screens are closed) and not the JVM.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    if (Boolean.getBoolean(REACTING)) {
                        throw new SecurityException(PROCESS_ENDED);
                    }
                }
            });
        }
    }

    /** One activity on the stack. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Entry caller;
        final Intent request;
        final int requestCode;
        boolean resumed;
        boolean stopped;
        /** The permission dialog this activity opened and the user has not answered yet. */
        Intent permissionRequest;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent request, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private int toastsShown;
    private int pictures;
    private int broadcastsSeen;

    public AppHost(PrintStream out) {
        this.out = out;
        // Robolectric starts each test's clock afresh, while the app's static fields (OnClickUtils'
        // last tap time) outlive the test: the clock goes on from where the last host left it, as a
        // device's would.
        long behind = Long.getLong(CLOCK, 0) + 1000 - SystemClock.uptimeMillis();
        if (behind > 0) {
            shadowOf(getMainLooper()).idleFor(behind, TimeUnit.MILLISECONDS);
        }
        // FileProvider keeps each authority's roots in a static cache too, which would still name
        // the data directory of the test before.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A phone's BitmapFactory decodes pictures only: other data (a voice note) decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::play);
        // Android grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        startProviders();
        installGooglePlayServices();
    }

    /**
     * Android creates the manifest's content providers as the app's process starts (FirebaseInitProvider
     * sets up FirebaseApp); Robolectric creates one only when it is first used.
     */
    private void startProviders() {
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's media player: a voice note (AMR-NB, 32 bytes a 20 ms frame) plays for as long
     * as its frames last; data that is no AMR fails to play.
     */
    private static MediaInfo play(DataSource source) {
        byte[] data;
        try {
            Field uri = DataSource.class.getDeclaredField("dataSource");
            uri.setAccessible(true);
            try (InputStream in = new URL((String) uri.get(source)).openStream()) {
                data = in.readAllBytes();
            }
        } catch (ReflectiveOperationException | IOException e) {
            data = new byte[0];
        }
        boolean amr = new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n");
        MediaInfo info = new MediaInfo(amr ? (data.length - 6) / 32 * 20 : 1000, 0);
        if (!amr) {
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        }
        return info;
    }

    /** The device's Google Play services, which hand out Firebase's tokens (answerTokenRequests). */
    private void installGooglePlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    // ---- the app's life ------------------------------------------------------------------

    /**
     * Opens the app from the launcher: the activity of the manifest's MAIN/LAUNCHER filter, started
     * with the launcher's intent. Screens still open are closed first, as when the app is opened
     * afresh. Returns the activity in front once the app has settled.
     */
    public Activity launch() {
        closeAll();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        open(intent, null, -1);
        settle();
        return current();
    }

    /**
     * Runs the app until nothing new happens for a moment: main-thread tasks, delayed ones due
     * soon, the app's background work (HTTP calls to the local servers), activity starts and
     * finishes. An exception thrown on the main thread is printed and kept (errors()).
     */
    public void settle() {
        ShadowLooper main = shadowOf(getMainLooper());
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        long horizon = SystemClock.uptimeMillis() + HORIZON_MS;
        while (true) {
            boolean moved = false;
            try {
                if (!main.isIdle()) {
                    main.idle();
                    moved = true;
                }
                if (followStarts() | followFinishes() | answerTokenRequests()) {
                    moved = true;
                    horizon = SystemClock.uptimeMillis() + HORIZON_MS;
                }
                if (networkBusy()) {
                    moved = true;
                    horizon = SystemClock.uptimeMillis() + HORIZON_MS;
                } else if (!moved) {
                    long next = main.getNextScheduledTaskTime().toMillis();
                    if (next > 0 && next <= horizon) {
                        main.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                        moved = true;
                    }
                }
            } catch (RuntimeException | Error e) {
                report(e);
                moved = true;
            }
            long now = System.currentTimeMillis();
            System.setProperty(CLOCK, String.valueOf(SystemClock.uptimeMillis()));
            if (moved) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                return;
            }
            if (now > deadline) {
                out.println("host: the app was still busy after " + TIMEOUT_MS / 1000 + " s");
                return;
            }
            if (!moved) {
                sleep(10);
            }
        }
    }

    /** Lets ms pass, in app time and in real time together, then settles. */
    public void waitFor(long ms) {
        ShadowLooper main = shadowOf(getMainLooper());
        long start = System.currentTimeMillis();
        for (long passed = 0; passed < ms; passed += 50) {
            try {
                main.idleFor(Math.min(50, ms - passed), TimeUnit.MILLISECONDS);
                followStarts();
                followFinishes();
            } catch (RuntimeException | Error e) {
                report(e);
            }
            sleep(start + passed + 50 - System.currentTimeMillis());
        }
        settle();
    }

    /** The activity in front, or null when no screen is open. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The dialog showing over the activity in front, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Activity owner = activityOf(d.getContext());
            if (d.isShowing() && (owner == null || owner == current())) {
                return d;
            }
        }
        return null;
    }

    /** Intents for the device's other apps (camera, gallery, settings, browser, store), in order. */
    public List<Intent> externalIntents() {
        return external;
    }

    /** Exceptions thrown on the main thread while the host ran the app. */
    public List<Throwable> errors() {
        return errors;
    }

    // ---- input ---------------------------------------------------------------------------

    /**
     * Runs one user command and settles: tap ID|TEXT[#N], type ID TEXT, back, swipe ID|TEXT left|right|up|down,
     * wait [MS], grant PERMISSION..., scroll ID (a list to its end), hold ID MS (press, speak, let go), open ACTIVITY, admin WHAT KEY=VALUE...,
     * push ALERT-JSON (a push message arrives), notification (taps the latest one),
     * locate LAT LON (the device's position fix), network on|off (the default network comes or goes),
     * screen (nothing to do).
     */
    public void command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "tap":
                tap(rest);
                break;
            case "type": {
                String[] field = rest.split("\\s+", 2);
                type(field[0], field.length > 1 ? field[1] : "");
                break;
            }
            case "back":
                back();
                break;
            case "swipe": {
                int space = rest.lastIndexOf(' ');
                if (space < 0) {
                    throw new IllegalArgumentException("swipe ID|TEXT left|right|up|down");
                }
                String way = rest.substring(space + 1);
                if (way.equals("up") || way.equals("down")) {
                    swipeVertically(rest.substring(0, space).trim(), way.equals("down"));
                } else {
                    swipe(rest.substring(0, space).trim(), way.equals("right"));
                }
                break;
            }
            case "wait":
                waitFor(rest.isEmpty() ? 1000 : Long.parseLong(rest));
                return;
            case "grant":
                for (String permission : rest.split("\\s+")) {
                    grant(permission);
                }
                break;
            case "scroll":
                scrollToEnd(rest);
                break;
            case "hold": {
                int space = rest.lastIndexOf(' ');
                hold(rest.substring(0, space).trim(), Long.parseLong(rest.substring(space + 1)));
                break;
            }
            case "open":
                open(rest);
                break;
            case "admin": {
                String[] args = rest.split("\\s+");
                Map<String, String> params = new LinkedHashMap<>();
                String key = null;
                for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
                    if (arg.contains("=")) {
                        key = arg.substring(0, arg.indexOf('='));
                        params.put(key, arg.substring(arg.indexOf('=') + 1));
                    } else if (key != null) {
                        params.put(key, params.get(key) + " " + arg); // a value with spaces
                    }
                }
                out.println("host: the server answers " + Users.admin(args[0], params));
                return;
            }
            case "push":
                push(rest);
                break;
            case "notification":
                tapNotification();
                break;
            case "network":
                network(rest.equals("on"));
                break;
            case "locate": {
                String[] at = rest.split("\\s+");
                locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                break;
            }
            case "rotate":
                rotate();
                break;
            case "screen":
                return;
            default:
                throw new IllegalArgumentException("unknown command '" + words[0]
                        + "' (tap, type, back, swipe, scroll, hold, wait, grant, open, admin, push, notification, locate, network, rotate, screen, quit)");
        }
        settle();
    }

    /** Runs the commands in turn; one that fails is named with the screen it met. */
    public void run(String... commands) {
        for (String command : commands) {
            try {
                command(command);
            } catch (RuntimeException e) {
                throw new AssertionError(command + ": " + e.getMessage() + "\n" + screen(), e);
            }
        }
    }

    /** The text of the TextView target (R.id name or text) in front. */
    public String text(String target) {
        View v = find(target);
        if (v == null) {
            throw new AssertionError(target + " is not shown\n" + screen());
        }
        return ((TextView) v).getText().toString();
    }

    /**
     * Taps target as a finger would: an R.id name, else a text shown (whole, then part; case is
     * ignored), NAME#N the n-th view that matches; in the dialog in front if one shows, else in the
     * activity. The touch goes to what takes it there: inside a view that takes no taps itself, the
     * shown tappable view under its centre (a pager's page, a row's picture), else the first
     * tappable view from there up: a list row (performItemClick), a tab, a button, a clickable link
     * in a text. A disabled control takes the touch and does nothing.
     */
    public void tap(String target) {
        refuseUnderPermissionDialog();
        View v = need(target);
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            ClickableSpan link = link((Spanned) ((TextView) v).getText(), target);
            if (link != null) {
                app(() -> link.onClick(v));
                return;
            }
        }
        View under = !v.isClickable() && v instanceof ViewGroup
                ? under((ViewGroup) v, v.getWidth() / 2f, v.getHeight() / 2f) : null;
        for (View x = under != null ? under : v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView && !x.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                View row = x;
                app(() -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
                return;
            }
            if (x.isClickable()) {
                if (x.isEnabled()) {
                    app(x::performClick);
                } else {
                    out.println("host: '" + target + "' is disabled: the tap does nothing");
                }
                return;
            }
        }
        out.println("host: '" + target + "' takes no taps");
    }

    /** The shown tappable view at (x, y) of g, as a touch there would reach it (front and deepest first), or null. */
    private static View under(ViewGroup g, float x, float y) {
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            View c = g.getChildAt(i);
            float cx = x + g.getScrollX() - c.getLeft();
            float cy = y + g.getScrollY() - c.getTop();
            if (!shown(c) || cx < 0 || cy < 0 || cx >= c.getWidth() || cy >= c.getHeight()) {
                continue;
            }
            View hit = c instanceof ViewGroup ? under((ViewGroup) c, cx, cy) : null;
            if (hit != null || c.isClickable()) {
                return hit != null ? hit : c;
            }
        }
        return null;
    }

    /** Types text into the edit field with R.id name idName, replacing what it held. */
    public void type(String idName, String text) {
        refuseUnderPermissionDialog();
        View v = need(idName);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("'" + idName + "' is no edit field");
        }
        EditText field = (EditText) v;
        app(() -> {
            field.requestFocus();
            field.setText(text);
            field.setSelection(field.length());
        });
    }

    /**
     * The back key: it answers the permission dialog if one shows (what is not granted is denied),
     * else goes to the dialog or popup in front, else to the activity (onBackPressed).
     */
    public void back() {
        Entry asking = pendingPermission();
        if (asking != null) {
            answer(asking);
            return;
        }
        Dialog d = dialog();
        PopupWindow popup = popup();
        Activity activity = current();
        if (d != null) {
            app(() -> {
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            });
        } else if (popup != null) {
            app(popup::dismiss);
        } else if (activity != null) {
            app(activity::onBackPressed);
        }
    }

    /** Drags the view target (R.id name or text) from its centre one width to the right or left. */
    public void swipe(String target, boolean toRight) {
        refuseUnderPermissionDialog();
        View v = need(target);
        drag(v, toRight ? v.getWidth() : -v.getWidth(), 0);
    }

    /** Drags the view target from its centre one height down or up: a picker to earlier or later items. */
    public void swipeVertically(String target, boolean down) {
        refuseUnderPermissionDialog();
        View v = need(target);
        drag(v, 0, down ? v.getHeight() : -v.getHeight());
    }

    /**
     * Presses the view target for ms and lets go; meanwhile the device's microphone records into
     * the chat's recorder file (an AMR-NB header and silent frames).
     */
    public void hold(String target, long ms) {
        refuseUnderPermissionDialog();
        View v = need(target);
        long down = SystemClock.uptimeMillis();
        app(() -> touch(v, down, MotionEvent.ACTION_DOWN, 1, v.getHeight() / 2f));
        settle();
        try (OutputStream o = new FileOutputStream(new File(app.getCacheDir(), AudioHelper.AUDIO_FILE_NAME))) {
            o.write("#!AMR\n".getBytes());
            o.write(new byte[32 * (int) (ms / 20)]); // a silent frame for each 20 ms held
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        waitFor(ms);
        app(() -> touch(v, down, MotionEvent.ACTION_UP, 1, v.getHeight() / 2f));
    }

    private void drag(View v, float dx, float dy) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        app(() -> {
            touch(v, down, MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i <= 5; i++) {
                touch(v, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
            }
            touch(v, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        });
    }

    /** Scrolls the list target (R.id name) to its last row, as a fling to the end would. */
    public void scrollToEnd(String target) {
        refuseUnderPermissionDialog();
        View v = need(target);
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            app(() -> list.smoothScrollToPosition(Math.max(0, list.getAdapter().getItemCount() - 1)));
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            app(() -> list.setSelection(Math.max(0, list.getCount() - 1)));
        } else {
            throw new IllegalArgumentException("'" + target + "' is no list");
        }
    }

    /**
     * A push message as the device hands it to the app: a data message whose field "alert" holds
     * alertJson, delivered to the app's MESSAGING_EVENT service (onMessageReceived).
     */
    public void push(String alertJson) {
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (info == null) {
            throw new IllegalStateException("the manifest names no MESSAGING_EVENT service");
        }
        FirebaseMessagingService service;
        try {
            service = Robolectric.buildService(Class.forName(info.serviceInfo.name, true, AppHost.class.getClassLoader())
                    .asSubclass(FirebaseMessagingService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service class " + info.serviceInfo.name, e);
        }
        RemoteMessage message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com")
                .addData("alert", alertJson).build();
        app(() -> service.onMessageReceived(message));
    }

    /** The device turns: as on any configuration change, the activity in front is created again from its saved state. */
    public void rotate() {
        Entry top = stack.get(stack.size() - 1);
        app(top.controller::recreate);
        Entry again = new Entry(top.controller, top.caller, top.request, top.requestCode);
        again.resumed = top.resumed;
        again.stopped = top.stopped;
        stack.set(stack.size() - 1, again);
    }

    /** The device's default network comes (up) or goes, as ConnectivityManager tells the app's callbacks. */
    public void network(boolean up) {
        app(() -> shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(up));
    }

    /** The device gets a position fix (GPS), as its location service would hand it to the app's listeners. */
    public void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        app(() -> shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix));
    }

    /**
     * Taps the app's latest notification in the shade: its content intent, else the tappable view
     * of its own layout (RemoteViews), as the system's shade would.
     */
    public void tapNotification() {
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        if (shown.isEmpty()) {
            throw new IllegalStateException("no notification is shown");
        }
        Notification n = shown.get(shown.size() - 1);
        app(() -> {
            if (n.contentIntent != null) {
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            List<View> views = new ArrayList<>();
            collect(n.contentView.apply(app, new FrameLayout(app)), views);
            for (View v : views) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        });
    }

    /**
     * Opens an activity of the app (class name, or its simple name) on top of the screen in front,
     * as a link or `adb shell am start` would.
     */
    public void open(String activity) {
        String name = activity;
        try {
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(activity) || info.name.endsWith("." + activity)) {
                    name = info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        open(new Intent().setClassName(app, name), null, -1);
    }

    /**
     * Allows a permission as the user would (name as in the manifest, "android.permission." may be
     * left out). A permission dialog showing is answered once all it asks for is allowed.
     */
    public void grant(String permission) {
        String name = permission.contains(".") ? permission : "android.permission." + permission;
        shadowOf(app).grantPermissions(name);
        Entry asking = pendingPermission();
        if (asking == null) {
            return;
        }
        for (String asked : asking.permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
            if (app.checkSelfPermission(asked) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        answer(asking);
    }

    /** The visible view for target (R.id name, else text; NAME#N the n-th match) in the screen in front, or null. */
    public View find(String target) {
        View root = foregroundRoot();
        if (root == null) {
            return null;
        }
        List<View> views = new ArrayList<>();
        collect(root, views);
        int nth = 0;
        if (target.matches(".+#\\d+")) {
            nth = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1)) - 1;
            target = target.substring(0, target.lastIndexOf('#'));
        }
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> byId = new ArrayList<>();
        List<View> whole = new ArrayList<>();
        List<View> part = new ArrayList<>();
        for (View v : views) {
            String text = v instanceof TextView ? oneLine(((TextView) v).getText()) : null;
            if (id != 0 && v.getId() == id) {
                byId.add(v);
            } else if (text != null && text.equalsIgnoreCase(target)) {
                whole.add(v);
            } else if (text != null && text.toLowerCase().contains(target.toLowerCase())) {
                part.add(v);
            }
        }
        List<View> matches = !byId.isEmpty() ? byId : !whole.isEmpty() ? whole : part;
        return nth < matches.size() ? matches.get(nth) : null;
    }

    // ---- output --------------------------------------------------------------------------

    /**
     * What the screen in front shows, as text: the activity's class, its visible texts, fields,
     * check boxes, images with an id, lists with their rows, tabs; then the dialog or popup over
     * it, the permission dialog, and a toast shown since the last call.
     */
    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            s.append("== no screen open ==\n");
        } else {
            s.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
            describe(activity.getWindow().getDecorView(), s, "  ");
        }
        Dialog d = dialog();
        if (d != null) {
            s.append("-- dialog ").append(d.getClass().getSimpleName()).append(" --\n");
            describe(d.getWindow().getDecorView(), s, "  ");
        }
        PopupWindow popup = popup();
        if (popup != null) {
            s.append("-- popup --\n");
            describe(popup.getContentView(), s, "  ");
        }
        Entry asking = pendingPermission();
        if (asking != null) {
            s.append("-- permission dialog:");
            for (String p : asking.permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                s.append(' ').append(p.replace("android.permission.", ""));
            }
            s.append(" (grant <name>, or back to deny) --\n");
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            s.append("-- toast: \"").append(oneLine(ShadowToast.getTextOfLatestToast())).append("\" --\n");
        }
        return s.toString();
    }

    // ---- the activity stack --------------------------------------------------------------

    private boolean followStarts() {
        boolean any = false;
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity(); // the same start, in Robolectric's other list
            any = true;
            started(next.intent, next.requestCode);
        }
        return any;
    }

    /** An activity in front started intent; as Android, answer it with the right activity. */
    private void started(Intent intent, int requestCode) {
        Entry from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                component = new ComponentName(app, resolved.activityInfo.name);
                intent.setComponent(component);
            }
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && from != null) {
            from.permissionRequest = intent; // the permission dialog shows until the user answers
            return;
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            answerExternal(intent, from, requestCode);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
            open(intent, null, -1);
            return;
        }
        Entry existing = null;
        for (Entry e : stack) {
            if (e.activity.getClass().getName().equals(component.getClassName()) && !e.activity.isFinishing()) {
                existing = e;
            }
        }
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.get(stack.size() - 1) != existing) {
                destroy(stack.get(stack.size() - 1));
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                existing.controller.newIntent(intent);
                resume(existing);
                return;
            }
            destroy(existing);
            from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (existing != from) {
                pause(from);
                stack.remove(existing);
                stack.add(existing);
                if (existing.stopped) {
                    existing.controller.restart();
                    existing.stopped = false;
                }
                existing.controller.newIntent(intent);
                resume(existing);
                stop(from);
            } else {
                existing.controller.newIntent(intent);
            }
            return;
        } else if (existing != null && existing == from && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            existing.controller.newIntent(intent);
            return;
        }
        open(intent, requestCode >= 0 ? from : null, requestCode);
    }

    /** Creates the activity for intent on top of the stack; the one below is paused, then stopped. */
    private void open(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName(), true, AppHost.class.getClassLoader())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + intent.getComponent().getClassName(), e);
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        pause(below);
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), caller, intent, requestCode);
        stack.add(entry);
        try {
            entry.controller.setup();
            entry.resumed = true;
        } catch (RuntimeException | Error e) {
            report(e);
            entry.activity.finish();
        }
        stop(below);
    }

    /** Removes finished activities: the result goes to the caller, the activity below resumes. */
    private boolean followFinishes() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i >= stack.size()) {
                continue;
            }
            Entry e = stack.get(i);
            if (!e.activity.isFinishing() && !e.activity.isDestroyed()) {
                continue;
            }
            any = true;
            boolean wasTop = i == stack.size() - 1;
            pause(e);
            stack.remove(e);
            if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
                deliver(e.caller, e.request, shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                resume(stack.get(stack.size() - 1));
            }
            destroy(e);
        }
        return any;
    }

    private void pause(Entry e) {
        if (e == null || !e.resumed) {
            return;
        }
        e.resumed = false;
        try {
            e.controller.pause();
        } catch (RuntimeException | Error ex) {
            report(ex);
        }
    }

    private void stop(Entry e) {
        if (e == null || e.stopped || e.activity.isDestroyed()) {
            return;
        }
        pause(e);
        e.stopped = true;
        try {
            e.controller.stop();
        } catch (RuntimeException | Error ex) {
            report(ex);
        }
    }

    private void resume(Entry e) {
        try {
            if (e.stopped) {
                e.stopped = false;
                e.controller.restart();
            }
            if (!e.resumed) {
                e.resumed = true;
                e.controller.resume();
            }
        } catch (RuntimeException | Error ex) {
            report(ex);
        }
    }

    /** Takes e off the stack and ends it: paused, stopped, destroyed. */
    private void destroy(Entry e) {
        stack.remove(e);
        if (e.activity.isDestroyed()) {
            return;
        }
        stop(e);
        try {
            e.controller.destroy();
        } catch (RuntimeException | Error ex) {
            report(ex);
        }
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            destroy(stack.get(stack.size() - 1));
        }
    }

    private void deliver(Entry caller, Intent request, int resultCode, Intent data) {
        try {
            shadowOf(caller.activity).receiveResult(request, resultCode, data);
        } catch (RuntimeException | Error e) {
            report(e);
        }
    }

    // ---- the device's own apps and dialogs -----------------------------------------------

    /**
     * An intent for another app. The camera and the gallery answer with a picture; others
     * (settings, browser, store) are only recorded and printed.
     */
    private void answerExternal(Intent intent, Entry from, int requestCode) {
        external.add(intent);
        out.println("host: intent for another app: " + intent);
        if (from == null || requestCode < 0) {
            return;
        }
        String action = String.valueOf(intent.getAction());
        Intent result;
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                return;
            }
            try (OutputStream o = app.getContentResolver().openOutputStream(output)) {
                writePicture(o);
            } catch (IOException e) {
                throw new IllegalStateException("the camera could not write " + output, e);
            }
            result = new Intent();
        } else if ((action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))
                && (String.valueOf(intent.getType()).startsWith("image/")
                || String.valueOf(intent.getData()).contains("images"))) {
            result = new Intent().setData(galleryPicture());
        } else {
            return;
        }
        // The other app comes to the front, and goes again with its answer.
        stop(from);
        deliver(from, intent, Activity.RESULT_OK, result);
        resume(from);
    }

    /** A picture in the device's gallery folder, new each time. */
    private Uri galleryPicture() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "picture_" + (++pictures) + ".jpg");
        try (OutputStream o = new FileOutputStream(file)) {
            writePicture(o);
        } catch (IOException e) {
            throw new IllegalStateException("the gallery could not write " + file, e);
        }
        return Uri.fromFile(file);
    }

    /** The picture the camera and the gallery hand over, as bytes. */
    public static byte[] jpeg() {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        writePicture(o);
        return o.toByteArray();
    }

    /** A small JPEG: a solid colour, 480 x 640. */
    private static void writePicture(OutputStream o) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        bitmap.recycle();
    }

    /**
     * Google Play services' part in Firebase's token requests, which the app sends it as broadcasts:
     * each is answered with a new token, through the Messenger the request carries.
     */
    private boolean answerTokenRequests() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        boolean any = false;
        for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
            Intent request = sent.get(broadcastsSeen);
            if ("com.google.iid.TOKEN_REQUEST".equals(request.getAction())) {
                Message reply = Message.obtain();
                reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id",
                        request.getStringExtra("kid") + "token-" + UUID.randomUUID());
                try {
                    ((Messenger) request.getParcelableExtra("google.messenger")).send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                any = true;
            }
        }
        return any;
    }

    /** The activity in front if its permission dialog shows, else null. */
    private Entry pendingPermission() {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        return top == null || top.permissionRequest == null ? null : top;
    }

    /** Closes the permission dialog: its answer (granted or denied, each) goes back as Android's. */
    private void answer(Entry asking) {
        Intent request = asking.permissionRequest;
        asking.permissionRequest = null;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
        }
        deliver(asking, request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void refuseUnderPermissionDialog() {
        if (pendingPermission() != null) {
            throw new IllegalStateException("the permission dialog is in front: grant, or back to deny");
        }
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || popup.getContentView() == null) {
            return null;
        }
        Activity owner = activityOf(popup.getContentView().getContext());
        return owner == null || owner == current() ? popup : null;
    }

    // ---- views ---------------------------------------------------------------------------

    private View foregroundRoot() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        PopupWindow popup = popup();
        if (popup != null) {
            return popup.getContentView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    private View need(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing on the screen matches '" + target + "'");
        }
        return v;
    }

    /** Shown: visible, not transparent, and not scrolled out sideways (ViewPager pages). */
    private static boolean shown(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup && ((ViewGroup) parent).getWidth() > 0) {
            ViewGroup g = (ViewGroup) parent;
            return v.getRight() - g.getScrollX() > 0 && v.getLeft() - g.getScrollX() < g.getWidth();
        }
        return true;
    }

    private static void collect(View v, List<View> into) {
        if (!shown(v)) {
            return;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), into);
            }
        }
    }

    private void describe(View v, StringBuilder s, String indent) {
        if (!shown(v)) {
            return;
        }
        String id = idName(v);
        String tag = id == null ? "" : " [" + id + "]";
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                String name = tab.getText() != null ? oneLine(tab.getText()) : "";
                if (name.isEmpty() && tab.getCustomView() != null) {
                    name = String.join(" ", texts(tab.getCustomView())).replace("\"", "");
                }
                if (name.isEmpty()) {
                    name = "tab " + (i + 1);
                }
                names.add(i == tabs.getSelectedTabPosition() ? "*" + name + "*" : name);
            }
            s.append(indent).append("tabs").append(tag).append(": ").append(String.join(" | ", names)).append('\n');
        } else if (v instanceof RecyclerView || v instanceof AdapterView) {
            int count = v instanceof RecyclerView
                    ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AdapterView<?>) v).getCount();
            s.append(indent).append("list").append(tag).append(" (").append(count)
                    .append(count == 1 ? " item)\n" : " items)\n");
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = texts(list.getChildAt(i));
                if (!row.isEmpty()) {
                    s.append(indent).append("  - ").append(String.join(" | ", row)).append('\n');
                }
            }
        } else if (v instanceof WebView) {
            s.append(indent).append("web page").append(tag).append(": ").append(((WebView) v).getUrl()).append('\n');
        } else if (v instanceof TextView) {
            String item = item((TextView) v, tag);
            if (item != null) {
                s.append(indent).append(item).append('\n');
            }
        } else if (v instanceof ImageView) {
            if (id != null) {
                s.append(indent).append("[image ").append(id).append("]\n");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (id != null && v.hasOnClickListeners() && !hasControls(g)) {
                List<String> inside = texts(g);
                s.append(indent).append("button").append(tag)
                        .append(inside.isEmpty() ? "" : ": " + String.join(" | ", inside)).append('\n');
                return;
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), s, indent);
            }
        }
    }

    /** One text, field or check box as a line; null for an empty plain text. */
    private String item(TextView v, String tag) {
        String text = oneLine(v.getText());
        if (v instanceof EditText) {
            if (text.isEmpty()) {
                return "edit" + tag + ": (" + oneLine(v.getHint()) + ")";
            }
            boolean password = v.getTransformationMethod() instanceof PasswordTransformationMethod;
            return "edit" + tag + ": \"" + (password ? text.replaceAll(".", "*") : text) + "\"";
        }
        if (v instanceof CompoundButton) {
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + (text.isEmpty() ? "" : "\"" + text + "\"") + tag;
        }
        if (text.isEmpty()) {
            return !tag.isEmpty() && v.hasOnClickListeners() ? "button" + tag : null;
        }
        return "\"" + text + "\"" + tag;
    }

    /** The texts shown inside v, for a list row or a tappable group. */
    private List<String> texts(View v) {
        List<View> views = new ArrayList<>();
        collect(v, views);
        List<String> texts = new ArrayList<>();
        for (View x : views) {
            if (x instanceof TextView) {
                String item = item((TextView) x, "");
                if (item != null) {
                    texts.add(item);
                }
            }
        }
        return texts;
    }

    /** Whether a group holds fields, check boxes, lists or buttons of its own. */
    private boolean hasControls(ViewGroup g) {
        List<View> views = new ArrayList<>();
        collect(g, views);
        for (View x : views.subList(1, views.size())) {
            if (x instanceof EditText || x instanceof CompoundButton || x instanceof RecyclerView
                    || x instanceof AdapterView || (x.hasOnClickListeners() && idName(x) != null)) {
                return true;
            }
        }
        return false;
    }

    /** The R.id name of an id from the app's resources; null for none or a generated one. */
    private static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) != 0x7f) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static ClickableSpan link(Spanned text, String target) {
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
            if (!linked.isEmpty() && (linked.equalsIgnoreCase(target)
                    || linked.toLowerCase().contains(target.toLowerCase()))) {
                return span;
            }
        }
        return null;
    }

    private static void touch(View v, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String oneLine(CharSequence text) {
        if (text == null) {
            return "";
        }
        String s = text.toString().replaceAll("\\s*\n\\s*", " / ").trim();
        return s.length() > 120 ? s.substring(0, 117) + "..." : s;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Whether an HTTP call of the app is running (OkHttp names its thread after the call). */
    private static boolean networkBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the app's reaction to an input; an exception it throws is printed and kept. */
    private void app(Runnable reaction) {
        System.setProperty(REACTING, "true");
        try {
            reaction.run();
        } catch (SecurityException e) {
            if (!PROCESS_ENDED.equals(e.getMessage())) {
                report(e);
            } else {
                out.println(PROCESS_ENDED);
            }
        } catch (RuntimeException | Error e) {
            report(e);
        } finally {
            System.clearProperty(REACTING);
        }
    }

    private void report(Throwable e) {
        errors.add(e);
        out.println("host: the app threw on the main thread:");
        e.printStackTrace(out);
    }

    private static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
