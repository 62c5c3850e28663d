/*
 * Drives the update flow through MainActivity under Robolectric: TestSupport answers the version
 * API and serves the package, each test starts the activity, waits for the MaterialDialog whose
 * text it expects and clicks its buttons, then checks notifications, started intents, the download
 * service and the paths requested. By default the package is 30000 bytes and the version 208 with
 * minimum 200; tests change these answers before calling start().
 */
package com.evbeno.framework.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ant.antdrg.MainActivity;
import com.ant.antdrg.TestSupport;
import com.evbeno.constant.BroadcastAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** The update check as MainActivity starts it, against an API server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport api;

    @Before
    public void setUp() throws Exception {
        api = new TestSupport();
        // A static field outlives one test method, so it is set back to null before each.
        VersionController.service = null;
        // Marking no download complete and no finished URL keeps a package recorded by an earlier
        // test from being offered at once, as the last-but-two test shows it would be.
        NewVersionState state = new NewVersionState(null);
        state.setNewApkDownloadCompleted(false);
        state.setUrlOfApkDownloadCompleted(null);
        api.answers.put("/new.apk", new MockResponse().setBody(new Buffer().write(new byte[30000])));
        version("208", "200");
    }

    /**
     * Answers GetAppVersion with the version and minimum as JSON strings and DownloadUrl pointing
     * at this server's /new.apk.
     */
    private void version(String version, String minVersion) {
        api.answer("GetAppVersion", "{\"Version\":\"" + version + "\",\"MinVersion\":\"" + minVersion
                + "\",\"DownloadUrl\":\"" + api.url("new.apk") + "\",\"Description\":\"新版本说明\",\"Title\":\"达工宝 2.0.8\",\"Ticker\":\"有新版本\"}");
    }

    private void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Only the latest dialog is checked, so an older dialog with the same text does not satisfy
     * the wait.
     */
    private static MaterialDialog shows(String content) throws InterruptedException {
        TestSupport.waitFor(content, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView().getText().toString().contains(content);
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Drains the application's queue of started activities up to the first intent with the action,
     * returning it or null; intents passed over are gone from the queue.
     */
    private Intent started(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void theUserUpdatesAndInstallsTheNewVersion() throws Exception {
        start();
        MaterialDialog question = shows("新版本说明");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker comes from the Ticker field of the version answer.
        assertEquals("有新版本", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

        question.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog install = shows("安装包已经下载完毕");
        // The install dialog is now the latest, so the progress dialog, with a maximum of 29 for
        // this 30000-byte body, is looked for among all dialogs shown.
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progressShown |= d instanceof MaterialDialog && ((MaterialDialog) d).getMaxProgress() == 29;
        }
        assertTrue(progressShown);

        install.getActionButton(DialogAction.POSITIVE).performClick();
        // Installing starts an ACTION_VIEW intent typed as an Android package whose file holds all
        // 30000 bytes served.
        Intent intent = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(30000, new File(intent.getData().getPath()).length());
    }

    @Test
    public void theNotificationsButtonsStartAndStopTheDownload() throws Exception {
        // 1000 bytes every 100 ms makes the 30000-byte body take about three seconds, leaving time
        // to act while the download runs.
        api.answers.get("/new.apk").throttleBody(1000, 100, TimeUnit.MILLISECONDS);
        start();
        shows("新版本说明");
        // The notification's buttons are reached by broadcasting their actions: the action button
        // starts the download and the waiting dialog, and the cancel button stops it without
        // marking a package complete.
        app.sendBroadcast(new Intent(BroadcastAction.VERSION_ACTION_BTN));
        TestSupport.waitFor("the download", VersionControllerService::isDowning);
        shows("请稍候");
        app.sendBroadcast(new Intent(BroadcastAction.VERSION_CANCEL_BTN));
        TestSupport.waitFor("the cancel", () -> !VersionControllerService.isDowning());
        assertFalse(new NewVersionState(null).isNewApkDownloadCompleted());
    }

    @Test
    public void cancellingTheDownloadAsksAgain() throws Exception {
        api.answers.get("/new.apk").throttleBody(1000, 100, TimeUnit.MILLISECONDS);
        start();
        shows("新版本说明").getActionButton(DialogAction.POSITIVE).performClick();
        // The waiting dialog's positive button cancels: the service has stopped right after the
        // click, and the question comes back with no install started.
        shows("请稍候").getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(VersionControllerService.isDowning());
        // The question need not be the latest dialog, so every shown dialog is searched for a
        // showing one with the description.
        TestSupport.waitFor("the question", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ((MaterialDialog) d).getContentView().getText().toString().contains("新版本说明")));
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void aFailedDownloadSaysSoAndAsksAgain() throws Exception {
        // With no answer for /new.apk the download fails with the network error, whose positive
        // button leads back to the question.
        api.answers.remove("/new.apk");
        start();
        shows("新版本说明").getActionButton(DialogAction.POSITIVE).performClick();
        shows("更新失败:网络错误，请重试").getActionButton(DialogAction.POSITIVE).performClick();
        shows("新版本说明");
    }

    @Test
    public void anApkThatCannotBeStoredSaysSo() throws Exception {
        // A directory at the path of version 208's package file keeps the package from being
        // written, which gives the storage error.
        new File(app.getExternalFilesDir(null), "dgb_208.apk").mkdirs();
        start();
        shows("新版本说明").getActionButton(DialogAction.POSITIVE).performClick();
        shows("更新失败:下载失败，请检查存储空间是否不足，请重试");
    }

    @Test
    public void anApkAlreadyDownloadedFromTheSameUrlIsOfferedAtOnce() throws Exception {
        // An empty file recorded as complete for the same URL as the version answer is offered for
        // installing at once, and /new.apk is never requested.
        File apk = new File(app.getFilesDir(), "old.apk");
        new FileOutputStream(apk).close();
        NewVersionState state = new NewVersionState(null);
        state.setApkFilePath(apk.getPath());
        state.setUrlOfApkDownloadCompleted(api.url("new.apk"));
        state.setNewApkDownloadCompleted(true);
        start();
        shows("安装包已经下载完毕");
        assertFalse(api.asked.contains("/new.apk"));
    }

    @Test
    public void aVersionNotAboveTheInstalledOneShowsNothing() throws Exception {
        version("207", "200");
        start();
        // After the check is requested, the pause lets its answer be handled before asserting that
        // no dialog and no notification appeared.
        TestSupport.waitFor("the check", () -> api.asked.contains("/GetAppVersion"));
        Thread.sleep(300);
        TestSupport.waitFor("idle", () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void refusingAForcedUpdateEndsTheProcess() throws Exception {
        // A version equal to the minimum makes the update forced: the question cannot be
        // cancelled, and its negative button ends the process with status 0, which exitStatusOf
        // returns.
        version("208", "208");
        start();
        MaterialDialog question = shows("新版本说明");
        assertFalse(shadowOf(question).isCancelable());
        assertEquals(Integer.valueOf(0), TestSupport.exitStatusOf(() -> question.getActionButton(DialogAction.NEGATIVE).performClick()));
    }
}
