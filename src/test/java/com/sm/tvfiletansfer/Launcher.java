/*
 * Drives the app under Robolectric as a device and launcher would, polling every 50 ms for what
 * the app asked of the system. run() seeds the data folder and sends the launch intent. On each
 * tick it advances the main looper, lets startServices, startActivities and finishActivities turn
 * the recorded intents into controllers, and draws the top activity. The stack deque and the
 * services map are the state those methods keep in step: the head of stack is the resumed screen,
 * and every entry below it is stopped. At the end the back key, the service teardown and the copy
 * back to the saved folder run in that order.
 */
package com.sm.tvfiletansfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app in its host as a launcher would and lets it run: BaseApplication, then SplashActivity from its
 * MAIN/LAUNCHER intent. It does the host's part only: creates each activity and service the app starts, moves the one
 * below through its lifecycle, honours finish(), runs the main looper in real time, and saves a PNG of each screen
 * that comes to the front in target/screens/; the app's data folder is kept in target/device-data/ for the next run. Run: mvn test -Dtest='Launcher#tv' (or '#phone') -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Controllers with the front activity at the head (push and peek). Every other entry has
     * already been paused and stopped, which finishActivities relies on when it tears entries
     * down.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * One controller per service class name, so a second start of the same class reuses the live
     * instance and only delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The list handed to the ActivityManager shadow, so the app's query for running services sees
     * what this class started.
     */
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    /**
     * Counts the screens saved so far. It numbers the PNG names from 01, and once it is above zero
     * the loop may end early.
     */
    private int shots;

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The qualifier only picks the television resources; the mode the UiModeManager reports to
        // the app is set here separately.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        run("tv");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phone() throws Exception {
        run("phone");
    }

    private void run(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: shared storage, and the network state the system announces
        ShadowEnvironment.addExternalDir("sdcard");
        // Each form has its own folder, so tv and phone runs keep separate settings. On the first
        // run it does not exist, and copy leaves the data dir as it is.
        File saved = new File("target/device-data/" + name);
        copy(saved, app.getDataDir());
        // Sticky, so a connectivity receiver the app registers later still gets this intent at
        // once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A start from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK. The intent is only recorded here; startActivities turns it into
        // SplashActivity on the first tick.
        app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The seconds system property is read in seconds: -Dseconds=60 puts the end 60000 ms
        // ahead, and without it the run lasts 30 s.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 30);
        Activity shown = null;
        long shownAt = 0;
        while (System.currentTimeMillis() < end) {
            // Each tick moves the looper clock on 50 ms and then sleeps 50 ms of real time, so
            // posted callbacks and background threads keep roughly the same pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Services, then starts, then finishes. An activity started and a finish() called in
            // the same tick are both settled before the top is read.
            startServices(app);
            startActivities(app);
            finishActivities();
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            // Drawn every tick and the bitmap discarded, so animations that advance on draw keep
            // moving between screenshots.
            if (top != null) draw(top);
            if (top != shown) {
                shown = top;
                shownAt = System.currentTimeMillis();
            } else if (top != null && shownAt > 0 && System.currentTimeMillis() - shownAt > 1500) {
                shownAt = 0;
                save(top, name);
            }
            // Ends early only when the app has closed its last screen after at least one
            // screenshot. An empty stack before any shot keeps waiting until time runs out.
            if (stack.isEmpty() && shown == null && shots > 0) break;
        }
        if (!stack.isEmpty()) { // the user leaves with the back key
            stack.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            stack.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // One second of looper time lets the app act on the key before its data is copied
            // back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Services are destroyed before the copy, so whatever they write while stopping is kept
        // for the next run.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        copy(app.getDataDir(), saved);
    }

    /** The app's private files outlive a run, as on a device: the next run finds its settings and history. */
    private static void copy(File from, File to) throws Exception {
        // listFiles gives null for a missing folder, so a missing source copies nothing and
        // creates no target.
        File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        // Recurses into subfolders. Existing target files are overwritten, but target files absent
        // from the source stay.
        for (File file : files) {
            if (file.isDirectory()) copy(file, new File(to, file.getName()));
            else java.nio.file.Files.copy(file.toPath(), new File(to, file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void startActivities(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents and intents for other packages have no activity here, so they are
            // logged and skipped rather than failing the run.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("launcher: no app here for " + intent);
                continue;
            }
            // With CLEAR_TASK every activity is finished and removed first, so the new one starts
            // on an empty stack with nothing to pause.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> below : stack) below.get().finish();
                finishActivities();
            }
            // The old top is paused and stopped before setup() takes the new one through create,
            // start and resume.
            if (!stack.isEmpty()) stack.peek().pause().stop();
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("launcher: start " + cls.getSimpleName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        }
    }

    private void finishActivities() {
        boolean topGone = false;
        // Iterates over a copy because matching entries are removed from stack inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                // Only the front activity is resumed, so only it needs pause() before stop().
                if (controller == stack.peek()) {
                    controller.pause();
                    topGone = true;
                }
                controller.stop().destroy();
                stack.remove(controller);
                System.out.println("launcher: finished " + controller.get().getClass().getSimpleName());
            }
        }
        // When the front one went away, the new head returns through onRestart and onResume.
        if (topGone && !stack.isEmpty()) stack.peek().restart().resume();
    }

    private void startServices(Application app) throws Exception {
        Intent intent;
        // Stops are drained before starts. A stop followed by a start in one tick, as a restart
        // sends, destroys the old instance and creates a fresh one.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
            String name = intent.getComponent().getClassName();
            running.removeIf(info -> info.service.getClassName().equals(name));
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("launcher: start service " + name);
                // create() runs onCreate once per class; later start intents for that class reach
                // only onStartCommand.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            }
            // The start id is the count of live services, for example 2 once two different service
            // classes run.
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** A frame of the screen, as the display would draw it (animations such as MotionLayout's go on as they are drawn). */
    private Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before the first layout the decor view has no size, and a zero-sized bitmap cannot be
        // created, so callers get null.
        if (root.getWidth() == 0 || root.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void save(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity);
        if (bitmap == null) return;
        File dir = new File("target/screens");
        dir.mkdirs();
        // shots is incremented before formatting, so if SplashActivity is the first screen saved
        // on a tv run, its file is tv-01-SplashActivity.png.
        File file = new File(dir, String.format("%s-%02d-%s.png", name, ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launcher: saved " + file);
    }
}
