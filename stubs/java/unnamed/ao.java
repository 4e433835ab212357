package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the app component, one per process. Its parts: b the intent dispatcher,
 * c the configuration, d the database, e the promotion manager (on and off screen), f the
 * sessions, g the server key.
 */
public class ao {
	/** The SDK's log tag. */
	public static final String a = "DormeVo";

	private static ao h;

	public final ac b = new ac();
	public final ci c = new ci();
	public final SQLiteOpenHelper d;
	public final ad e;
	public final ar f;
	public final ee g = new ee();
	final Context i;
	private final long j = System.currentTimeMillis();

	private ao(Context context) {
		i = context.getApplicationContext();
		d = new SQLiteOpenHelper(i, "dormevo.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE ads (key TEXT PRIMARY KEY, ad BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		f = new ar(this);
		e = new ad(f);
	}

	/** Pricing.init: creates the component once. */
	public static synchronized ao a(Context context, Locale locale) {
		Log.i(a, "init, locale " + locale);
		return a(context);
	}

	public static synchronized ao a(Context context) {
		if (h == null) {
			h = new ao(context);
		}
		return h;
	}

	/** The component, or null before init. */
	public static synchronized ao a() {
		return h;
	}

	/** The promotion manager. */
	public static ad b(Context context) {
		return a(context).e;
	}

	public ci c() {
		return c;
	}

	/** When the component was created. */
	public static long d() {
		return a().j;
	}

	/** The pricing service has started. */
	public static void e() {
		Log.i(a, "PricingService started");
	}

	/** The pricing service has stopped. */
	public static void f() {
		Log.i(a, "PricingService stopped");
	}
}
