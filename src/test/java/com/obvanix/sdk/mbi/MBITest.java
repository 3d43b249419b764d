/*
 * Tests the MBI layer after setUp has built an activity and run MBIServiceManager.init with a
 * completion callback that sets finished[0]. The tests cover three things. First, game event lines
 * written to gameevent.log. Second, the sources getDeviceId tries in turn: the pd_deviceID
 * preferences, a pd_deviceid file on external storage, a cached file under the MBI directory, and
 * finally a newly made id. Third, the CPU figures SystemUtils reads from /proc/stat, bracketed by
 * reading the file directly.
 */
package com.obvanix.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.FileUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.obvanix.utils.SystemUtils.SDCardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MBITest {
    private Activity activity;
    private final boolean[] finished = new boolean[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", () -> finished[0] = true);
    }

    @Test
    public void eventLineLandsInItsLogFile() {
        // init has already run its completion callback by the time the test method starts.
        assertTrue(finished[0]);
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "5", "p1");
        MBILogManager.printGameEventLog(null, "6", "");   // never throws
        String log = FileUtils.read(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR + "/gameevent.log");
        // The log must end with the line from the call that had a context; the call with a null
        // context wrote nothing after it.
        assertTrue(log, log.contains("gameevent|") && log.endsWith("|5|p1\n"));
    }

    @Test
    public void deviceIdFromPrefsThenSdFile() throws Exception {
        prefs().edit().putString("deviceID", "fromPrefs").commit();
        assertEquals("fromPrefs", SystemUtils.getDeviceId(activity));

        // With the preferences empty and a card mounted, the id comes from the pd_deviceid file,
        // and getDeviceId writes it back to the preferences.
        prefs().edit().clear().commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SDCardUtils sd = new SDCardUtils("pd_deviceid");
        new File(sd.SDPATH).mkdirs();
        sd.createSDFile();
        sd.writeFile("fromSd");
        assertEquals("fromSd", SystemUtils.getDeviceId(activity));
        assertEquals("fromSd", prefs().getString("deviceID", null));
    }

    @Test
    public void deviceIdWithoutSdCard() throws Exception {
        prefs().edit().clear().commit();
        // With the card removed, the id is read from the cached file, which is then deleted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File cached = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cachedId".getBytes());
        assertEquals("cachedId", SystemUtils.getDeviceId(activity));
        assertFalse(cached.exists());

        // With nothing left to read, a new id is made that starts with two characters of code 2,
        // is longer than three characters, and is saved to the preferences.
        prefs().edit().clear().commit();
        String made = SystemUtils.getDeviceId(activity);
        assertTrue(made, made.startsWith("\2\2") && made.length() > 3);
        assertEquals(made, prefs().getString("deviceID", null));
    }

    @Test
    public void cpuFiguresFromProcStat() throws Exception {
        // The first line is "cpu" followed by two spaces, so split(" ") leaves an empty string at
        // index 1; index 5 is then the idle counter, and indexes 2 to 8 run from user through
        // softirq.
        long idleBefore = Long.parseLong(statLine()[5]);
        long idle = ReflectionHelpers.callStaticMethod(SystemUtils.class, "getIdleCpuTime");
        String[] after = statLine();
        long total = ReflectionHelpers.callStaticMethod(SystemUtils.class, "getTotalCpuTime");
        // The counters only grow, so the idle value read through SystemUtils must lie between the
        // two direct reads.
        assertTrue(idleBefore <= idle && idle <= Long.parseLong(after[5]));
        long sum = 0;
        for (int i = 2; i <= 8; i++) {
            sum += Long.parseLong(after[i]);
        }
        // The total may include counters beyond softirq, so the sum of these seven is only a lower
        // bound.
        assertTrue(sum <= total);
        // The usage text ends in % and may use a comma as its decimal mark, for example "12,5%",
        // which parses as 12.5.
        float usage = Float.parseFloat(SystemUtils.getTotalCpuUsage().replace("%", "").replace(",", "."));
        assertTrue(usage >= 0 && usage <= 100);
    }

    private static String[] statLine() throws Exception {
        return Files.readAllLines(new File("/proc/stat").toPath()).get(0).split(" ");
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("pd_deviceID", Context.MODE_PRIVATE);
    }
}
