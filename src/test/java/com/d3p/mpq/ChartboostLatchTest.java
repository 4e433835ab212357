/*
 * Robolectric tests of the activity's Chartboost latch, seeing SDK calls only as log lines tagged
 * "Chartboost". The SDK starts only after both ActivateChartboost and an "Activate" trigger, in
 * either order; the start then runs on the UI thread and replays each lifecycle step the activity
 * has already reached. Once the latch is closed, lifecycle calls reach the SDK directly, while an
 * unknown condition or a single one keeps it open.
 */
package com.d3p.mpq;

import engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChartboostLatchTest {
	/**
	 * Messages come back in the order they were logged, so assertions check the order of SDK calls
	 * as well as the calls.
	 */
	private static List<String> SdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** The engine's thread triggers the latch. */
	private static void TriggerFromTheEngine(final ChartboostLatch latch, final String sCondition) throws InterruptedException {
		// A separate thread makes the trigger come from off the UI thread; join makes it finish
		// before the test goes on.
		Thread engine = new Thread(() -> latch.Trigger(sCondition));
		engine.start();
		engine.join();
	}

	@Test
	public void LifecycleBeforeActivationReachesNoSdkCall() {
		Host.Launch().pause().stop().destroy();
		assertEquals(Arrays.asList(), SdkCalls());
	}

	@Test
	public void ActivationStartsTheSdkOnTheUiThreadAndReplaysTheLifecycle() throws InterruptedException {
		ChartboostLatch latch = Host.Launch().get().m_ChartboostLatch;
		latch.ActivateChartboost("id", "sig");
		TriggerFromTheEngine(latch, "Activate");
		// Nothing has run yet because the start is posted to the main looper; Host.Idle runs it.
		assertEquals(Arrays.asList(), SdkCalls());
		Host.Idle();
		assertEquals(Arrays.asList("startWithAppId id sig YorkAndroid", "onCreate YorkAndroid", "onStart YorkAndroid",
				"onResume YorkAndroid"), SdkCalls());
	}

	@Test
	public void ActivationInTheOtherOrderReplaysUpToPause() throws InterruptedException {
		// The activity is paused before activation, so the replay has to end with onPause.
		ActivityController<YorkAndroid> controller = Host.Launch().pause();
		TriggerFromTheEngine(controller.get().m_ChartboostLatch, "Activate");
		controller.get().m_ChartboostLatch.ActivateChartboost("id", "sig");
		Host.Idle();
		assertEquals(Arrays.asList("startWithAppId id sig YorkAndroid", "onCreate YorkAndroid", "onStart YorkAndroid",
				"onResume YorkAndroid", "onPause YorkAndroid"), SdkCalls());
	}

	@Test
	public void AfterTheLatchClosesTheLifecycleReachesTheSdkDirectly() throws InterruptedException {
		ActivityController<YorkAndroid> controller = Host.Launch();
		controller.get().m_ChartboostLatch.ActivateChartboost("id", "sig");
		TriggerFromTheEngine(controller.get().m_ChartboostLatch, "Activate");
		Host.Idle();
		// Clearing the log leaves only calls made after the latch closed.
		ShadowLog.clear();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onBackPressed", "onPause YorkAndroid", "onStop YorkAndroid", "onDestroy YorkAndroid"), SdkCalls());
	}

	@Test
	public void OneConditionAloneOrAnUnknownOneDoesNotStartTheSdk() {
		ChartboostLatch latch = Host.Launch().get().m_ChartboostLatch;
		latch.ActivateChartboost("id", "sig");
		// An unknown condition removes nothing, and "CBID" alone still leaves a condition unmet,
		// so the latch stays open.
		latch.Trigger("Unknown");
		latch.Trigger("CBID");
		Host.Idle();
		assertEquals(Latch.EState.kLatchOpen, latch.GetStatus());
		assertEquals(Arrays.asList(), SdkCalls());
	}
}
