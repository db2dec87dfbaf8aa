/*
 * Runs an Android app under Robolectric from script lines. launch starts the stub server, sets up
 * the ringtone and wifi, and opens the launcher activity. step parses one command, acts on it,
 * then pumps for 300 ms and reports the top screen. shutdown tears down activities, the server,
 * CallManager's timers and state, and services. pump alternates looper idling, deliver and report
 * every 10 ms; the activities list acts as the back stack, and the seen counters make report print
 * only what is new since the last round.
 */
package com.aldaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldaza.MainActivity;
import com.aldaza.MainApplication;
import com.aldaza.R;
import com.aldaza.intercom.IntercomListener;
import com.tutk.IOTC.AVAPIs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.intercom.call.CallManager;
import server.IntercomServerStub;

/**
 * Plays the host's part around the app under Robolectric: it delivers the services and activities
 * the app starts, keeps the main looper and its clock running with real time, and takes the steps
 * of the start (the JavaScript bundle, the user, the network and the server). Each result goes to
 * out as one line.
 */
public class Host {

    public final Application app;
    public final IntercomServerStub server = new IntercomServerStub();
    /**
     * Keyed by class name, so later starts of a service reach the same instance.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The last activity that is not finishing is the top screen.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Consumer<String> out;
    private int toastsSeen;
    private int dialogsSeen;
    private int serviceStarts;
    private final java.util.Set<String> filesSeen = new java.util.HashSet<>();
    /**
     * One count per server figure, in the order report builds its array.
     */
    private final int[] serverSeen = new int[5];
    private int logsSeen;

