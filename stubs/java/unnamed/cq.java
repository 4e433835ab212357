package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): a store of the promotion manager's data in the SDK's database.
 */
public class cq {
	public cq(SQLiteOpenHelper database) {
	}
}
