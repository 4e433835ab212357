/*
 * Robolectric tests for how the YorkAndroid activity checks and downloads its expansion file. Each
 * test starts with no file on disk, may write a 32-byte header to it, then launches the activity
 * through Host.Launch. It then checks the downloader dialog, whether the file still exists, and
 * the ordered engine calls that Engine records. Download callbacks are driven directly through
 * activity.m_Downloader, and Host.Idle then runs whatever they posted to the main looper. Three
 * things carry state between steps: m_Sar, the recorded call list and the latest alert dialog.
 */
package com.d3p.mpq;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YorkAndroidDownloaderTest {
	/**
	 * Path the downloader reads the expansion file from; SetUp makes sure it is absent at the
	 * start of each test.
	 */
	private File m_Sar;

	@Before
	public void SetUp() {
		// Engine's call list is static, so it is emptied here to let each Engine.Calls assertion
		// see only this test's calls.
		Engine.Clear();
		m_Sar = new File(YorkAndroidDownloader.GetExpansionFilePath(RuntimeEnvironment.getApplication()));
		// The directory is created before the delete so that WriteSar can later create the file
		// without failing.
		m_Sar.getParentFile().mkdirs();
		m_Sar.delete();
	}

	/**
	 * Writes a 32-byte little-endian header: signature int, version int, then a long size field of
	 * 32 plus zSizeDelta, with the last 16 bytes left zero. With delta 0 the size field equals the
	 * real file length; WriteSar(55935, 12, 1) stores 33 for a 32-byte file, so the sizes
	 * disagree.
	 */
	private void WriteSar(int iSignature, int iVersion, long zSizeDelta) throws IOException {
		ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(iSignature).putInt(iVersion).putLong(32 + zSizeDelta);
		try (FileOutputStream out = new FileOutputStream(m_Sar)) {
			out.write(header.array());
		}
	}

	/**
	 * Returns the latest alert dialog Robolectric saw, or null when none was shown, which is what
	 * ValidSarFileCompletesTheStartupChecks asserts.
	 */
	private static AlertDialog Dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Casts the view to TextView, so it works for the status text and for buttons, which are
	 * TextViews too.
	 */
	private static String Text(int iId) {
		return ((TextView) Dialog().findViewById(iId)).getText().toString();
	}

	/**
	 * Resolves a string resource so that assertions compare against the app's own text rather than
	 * literals.
	 */
	private static String String(int iId) {
		return RuntimeEnvironment.getApplication().getString(iId);
	}

	@Test
	public void NoContentPackageShowsTheDownloadDialogUntilUnlicensed() {
		Host.Launch();
		assertTrue(Dialog().isShowing());
		assertEquals(String(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), Text(R.id.statusText));
		// With no file, start-up only reports the download start and pending purchases;
		// NativeStartupDownloadChecksComplete must not appear.
		assertEquals(Arrays.asList("NativeDoAnalyticsForStartDownload()", "NativeReceivedPendingPurchases()"), Engine.Calls());
	}

	@Test
	public void ValidSarFileCompletesTheStartupChecks() throws IOException {
		// The header values this test treats as valid, with a size field that matches the file
		// length.
		WriteSar(55935, 12, 0);
		Host.Launch();
		assertNull(Dialog());
		assertEquals(Arrays.asList("NativeStartupDownloadChecksComplete()", "NativeReceivedPendingPurchases()"), Engine.Calls());
	}

	@Test
	public void SarFileWithAWrongHeaderIsDeletedAndDownloaded() throws IOException {
		// Each row changes one field of the valid header: signature plus one, version minus one,
		// and size delta one.
		int[][] aHeaders = { { 55936, 12, 0 }, { 55935, 11, 0 }, { 55935, 12, 1 } };
		for (int[] aHeader : aHeaders) {
			WriteSar(aHeader[0], aHeader[1], aHeader[2]);
			// Each Launch resets the process singletons and builds a new activity, but the engine
			// calls build up across iterations, so only the final contains check covers all three.
			Host.Launch();
			assertFalse(m_Sar.exists());
			assertTrue(Dialog().isShowing());
		}
		assertFalse(Engine.Calls().contains("NativeStartupDownloadChecksComplete()"));
	}

	@Test
	public void CompletedDownloadIsVerifiedByTheEngine() throws IOException {
		// Launching before the file exists puts the download dialog up; the file is written before
		// completion so that verification finds it.
		YorkAndroid activity = Host.Launch().get();
		WriteSar(55935, 12, 0);
		activity.m_Downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Host.Idle();
		assertFalse(Dialog().isShowing());
		// The expected calls come in this order: the launch's two calls, the CRC check on the
		// file's path, finish analytics, then the start-up checks completing.
		assertEquals(Arrays.asList("NativeDoAnalyticsForStartDownload()", "NativeReceivedPendingPurchases()", "NativeRunCrc32CheckOnSarFile(" + m_Sar + ")",
				"NativeDoAnalyticsForFinishDownload()", "NativeStartupDownloadChecksComplete()"), Engine.Calls());
	}

	@Test
	public void CompletedDownloadThatFailsTheCheckIsDeleted() {
		YorkAndroid activity = Host.Launch().get();
		// No file is written here, so verification fails: the file stays absent and the status
		// shows the validation-failed text.
		activity.m_Downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Host.Idle();
		assertTrue(Dialog().isShowing());
		assertFalse(m_Sar.exists());
		assertEquals(String(R.string.text_validation_failed), Text(R.id.statusText));
		assertFalse(Engine.Calls().contains("NativeStartupDownloadChecksComplete()"));
	}

	@Test
	public void ProgressFillsTheDashboard() {
		YorkAndroid activity = Host.Launch().get();
		// Arguments are total 4194304, current 1048576, 125000 ms remaining and speed 2.048. They
		// give 1048576/4194304 = 25%, 1 and 4 MiB shown as 1.00MB and 4.00MB, 125 s shown as 2:05,
		// and 2.048 × 1000 / 1024 = 2.00 KB/s.
		activity.m_Downloader.onDownloadProgress(new DownloadProgressInfo(4194304, 1048576, 125000, 2.048f));
		assertEquals("2.00 KB/s", Text(R.id.progressAverageSpeed));
		assertEquals("Time remaining: 2:05", Text(R.id.progressTimeRemaining));
		assertEquals("25%", Text(R.id.progressAsPercentage));
		assertEquals("1.00MB / 4.00MB", Text(R.id.progressAsFraction));
	}

	@Test
	public void ButtonsAskTheService() {
		YorkAndroid activity = Host.Launch().get();
		activity.m_Downloader.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		// Pausing while downloading must show the paused-by-request status and turn the button
		// label to Resume.
		Dialog().findViewById(R.id.pauseButton).performClick();
		Host.Idle();
		assertEquals(String(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request), Text(R.id.statusText));
		assertEquals(String(R.string.text_button_resume), Text(R.id.pauseButton));
		// A second click resumes, and after idling the status goes back to the unlicensed state.
		Dialog().findViewById(R.id.pauseButton).performClick();
		Host.Idle();
		assertEquals(String(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), Text(R.id.statusText));

		activity.m_Downloader.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		// Approving cellular must set the over-cellular flag that
		// DownloaderService.GetDownloadFlags reports.
		Dialog().findViewById(R.id.resumeOverCellular).performClick();
		Host.Idle();
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, DownloaderService.GetDownloadFlags());
		assertEquals(String(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), Text(R.id.statusText));

		// The wifi settings button must start an activity with ACTION_WIFI_SETTINGS, read back
		// from the activity shadow.
		Dialog().findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void AlarmRestartsTheDownloadService() {
		Host.Launch();
		// An explicit broadcast to the alarm receiver; after idling, the next started service must
		// be YorkAndroidDownloaderService.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), YorkAndroidDownloaderAlarmReceiver.class));
		Host.Idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(YorkAndroidDownloaderService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void StateSwitchShowsTheMatchingViews() {
		YorkAndroid activity = Host.Launch().get();
		// Each row holds a state, the dashboard visibility, the cellular message visibility, and 1
		// when the button should read Resume. For example, STATE_PAUSED_ROAMING keeps the
		// dashboard visible yet shows Resume.
		int[][] aCases = {
			// state, dashboard, cellular message, paused
			{ IDownloaderClient.STATE_DOWNLOADING, View.VISIBLE, View.GONE, 0 },
			{ IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, View.GONE, View.VISIBLE, 1 },
			{ IDownloaderClient.STATE_FAILED, View.GONE, View.GONE, 1 },
			{ IDownloaderClient.STATE_PAUSED_ROAMING, View.VISIBLE, View.GONE, 1 },
		};
		for (int[] aCase : aCases) {
			activity.m_Downloader.onDownloadStateChanged(aCase[0]);
			assertEquals(aCase[1], Dialog().findViewById(R.id.downloaderDashboard).getVisibility());
			assertEquals(aCase[2], Dialog().findViewById(R.id.approveCellular).getVisibility());
			assertEquals(String(aCase[3] == 1 ? R.string.text_button_resume : R.string.text_button_pause), Text(R.id.pauseButton));
		}
	}
}
