package engine;

import com.d3p.mpq.YorkAndroidCommerceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (C++, not rebuilt here): YorkAndroidCommerceManager's
 * native methods, each recorded in Engine.
 */
@Implements(YorkAndroidCommerceManager.class)
public class ShadowYorkAndroidCommerceManager {
	@Implementation
	protected static void NativeRequestProduct(String sProduct) {
		Engine.Record("NativeRequestProduct", sProduct);
	}

	@Implementation
	protected static void NativeUpdateProduct(String sSku, String sName, String sDescription, String sPrice) {
		Engine.Record("NativeUpdateProduct", sSku, sName, sDescription, sPrice);
	}

	@Implementation
	protected static void NativeSetUserCurrencyCode(String sCurrencyCode) {
		Engine.Record("NativeSetUserCurrencyCode", sCurrencyCode);
	}

	@Implementation
	protected static void NativePurchaseComplete(String sPayloadData, int iResult) {
		Engine.Record("NativePurchaseComplete", sPayloadData, iResult);
	}

	@Implementation
	protected static void NativeReceivedPendingPurchases() {
		Engine.Record("NativeReceivedPendingPurchases");
	}

	@Implementation
	protected static void NativePurchasedConsumableProductsUpdated() {
		Engine.Record("NativePurchasedConsumableProductsUpdated");
	}
}
