/*
 * Follows local notifications from addLocalNotification to the screen. Each one is stored as a row
 * read back through the push provider's URI. Three runners can post it once it is due: the job
 * scheduled under "pd_push_tag", PDPushService started at login, or PDPushReceiver fired by the
 * alarm the service sets. setUp resets PushAccessImpl's static init flag and token and inits the
 * SDK on a fresh activity. tearDown cancels the service timer, destroys the service and drops the
 * SQLite helper singleton. Times come from nextMinute(), because the SDK takes them to the minute.
 */
package com.obvanix.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.third.push.Provider.PDPushProvider;
import com.obvanix.sdk.third.push.impl.PushAccessImpl;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Local notifications and the push token, called from PDSDKManager as a game does; the store is read through the
 * push provider, posted notifications from the notification manager. The job, service and receiver run as Android
 * runs them: the job the SDK scheduled, the service from the intent it started, the receiver from the alarm it set.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private static final Uri STORE = Uri.parse("content://com.obvanix.game" + PDPushProvider.AUTH_PRIX);
    private final PDSDKManager sdk = PDSDKManager.getInstance();
    /**
     * This game callback ignores everything; these tests read the store and the notification
     * manager instead.
     */
    private final OnGameHandleCallback game = new OnGameHandleCallback() {
        public void onPlatformConfig(PlatformConfigAble config) { }
        public void onCommonResult(String json) { }
    };
    private Application app;
    private NotificationManager notifications;
    /**
     * The field is set only by the test that starts the service. tearDown stops the service when
     * the field is non-null.
     */
    private ServiceController<PDPushService> service;

    @Before
    public void setUp() {
        // The push module keeps its init flag and token for the process: start each test afresh.
        ReflectionHelpers.setStaticField(PushAccessImpl.class, "isPsuhInited", false);
        ReflectionHelpers.setStaticField(PushAccessImpl.class, "mFcmPushToken", "");
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A bare Activity that Robolectric builds and sets up is enough to init the SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, true, game);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // the service's timer outlives it (its onDestroy keeps it); stop it so it does not run into other tests
            ((Timer) ReflectionHelpers.getField(service.get(), "timer")).cancel();
            service.destroy();
        }
        // the store's helper is a process-wide singleton tied to this test's application
        ReflectionHelpers.setStaticField(PDPushSQLiteHelper.class, "instance", null);
    }

    /** Adds a notification as the game does: addLocalNotification(title, content, date, hour, minute). */
    private long add(String title, long at) {
        // The time is split into the three strings addLocalNotification takes: date as yyyyMMdd,
        // hour as HH and minute as mm, in the default zone. Seconds are dropped, so 14:05:30 is
        // passed as "14" and "05".
        String[] when = new SimpleDateFormat("yyyyMMdd HH mm").format(new Date(at)).split(" ");
        sdk.addLocalNotification(title, title + " text", when[0], when[1], when[2]);
        // The given time is returned so tests can compare it with the stored row.
        return at;
    }

    /** The start of the next minute: due now (the SDK takes minutes, and only times after now). */
    private static long nextMinute() throws InterruptedException {
        long now = System.currentTimeMillis();
        // Dividing by 60000 drops the part of the minute already gone, and adding one gives the
        // next boundary; now at 90,500 ms gives 120,000.
        long next = (now / 60000 + 1) * 60000;
        // When less than 2 s remain, the method sleeps past the boundary and takes the following
        // minute, so the time is still after now when the SDK reads it. For example, now at
        // 119,000 ms gives 120,000 with 1,000 ms left, so it sleeps 1,010 ms and returns 180,000.
        if (next - now < 2000) {
            Thread.sleep(next - now + 10);
            next += 60000;
        }
        return next;
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Every row is queried without selection, and each becomes "title@time" to match what
        // add() returned.
        try (Cursor c = app.getContentResolver().query(STORE, null, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex("title")) + "@" + c.getLong(c.getColumnIndex("time")));
            }
        }
        return titles;
    }

    private List<String> postedTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private void runScheduledJob() throws Exception {
        // The job is looked up by its tag, the service class it names is built, and onStartJob is
        // called directly, as the job driver would.
        Job job = GooglePlayDriver.getScheduledJob("pd_push_tag");
        JobService jobService = (JobService) Robolectric.buildService(
                Class.forName(job.getService()).asSubclass(JobService.class)).create().get();
        jobService.onStartJob(job);
    }

    @Test
    public void androidFindsThePushProviderServicesAndReceiver() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Every component must resolve within this app's package: the provider authority, both
        // services, the job service for ACTION_EXECUTE, and the receiver for both wake and notice
        // actions.
        assertEquals(PDPushProvider.class.getName(),
                pm.resolveContentProvider("com.obvanix.game.AUTH_PDPUSH", 0).name);
        assertNotNull(pm.getServiceInfo(new ComponentName(app, PDPushService.class), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(app, PDPushService.GrayInnerService.class), 0));
        assertEquals(PDPushJobSchedulerService.class.getName(), pm.queryIntentServices(
                new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name);
        for (String action : new String[]{PDPushReceiver.ACTION_WAKE, PDPushReceiver.ACTION_NOTICE}) {
            assertEquals(PDPushReceiver.class.getName(), pm.queryBroadcastReceivers(
                    new Intent(action).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        }
    }

    @Test
    public void addedNotificationIsStoredAndThenPostedByTheScheduledJob() throws Exception {
        long at = add("Energy", nextMinute());
        assertEquals(List.of("Energy@" + at), storedTitles());

        // The job posts the due row with its title and text, then deletes it from the store.
        runScheduledJob();
        assertEquals(List.of("Energy"), postedTitles());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Energy text", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(storedTitles().isEmpty());
    }

    @Test
    public void serviceStartedAtLoginPostsWhatIsDueAndTheAlarmWakesForTheRest() throws Exception {
        add("Energy", nextMinute());
        long later = add("Raid", nextMinute() + 10 * 60000);
        // Login starts PDPushService. Robolectric only records the intent, so the test builds the
        // service from that intent and sends start command 1.
        sdk.login("");
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PDPushService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PDPushService.class, started).create().startCommand(0, 1);
        // Polls every 20 ms, at most 250 times (about 5 s), for a PDPush log line ending "Runnable
        // handle push ->end".
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("PDPush").stream()
                .noneMatch(l -> l.msg.endsWith("Runnable handle push ->end")); i++) {
            Thread.sleep(20);   // the service's timer makes its first check at once, on its own thread
        }
        // Energy was due and is posted and removed. Raid, ten minutes later, stays stored.
        assertEquals(List.of("Energy"), postedTitles());
        assertEquals(List.of("Raid@" + later), storedTitles());

        // each start command sets the wake-up alarm a minute before the next stored notification
        service.startCommand(0, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wake = alarms.peekNextScheduledAlarm();
        // The alarm time is Raid's time minus 60000 ms.
        assertEquals(later - 60000, wake.triggerAtTime);

        // when it goes off, the receiver posts what is due by then
        add("Bonus", nextMinute());
        alarms.fireAlarm(wake);
        ShadowLooper.idleMainLooper();
        List<String> posted = postedTitles();
        // The list is sorted, so the check does not depend on posting order.
        Collections.sort(posted);
        assertEquals(List.of("Bonus", "Energy"), posted);
        assertEquals(List.of("Raid@" + later), storedTitles());
    }

    @Test
    public void clearRemovesEveryStoredNotification() throws Exception {
        add("Energy", nextMinute());
        add("Raid", nextMinute() + 10 * 60000);
        assertEquals(2, storedTitles().size());

        // After clearing, the store is empty, so the scheduled job finds nothing to post.
        sdk.clearLocalNotifications();
        assertTrue(storedTitles().isEmpty());
        runScheduledJob();
        assertTrue(postedTitles().isEmpty());
    }

    @Test
    public void pushTokenIsTheFirebaseTokenWithItsPrefixOnceFetched() {
        // The token stays empty until the Firebase fetch completes on the looper. After that it is
        // "#GPDP#" followed by the Firebase token.
        assertEquals("", sdk.getPushToken());
        ShadowLooper.idleMainLooper();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals("#GPDP#" + token, sdk.getPushToken());
    }
}
