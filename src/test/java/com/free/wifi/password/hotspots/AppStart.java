package com.free.wifi.password.hotspots;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.free.wifi.password.hotspots.stubs.ServerStandIn;
import com.free.wifi.password.hotspots.stubs.ServiceHost;
import com.free.wifi.password.hotspots.stubs.ShadowWifiDevice;
import com.free.wifi.password.hotspots.stubs.ShadowWifiDevice.Security;
import com.free.wifi.password.hotspots.worker.query.QueryWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the WifiMaster application and the launcher WifiMasterActivity in Robolectric, as a
 * phone would run them. Prints what the main screen shows and saves it as target/main-screen.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Android's part for the app's services, as the last launch set it up. */
    public static ServiceHost host;

    @Test
    public void start() throws Exception {
        WifiMasterActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
    }

    /**
     * Brings up the server and the Wi-Fi around the phone (an open network, one whose password is
     * saved on the phone, one whose password was shared on the server, one that nobody knows),
     * grants what the manifest asks for, as a user would at the prompt, and opens the launcher.
     */
    public static WifiMasterActivity launch() throws Exception {
        freshProcess();
        ServerStandIn server = ServerStandIn.start();
        server.reset();
        server.setLottery("1");
        server.addSharedPassword("Cafe", "00:11:22:33:44:03", "latte2024");
        ShadowWifiDevice.addAccessPoint("Library", "00:11:22:33:44:01", Security.OPEN, null, -55);
        ShadowWifiDevice.addAccessPoint("Home", "00:11:22:33:44:02", Security.WPA2, "homepass1", -45);
        ShadowWifiDevice.addAccessPoint("Cafe", "00:11:22:33:44:03", Security.WPA2, "latte2024", -60);
        ShadowWifiDevice.addAccessPoint("Office", "00:11:22:33:44:04", Security.WPA2, "secret99", -70);
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        saved.preSharedKey = "\"homepass1\"";
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(saved);
        host = new ServiceHost(WifiMasterConnectionService.class, WifiStateService.class);
        WifiMasterActivity activity = Robolectric.buildActivity(WifiMasterActivity.class).setup().get();
        host.idle();
        return activity;
    }

    /** Lets the app's threads, services and the main looper run until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            host.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Runs what reads wifi_states (a password query, the settings' current network) while
     * WifiStateService's thread is held: its rewrite of the table (delete, then inserts with yields)
     * would let the reader see it half written. Returns once the query thread is done.
     */
    public static void queryWhileStateHeld(Runnable trigger) throws Exception {
        Looper state = host.get(WifiStateService.class).handler.getLooper();
        drain(state);
        CountDownLatch hold = new CountDownLatch(1);
        new Handler(state).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            trigger.run();
            host.idle();
            drain(queryLooper());
        } finally {
            hold.countDown();
        }
    }

    /** The query thread that QueryWifiManager, a final singleton, posts to: the first process's. */
    static Looper queryLooper() {
        return ((Handler) ReflectionHelpers.getField(QueryWifiManager.getInstance(), "handler")).getLooper();
    }

    /** Waits until the tasks posted to a looper so far are done (they run one at a time, in order). */
    private static void drain(Looper looper) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new Handler(looper).post(() -> done.set(true));
        if (!waitFor(done::get)) {
            throw new AssertionError("the looper's tasks did not finish");
        }
    }

    /**
     * Robolectric runs every test in one process with a new Application each time; a phone starts
     * the app in a new process. Drops the app's singletons (static fields of their own class) and
     * creates the application again on them.
     */
    static void freshProcess() throws Exception {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File root = new File(entry);
            if (root.isDirectory() && root.getName().equals("classes")) {
                dropSingletons(root, root);
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropSingletons(File root, File file) throws Exception {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                dropSingletons(root, child);
            }
        } else if (file.getName().endsWith(".class") && !file.getName().startsWith("R$")) {
            String path = file.getPath().substring(root.getPath().length() + 1);
            Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace(File.separatorChar, '.'),
                    false, AppStart.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                + (view.isSelected() ? " [on]" : "") + (view.isEnabled() ? "" : " [disabled]"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
