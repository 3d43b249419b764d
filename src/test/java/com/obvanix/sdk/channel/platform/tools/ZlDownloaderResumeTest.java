/*
 * Checks that ZlDownloader finishes a download from the temp file and database state an earlier
 * run left behind, using the local HTTP server started by StubServer. Each test first calls
 * startDownloaderHost, then fetches the full expected bytes straight over HTTP to compare against.
 * An Outcome listener turns the asynchronous callbacks into a latch that the test awaits for up to
 * 20 seconds. One test stores a third of the file and one thread row, then calls doResume. The
 * other leaves a three-byte temp file with no thread rows and calls doDownload, expecting a
 * complete fresh download.
 */
package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.ZlDownloader;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Download resume: a download stopped part-way (its .temp file and the thread's progress kept in
 * the database) goes on from the stored position with a Range request and ends with the whole
 * file, last byte included, under its final name.
 */
@RunWith(RobolectricTestRunner.class)
public class ZlDownloaderResumeTest {
    private static final String URL = "http://127.0.0.1:18080/download/game-resume-test.apk";

    /**
     * Reads the whole response body in 4096-byte chunks until read returns -1, giving the exact
     * bytes the downloader must reproduce.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The stand-in server, fresh downloader singletons and mounted storage; returns the host activity. */
    private static Activity startDownloaderHost() {
        StubServer.start(StubServer.DEFAULT_PORT);
        // the downloader and its database are singletons: drop those an earlier test made with its own context
        ReflectionHelpers.setStaticField(ZlDownloader.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ZlDownloadDBDao.class, "sInstance", null);
        // A fully set-up activity supplies the context with which both singletons are rebuilt on
        // first use.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage is reported as mounted and StatFs stats are registered for its directory, so
        // code that checks storage state or free space through these calls sees a mounted card
        // with room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        return activity;
    }

    /** Records how a download ended, and the completed size at its first progress. */
    private static class Outcome implements ZlDownloadListener {
        /**
         * Counted down by the first of paused, success or failed to arrive; onDownloading never
         * counts it down, so the latch waits for an ending.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        String result;
        /**
         * -1 means no progress seen yet; only the first onDownloading call stores getCompleteSize,
         * so a first tick at 1200 bytes stays 1200 whatever follows.
         */
        int firstProgress = -1;

        public void onDownloadWaiting(ZlDownloadAppInfo appInfo) { }
        public void onDownloadPaused(ZlDownloadAppInfo appInfo) { result = "paused"; finished.countDown(); }
        public boolean onDownloadResume(ZlDownloadAppInfo appInfo) { return false; }
        public void onDownloadSuccess(ZlDownloadAppInfo appInfo) { result = "success"; finished.countDown(); }
        public void onDownloadFailed(ZlDownloadAppInfo appInfo, String error) { result = "failed " + error; finished.countDown(); }
        public void onDownloading(ZlDownloadAppInfo appInfo, ZlProgressInfo progressInfo) {
            if (firstProgress < 0) {
                firstProgress = appInfo.getCompleteSize();
            }
        }
    }

    @Test
    public void stoppedDownloadResumesFromTheStoredPosition() throws Exception {
        Activity activity = startDownloaderHost();

        byte[] whole = fetch(URL);
        // A third of the file rounded down, for example 1000 of 3000 bytes; the temp file and the
        // thread row both claim exactly these bytes.
        int done = whole.length / 3;
        String name = ZlDownloadUtil.getPackageName(URL);
        assertEquals("game-resume-test.apk", name);

        // the state a stopped download leaves behind
        File dir = new File(activity.getFilesDir(), ZlDownloadConstants.DEFAULT_STORAGE_FOLDER);
        dir.mkdirs();
        File temp = new File(dir, name + ZlDownloadConstants.UNFINISHED_SUFFIX);
        FileOutputStream partial = new FileOutputStream(temp);
        partial.write(whole, 0, done);
        partial.close();
        ZlDownloadAppInfo info = new ZlDownloadAppInfo(URL);
        info.setApp_size(whole.length);
        info.setPackage_id(name);
        info.setCompleteSize(done);
        info.setDownloadStatus(3);
        ZlDownloadDBDao dao = ZlDownloadDBDao.getInstance(activity);
        // Clears any thread rows stored for this URL by a previous run, so only the single row
        // saved below exists.
        dao.delDownloadThreadInfoByUrl(URL);
        dao.saveDownloadAppInfos(info);
        // One thread row whose upper bound is whole.length - 1, the index of the final byte (2999
        // for a 3000-byte file), with done as its stored progress.
        dao.saveDownloadThreadInfos(Collections.singletonList(
                new ZlDownloadThreadInfo(0, 0, whole.length - 1, done, URL)));

        Outcome outcome = new Outcome();
        ZlDownloader downloader = ZlDownloader.getInstance(activity);
        // The listener is registered before doResume, so callbacks from the download are not
        // missed.
        downloader.registListener(info, outcome);
        downloader.doResume(info);

        // Fails if no ending callback arrives within 20 seconds; result is read after await
        // returns, and the latch orders that read after the write made before countDown.
        assertTrue(outcome.finished.await(20, TimeUnit.SECONDS));
        assertEquals("success", outcome.result);
        // the first progress already counts the bytes stored before the stop
        assertTrue("first progress " + outcome.firstProgress, outcome.firstProgress > done);
        File complete = new File(dir, name);
        // On success the temp file is gone, the final-named file matches the fetched bytes, and no
        // thread rows remain for the URL.
        assertFalse(temp.exists());
        assertArrayEquals(whole, Files.readAllBytes(complete.toPath()));
        assertFalse(dao.isDownloadThreadInfoExist(URL));
        assertEquals(100, ZlDownloadUtil.getDownloadPercent(info));
    }

    @Test
    public void leftoverTempFileWithoutStoredProgressIsDownloadedAfresh() throws Exception {
        Activity activity = startDownloaderHost();
        String url = "http://127.0.0.1:18080/download/game-fresh-test.apk";   // a URL with no download service yet
        byte[] whole = fetch(url);
        String name = ZlDownloadUtil.getPackageName(url);

        // a .temp file left behind with no thread rows in the database
        File dir = new File(activity.getFilesDir(), ZlDownloadConstants.DEFAULT_STORAGE_FOLDER);
        dir.mkdirs();
        File temp = new File(dir, name + ZlDownloadConstants.UNFINISHED_SUFFIX);
        // Three arbitrary bytes that must not survive: the final file has to equal the fetched
        // bytes exactly.
        Files.write(temp.toPath(), new byte[]{1, 2, 3});
        // Makes sure no progress is stored for this URL, so there is no position to resume from.
        ZlDownloadDBDao.getInstance(activity).delDownloadThreadInfoByUrl(url);
        ZlDownloadAppInfo info = new ZlDownloadAppInfo(url);
        info.setApp_size(whole.length);
        info.setPackage_id(name);

        Outcome outcome = new Outcome();
        ZlDownloader downloader = ZlDownloader.getInstance(activity);
        downloader.registListener(info, outcome);
        downloader.doDownload(info);

        assertTrue("a download callback came", outcome.finished.await(20, TimeUnit.SECONDS));
        assertEquals("success", outcome.result);
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, name).toPath()));
    }
}
