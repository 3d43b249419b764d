/*
 * Runs one scripted session of the example game under Robolectric and prints what the game shows
 * after each step. It starts an optional server found by class name, resets Host, and sets up the
 * simulated device. It applies every set: step as a setting before SplashActivity launches, then
 * runs the other steps in order, each followed by an idle and a report. The report prints only
 * what is new since the previous report: it keeps counters into MainActivity.RESULTS and the
 * Robolectric log, and Host.newToasts keeps its own counter for toasts. The server is stopped in
 * the finally block even if a step throws.
 */
package com.obvanix.example;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.sdk.platform.content.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * One run of the example game under Robolectric, driven by the steps in the system property
 * "example.steps" (one a line; see Launcher). Not a test: Launcher runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // startServer returns null when no server is available; the result is kept outside the try
        // so the finally block can still stop it.
        Object server = startServer();
        try {
            // Host's activity stack is static, so entries from an earlier run must be dropped
            // before this run's activities are pushed.
            Host.reset();
            // the phone the game runs on: the user allowed the float ball, external storage is mounted,
            // Google Play services are installed
            ShadowSettings.setCanDrawOverlays(true);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The three counts are total, free and available blocks, so free-space queries on
            // external storage see a non-zero amount.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.applicationInfo = new ApplicationInfo();
            gms.applicationInfo.packageName = gms.packageName;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
            // Steps are one per line; a missing property yields a single empty step, which both
            // loops skip. For "tap:login\nset:A=b", A=b is still applied before the game starts.
            String[] steps = System.getProperty("example.steps", "").split("\n");
            for (String step : steps) {
                // set:KEY=VALUE is a setting, kept where the values the server sends at init are
                // kept (they win over common.properties), before the game starts
                if (step.trim().startsWith("set:") && step.contains("=")) {
                    // substring(4) drops "set:"; the split is at the first '=', so "set:K=a=b"
                    // stores key K with value "a=b".
                    String kv = step.trim().substring(4);
                    PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(),
                            kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    System.out.println("[host] setting " + kv);
                }
            }
            // the game's launcher activity: the platform splash, which hands on to MainActivity
            Host.start(SplashActivity.class, null);
            // Host.idle ends in settle, so activities the splash starts within this time are
            // launched before the first report.
            Host.idle(500);
            report("start");
            for (String step : steps) {
                // set: steps were already applied before launch, so they are skipped here, as are
                // blank lines.
                if (!step.trim().isEmpty() && !step.trim().startsWith("set:")) {
                    step(step.trim());
                }
            }
        } finally {
            if (server != null) {
                // stop is looked up reflectively because the server's class is only known by name.
                server.getClass().getMethod("stop").invoke(server);
            }
        }
    }

    /**
     * Indexes into MainActivity.RESULTS and ShadowLog.getLogs() up to which entries were already
     * printed; both only grow across reports.
     */
    private int resultsSeen;
    private int logsSeen;

    private void step(String step) {
        // The verb is the text before the first colon, and a step with no colon has an empty
        // argument: "idle:2000" gives idle and 2000, while "back" gives back and "".
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        // Default settle time after a step; only the idle verb changes it.
        long wait = 500;
        try {
            switch (verb) {
                case "tap": Host.tap(arg); break;
                case "click": Host.click(arg); break;
                // Splits at the first '=', so "type:name=Bob" types Bob into the view with id
                // name. Without '=', substring throws, and the catch below prints it.
                case "type": Host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "back": Host.back(); break;
                // A bare idle waits 1000 ms; a non-numeric argument throws NumberFormatException,
                // which is printed.
                case "idle": wait = arg.isEmpty() ? 1000 : Long.parseLong(arg); break;
                // idle(0) skips the timed loop but still drains the main looper and settles, so
                // the picture shows the current state.
                case "shot": Host.idle(0); Host.screenshot(new File(arg)); System.out.println("[host] saved " + arg); break;
                // An unknown verb returns at once, with no wait and no report.
                default: System.out.println("[host] unknown step " + step); return;
            }
        } catch (Throwable e) {
            // Any failure, such as no view showing a label, is printed and the run goes on; the
            // wait and report below still happen.
            System.out.println("[host] step " + step + " failed: " + e);
        }
        Host.idle(wait);
        report(step);
    }

    private void report(String step) {
        System.out.println("=== after " + step);
        Activity top = Host.topActivity();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        // RESULTS is static and only appended to, so only entries past resultsSeen are new.
        while (resultsSeen < MainActivity.RESULTS.size()) {
            System.out.println("result: " + MainActivity.RESULTS.get(resultsSeen++));
        }
        for (String toast : Host.newToasts()) {
            System.out.println("toast: " + toast);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Only ERROR and ASSERT entries are printed; the counter still moves past the others.
            if (item.type >= Log.ERROR) {
                System.out.println("error log: " + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " (" + item.throwable + ")"));
            }
        }
        // Host.texts reads the topmost window, so a shown dialog's texts appear instead of the
        // activity's.
        for (String text : Host.texts()) {
            System.out.println("shown: " + text);
        }
    }

    /** Starts the stand-in server (stubserver.StubServer) on the port of debug_account_url, if it is there. */
    private Object startServer() {
        // Used when the asset is missing or has no debug_account_url. If that URL names no port,
        // Uri.getPort gives -1 and that value is passed on.
        int port = 18080;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("common.properties")) {
            Properties p = new Properties();
            p.load(in);
            if (p.getProperty("debug_account_url") != null) {
                port = Uri.parse(p.getProperty("debug_account_url")).getPort();
            }
        } catch (Exception ignored) {
            // no settings: the default port
        }
        try {
            // The static start(int) method is found by name, so this compiles and runs whether or
            // not the class is on the class path.
            Object server = Class.forName("stubserver.StubServer").getMethod("start", int.class).invoke(null, port);
            System.out.println("[host] stand-in server on port " + port);
            return server;
        } catch (ClassNotFoundException e) {
            // Without the class the run goes on with no server, and null is returned.
            System.out.println("[host] no stand-in server in the build");
        } catch (Exception e) {
            System.out.println("[host] stand-in server did not start: " + e);
        }
        return null;
    }
}
