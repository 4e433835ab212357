/*
 * Robolectric shadow: each @Implementation method runs in tests in place of the same-named static
 * method of YorkAndroidCommerceManager, so none of that class's own code runs; the shadow only
 * hands the call's name and arguments to Engine.Record and returns nothing else to the caller.
 */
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

	@Implementation
	protected static void NativeDescribeWall(String sWall, String sHeading, String sShortTitle, String sUrgency) {
		Engine.Record("NativeDescribeWall", sWall, sHeading, sShortTitle, sUrgency);
	}

	@Implementation
	protected static void NativeInitializeWall(String sWall, int iSlots) {
		Engine.Record("NativeInitializeWall", sWall, iSlots);
	}

	@Implementation
	protected static void NativeDescribePack(String sWall, int iSlot, String sProduct, String sTitle, String sSubTitle, String sPrice) {
		Engine.Record("NativeDescribePack", sWall, iSlot, sProduct, sTitle, sSubTitle, sPrice);
	}

	@Implementation
	protected static void NativeApplyCurrency(String sWall, int iSlot, String sCurrency, int iAmount) {
		Engine.Record("NativeApplyCurrency", sWall, iSlot, sCurrency, iAmount);
	}

	@Implementation
	protected static void NativeApplySale(String sWall, int iSlot, String sBadge, String sAdjustment, String sCurrency, int iAmount) {
		Engine.Record("NativeApplySale", sWall, iSlot, sBadge, sAdjustment, sCurrency, iAmount);
	}

	@Implementation
	protected static void NativeDecorateSlot(String sWall, int iSlot, String sImage) {
		Engine.Record("NativeDecorateSlot", sWall, iSlot, sImage);
	}
}
