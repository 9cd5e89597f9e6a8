/*
 * Runs the update flow against a local UpdateServer. Before each test, the server is started on a
 * temporary folder, the JVM's HTTPS proxy is pointed at it and Wi-Fi is turned on. Each test
 * writes the update info the server will answer with, then lets the main looper pass the 2 s start
 * delay and finishes the UpdateTask. The results are read from UpdateSharedPreference,
 * Robolectric's dialog and download-manager shadows, and the intent started for the installer.
 */
package com.draberen.calculator;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.draberen.calculator.update.UpdateSharedPreference;
import com.draberen.calculator.update.UpdateTask;
import com.draberen.calculator.update.UpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check 2 s after the start, the About panel's Update key and the installer, against
 * the update server stand-in reached through the JVM's proxy setting.
 */
public class UpdateTest extends CalculatorTestBase {
    /**
     * Only the path of this URL is used, because the server answers the proxy's CONNECT for any
     * host and serves files by path.
     */
    private static final String APK_URL = "https://update.vendor.example/calculator/calculator-1.2.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private ShadowDownloadManager downloads;

    @Before
    public void startServerOnWifi() throws Exception {
        // Port 0 takes a free loopback port, which start returns; the proxy properties are set
        // before any check opens a connection.
        server = new UpdateServer(folder.getRoot(), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.start()));
        // Without Wi-Fi, checkUpdate refuses to run, as checkRunsOnWifiOnlyAndAtMostOnceADay
        // shows.
        wifiOn(activity);
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void stopServer() {
        // The proxy properties are JVM-wide, so they are cleared to keep the next test from
        // reaching this closed port.
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void serve(String updateInfo) throws Exception {
        // The server maps the GET path onto the folder, so this file answers
        // /calculator/update_info.
        File file = new File(folder.getRoot(), "calculator/update_info");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), updateInfo.getBytes("UTF-8"));
    }

    private void serveVersion(int code) throws Exception {
        // Writes {"version_name":"1.2","version_code":<code>,"url":APK_URL}; across tests, only
        // the code changes.
        serve("{\"version_name\":\"1.2\",\"version_code\":" + code + ",\"url\":\"" + APK_URL + "\"}");
    }

    /** Lets the 2 s after the start pass and the check it starts finish. */
    private void waitForCheck() throws Exception {
        // 2100 ms instead of 2000 makes sure the post due at 2 s has run; finishUpdateTask then
        // completes the background fetch that it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        finishUpdateTask();
    }

    /** The last check a day ago, as a day later; the host's wall clock does not move on its own. */
    private void dayPasses() {
        // With the stored time exactly one gap back, the next checkUpdate call passes the
        // once-a-day limit and returns true.
        UpdateSharedPreference.getInstance().setLastCheckTime(System.currentTimeMillis() - UpdateSharedPreference.UPDATE_CHECK_GAP);
    }

    private void startCheckADayLater() throws Exception {
        dayPasses();
        UpdateTask.checkUpdate(activity);
        finishUpdateTask();
    }

    private DownloadManager.Request downloadFromTheDialog() throws Exception {
        serveVersion(20131215);
        waitForCheck();
        // The positive button starts the download, and idle lets that work run before the request
        // is looked up by its stored download id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return downloads.getRequest(UpdateSharedPreference.getInstance().getDownloadId());
    }

    @Test
    public void newerVersionShowsTheDialogAndDownloadEnqueuesTheApk() throws Exception {
        // This is read before the check so that the later assertNull shows no dialog existed at
        // the start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DownloadManager.Request request = downloadFromTheDialog();
        assertNull("no dialog before the check", dialog);
        assertEquals("Version 1.2 is available. Download it now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(UpdateSharedPreference.getInstance().needUpdate());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        assertEquals(UpdateUtils.APK_MIME_TYPE, shadowOf(request).getMimeType());
    }

    @Test
    public void sameVersionStoresNoUpdateAndShowsNoDialog() throws Exception {
        // needUpdate is set to true first, so reading false afterwards proves the check overwrote
        // it.
        UpdateSharedPreference.getInstance().update(true);
        serveVersion(20131201);
        waitForCheck();
        assertFalse(UpdateSharedPreference.getInstance().needUpdate());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkRunsOnWifiOnlyAndAtMostOnceADay() throws Exception {
        serveVersion(20131201);
        waitForCheck();
        // The check at start recorded its time, so an immediate second call is refused.
        assertFalse("checked less than 24 h ago", UpdateTask.checkUpdate(activity));
        dayPasses();
        assertTrue(UpdateTask.checkUpdate(activity));
        finishUpdateTask();
        dayPasses();
        // With the Wi-Fi network info removed, the check is refused even though a day has passed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse("no Wi-Fi", UpdateTask.checkUpdate(activity));
    }

    @Test
    public void failedFetchStoresNoUpdate() throws Exception {
        UpdateSharedPreference.getInstance().update(true);
        // First a body that is not JSON, then a stopped server: each failed fetch must clear the
        // needUpdate flag set just before it.
        serve("not json");
        waitForCheck();
        assertFalse("bad JSON", UpdateSharedPreference.getInstance().needUpdate());

        UpdateSharedPreference.getInstance().update(true);
        server.stop();
        startCheckADayLater();
        assertFalse("server down", UpdateSharedPreference.getInstance().needUpdate());
    }

    @Test
    public void cancelStopsTheDialogFromShowingAgain() throws Exception {
        serveVersion(20131215);
        waitForCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After Cancel, a later check that still finds the newer version shows no new dialog: the
        // latest dialog stays the same hidden one, while needUpdate remains true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        startCheckADayLater();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
        assertTrue(UpdateSharedPreference.getInstance().needUpdate());
    }

    @Test
    public void updateKeyFollowsTheCheckAndDownloadsOncePerDoubleClick() throws Exception {
        press("about");
        // The About panel's Update key stays disabled until a check reports a newer version.
        assertFalse(key("update").isEnabled());
        serveVersion(20131215);
        waitForCheck();
        assertTrue("enabled once an update is known", key("update").isEnabled());

        key("update").performClick();
        // The running task is read from UpdateTask's static mInstance; if the field holds the same
        // object after a quick second click, no second task was started.
        AsyncTask<?, ?, ?> download = ReflectionHelpers.getStaticField(UpdateTask.class, "mInstance");
        key("update").performClick();
        assertSame("the fast second click is ignored", download, ReflectionHelpers.getStaticField(UpdateTask.class, "mInstance"));
        finishUpdateTask();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(APK_URL, shadowOf(downloads.getRequest(UpdateSharedPreference.getInstance().getDownloadId())).getUri().toString());
    }

    @Test
    public void runningDownloadSkipsTheCheck() throws Exception {
        // Once the enqueued download is marked running, the next check skips the fetch, so the bad
        // JSON served after it never clears needUpdate.
        shadowOf(downloadFromTheDialog()).setStatus(DownloadManager.STATUS_RUNNING);
        serve("not json");
        startCheckADayLater();
        assertTrue("not fetched while the APK downloads", UpdateSharedPreference.getInstance().needUpdate());
    }

    @Test
    public void completedDownloadOpensTheInstaller() throws Exception {
        DownloadManager.Request request = downloadFromTheDialog();
        // When the download with the stored id completes, the app should start an ACTION_VIEW
        // intent on the request's destination with the APK MIME type.
        completeDownload(RuntimeEnvironment.getApplication(), UpdateSharedPreference.getInstance().getDownloadId());
        idle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(shadowOf(request).getDestination(), installer.getData());
        assertEquals(UpdateUtils.APK_MIME_TYPE, installer.getType());
    }
}
