package unnamed;

import com.dormevo.api.Grant;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the SDK's configuration.
 */
public class ci {
	private final Grant a = new Grant();

	/** What a purchase grants when its own grant is not known. */
	public Grant getFallbackGrant() {
		return a;
	}
}