    public Host(Consumer<String> out) {
        this.out = out;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the server, then what Android does on a launch: the launcher activity. */
    public void launch() throws Exception {
        server.start();
        // A phone has a default ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Wifi is set without a broadcast before the first activity exists, so the app's first
        // query already sees it.
        network("wifi", false);
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        // With 0 ms the do-while still runs one round.
        pump(0);
    }

    public void shutdown() {
        for (ActivityController<? extends Activity> controller : activities) {
            controller.pause().stop().destroy();
        }
        activities.clear();
        server.stop();
        // The process ends here: what the app left in its singletons goes with it.
        CallManager manager = CallManager.getInstance();
        manager.listeners.clear();
        manager.stopTimerA();
        manager.stopTimerB();
        manager.stopTimerConnect();
        manager.stopHeartBeatTimer();
        manager.stopRateTimer();
        manager.forceReset();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Runs one step line and reports what it did. */
    public void step(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.accept("> " + line);
        // A limit of 2 splits off the command word and keeps any spaces inside the argument.
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "js": {
                String[] call = arg.split("\\s+", 2);
                // The argument's first word is passed as the call name, and the rest, or "[]" when
                // absent, as its arguments.
                JsCalls.call(((MainApplication) app).getReactNativeHost().getReactInstanceManager(), call[0], call.length > 1 ? call[1] : "[]", out);
                break;
            }
            case "tap":
                tap(arg);
                break;
            case "back":
                // Key down then key up, one full back press.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "grant":
                shadowOf(app).grantPermissions(arg);
                break;
            case "wait":
                pump(Long.parseLong(arg));
                break;
            case "network":
                network(arg, true);
                break;
            case "push":
                server.push(arg);
                break;
            case "logout":
                server.logout(Integer.parseInt(arg));
                break;
            case "station":
                // "busy" gives 273, "no" gives 274, any other word gives 272.
                AVAPIs.setAnswer(arg.equals("busy") ? 273 : arg.equals("no") ? 274 : 272);
                break;
            case "frames":
                AVAPIs.setFramesPerSecond(Integer.parseInt(arg));
                break;
            case "drop":
                server.dropLink();
                break;
            case "shot":
                shot(arg);
                break;
            default:
                out.accept("unknown step: " + words[0]);
                // An unknown step returns here, so it neither pumps nor reports the screen.
                return;
        }
        pump(300);
        out.accept("screen: " + (top() == null ? "none" : top().getClass().getSimpleName()));
    }

    public Activity top() {
        // Scanning from the end skips activities that are finishing but not yet removed by
        // deliver.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** A tap on a view of the current screen, by its id name; a disabled or hidden one takes none. */
    public void tap(String idName) {
        // getIdentifier returns 0 for an unknown name, which is reported as no view.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = top() == null || id == 0 ? null : top().getWindow().getDecorView().findViewById(id);
        if (view == null) {
            out.accept("no view " + idName);
        } else if (!view.isEnabled() || !view.isShown()) {
            // When a view is both disabled and hidden, it is reported as disabled.
            out.accept(idName + " is " + (view.isEnabled() ? "hidden" : "disabled"));
        } else {
            view.performClick();
        }
    }

    /** Sets the network Android reports; when sent, the connectivity broadcast follows. */
    public void network(String kind, boolean send) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        boolean wifi = kind.equals("wifi");
        boolean mobile = kind.equals("mobile");
        // Each NetworkInfo is available and connected only if it matches kind, with subtype 0.
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // Any kind other than wifi or mobile leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        if (send) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.accept("saved " + file);
    }

    /** Keeps the main looper running for ms of real time, delivering what the app starts. */
    public void pump(long ms) {
        // Wall-clock time bounds the loop, while each round advances the looper clock by 10 ms and
        // sleeps 10 ms, so app time roughly tracks real time.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            deliver();
            report();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the pump early without rethrowing.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private void deliver() {
        Intent intent;
        // The first start of a service builds and creates it with its intent; later starts swap in
        // the new intent, and start ids keep rising.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                } else {
                    controller.withIntent(intent);
                }
                controller.startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                out.accept("no service " + name);
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = intent.getComponent().getClassName();
            Activity top = top();
            try {
                // A SINGLE_TOP start of the class already on top gets newIntent instead of a new
                // activity.
                if (top != null && top.getClass().getName().equals(name)
                        && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    for (ActivityController<? extends Activity> c : activities) {
                        if (c.get() == top) {
                            c.newIntent(intent);
                        }
                    }
                } else {
                    activities.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
                    out.accept("screen opened: " + name.substring(name.lastIndexOf('.') + 1));
                }
            } catch (ClassNotFoundException e) {
                out.accept("no activity " + name);
            }
        }
        // Walking backwards lets remove(i) run without skipping the next entry.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                controller.pause().stop().destroy();
                out.accept("screen closed: " + controller.get().getClass().getSimpleName());
            }
        }
    }

    private void report() {
        // Only the latest toast text is reported, even if several were shown since the last round.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.accept("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // dialogsSeen indexes the shown-dialog list; a dialog without a dialogTips view reports an
        // empty message.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            TextView tips = dialogs.get(dialogsSeen).findViewById(R.id.dialogTips);
            out.accept("message: " + (tips == null ? "" : tips.getText()));
        }
        int[] server = {this.server.getConnections(), this.server.getLogons(), this.server.getRefusedLogons(),
                this.server.getHeartbeats(), this.server.getAcks().size()};
        String[] seen = {"server: app connected", "server: logon accepted", "server: logon refused",
                "server: heartbeat answered", "server: push acked"};
        // A counter that rose by n since the last round yields n lines.
        for (int i = 0; i < server.length; i++) {
            for (; serverSeen[i] < server[i]; serverSeen[i]++) {
                out.accept(seen[i]);
            }
        }
        // The app's IntercomListener reports what reaches it in its log.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(IntercomListener.class.getSimpleName());
        for (; logsSeen < logs.size(); logsSeen++) {
            out.accept("listener: " + logs.get(logsSeen).msg);
        }
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // listFiles returns null when the directory is missing; a file is reported once, and only
        // after it has content.
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.length() > 0 && filesSeen.add(file.getName())) {
                out.accept("file: " + file + " (" + file.length() + " bytes)");
            }
        }
    }
}
