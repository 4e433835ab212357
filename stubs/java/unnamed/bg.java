package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormevo.api.PaymentWallAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the pricing cache: the current ads, kept in the SDK's database.
 */
public class bg {
	private final SQLiteOpenHelper a;

	public bg(SQLiteOpenHelper database) {
		a = database;
	}

	/** Replaces the current ads. */
	void a(Map<String, PaymentWallAd> ads) {
		SQLiteDatabase db = a.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("ads", null, null);
			for (Map.Entry<String, PaymentWallAd> entry : ads.entrySet()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(entry.getValue());
				}
				ContentValues row = new ContentValues();
				row.put("key", entry.getKey());
				row.put("ad", bytes.toByteArray());
				db.insert("ads", null, row);
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** The current ads, by key. */
	Map<String, PaymentWallAd> a() {
		Map<String, PaymentWallAd> ads = new LinkedHashMap<String, PaymentWallAd>();
		try (Cursor cursor = a.getReadableDatabase().query("ads", new String[] { "key", "ad" }, null, null, null, null, "rowid")) {
			while (cursor.moveToNext()) {
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)))) {
					ads.put(cursor.getString(0), (PaymentWallAd) in.readObject());
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return ads;
	}
}
