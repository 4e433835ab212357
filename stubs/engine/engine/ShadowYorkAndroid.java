package engine;

import com.d3p.mpq.YorkAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Stand-in for the game's native engine (C++, not rebuilt here): YorkAndroid's native methods,
 * each recorded in Engine. The CRC check answers plainly: the file is there and readable.
 */
@Implements(YorkAndroid.class)
public class ShadowYorkAndroid extends ShadowActivity {
	@Implementation
	protected static void NativeOnRegisteredForRemoteNotifications(long pUserData, String sRegistrationId) {
		Engine.Record("NativeOnRegisteredForRemoteNotifications", pUserData, sRegistrationId);
	}

	@Implementation
	protected static boolean NativeRunCrc32CheckOnSarFile(String sSarFilePath) {
		Engine.Record("NativeRunCrc32CheckOnSarFile", sSarFilePath);
		return new File(sSarFilePath).canRead();
	}

	@Implementation
	protected static void NativeDoAnalyticsForStartDownload() {
		Engine.Record("NativeDoAnalyticsForStartDownload");
	}

	@Implementation
	protected static void NativeDoAnalyticsForFinishDownload() {
		Engine.Record("NativeDoAnalyticsForFinishDownload");
	}

	@Implementation
	protected static void NativeStartupDownloadChecksComplete() {
		Engine.Record("NativeStartupDownloadChecksComplete");
	}
}
