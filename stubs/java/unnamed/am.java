package unnamed;

import android.content.Intent;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): a handler of the pricing service's intents.
 */
public interface am {
	void a(Intent intent);
}
