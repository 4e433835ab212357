package engine;

import android.app.AlertDialog;
import android.widget.TextView;

import com.d3p.mpq.R;
import com.d3p.mpq.YorkAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see the README): launches YorkAndroid under Robolectric, as Android would, with
 * -Dengine.print=true printing each call the engine receives; then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void Run() {
		ActivityController<YorkAndroid> controller = Host.Launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("download dialog: " + ((TextView) dialog.findViewById(R.id.statusText)).getText());
		}
		controller.pause().stop().destroy();
		Host.Idle();
	}
}
