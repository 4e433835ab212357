package engine;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.d3p.mpq.YorkAndroid;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host's part (Android and the engine's thread, not rebuilt here): launches
 * YorkAndroid in a new process, runs the services it starts and runs what they queue.
 */
public class Host {
	public static ActivityController<YorkAndroid> Launch() {
		NewProcess();
		// Background tasks run at once, on the thread that starts them, so a run is repeatable.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<YorkAndroid> controller = Robolectric.buildActivity(YorkAndroid.class).setup();
		Idle();
		RunStartedServices();
		return controller;
	}

	/** Starts each service that was asked to start, with the intent that asked for it. */
	@SuppressWarnings("unchecked")
	public static void RunStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(serviceClass)) {
					Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass, intent).create().handleIntent();
				} else {
					Robolectric.buildService((Class<? extends Service>) serviceClass, intent).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			Idle();
		}
	}

	/** A new process: the pricing SDK's process-wide singletons start over. */
	public static void NewProcess() {
		try {
			for (String[] singleton : new String[][] { { "unnamed.ao", "h" }, { "com.dormevo.api.DormeVo", "instance" } }) {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what waits on the main looper. */
	public static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
