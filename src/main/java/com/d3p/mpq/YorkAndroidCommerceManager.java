/*
 * Defines an abstract in-app commerce backend for an Android activity. Subclasses supply lifecycle
 * hooks, product SKU registration and lookup, purchasing, consuming and activity-result handling.
 * Static native methods pass product, purchase and store-wall data into native code. Product
 * refreshes are announced to in-process listeners through a local broadcast whose extra carries
 * the result's ordinal.
 */
package com.d3p.mpq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class YorkAndroidCommerceManager
{
	/**
	 * Result codes travel to receivers as ordinals (see BroadcastProductRefresh), so reordering or
	 * inserting constants changes the integers receivers see; for example, kResultCanceled is sent
	 * as 2.
	 */
	public static enum EPurchaseResult
	{
		kResultSuccess,
		kResultFailure,
		kResultCanceled,
		kResultNetworkError,
		kResultNotSignedInOnline,
		kResultSteamNotRunning,
		kResultSteamOverlayDisabled,
		kResultCantMakePayments,
		
		kResultProductUnavailable,
		kResultItemNotOwned,
		kResultClientInvalid,
		kResultPaymentInvalid,
		kResultInProgress,
		kResultInvalidItem,
	};

	abstract public void onCreate( YorkAndroid activity, Bundle savedInstanceState );
	abstract public void onDestroy();
	abstract public void onPause();
	abstract public void onResume();
	abstract public void Initialize();
	abstract public void Shutdown();
	abstract public void AddProductSku(String sku);
	abstract public void RefreshProductInfo();
	abstract public void ClearProductSkus();

	/**
	 * Receivers must register for this action to hear product refresh broadcasts.
	 */
	public static final String ACTION_BROADCAST_PRODUCTS = "com.d3p.mpq.BROADCAST_PRODUCTS";

	public abstract void NotifyProductSkus( Context context, EPurchaseResult result );

	/**
	 * sendBroadcastSync delivers to the registered local receivers before it returns, so they run
	 * on the calling thread; for kResultSuccess the "code" extra is 0.
	 */
	public static void BroadcastProductRefresh( Context context, EPurchaseResult result )
	{
		Log.d("Seoul", "BroadcastProductRefresh");
		final Intent inform_intent = new Intent( ACTION_BROADCAST_PRODUCTS );
		inform_intent.putExtra( "code", result.ordinal() );
		LocalBroadcastManager.getInstance(context).sendBroadcastSync( inform_intent );
	}

	protected static native void NativeRequestProduct( String sItemID );
	
	public static native void NativeUpdateProduct(	String uSKU,
													String uName,
													String uDescription,
													String uPrice );
	
	protected static native void NativeSetUserCurrencyCode( String sCurrencyCode );
	
	/**
	 * Each per-SKU accessor returns a string, including the micros price amount, so callers do any
	 * numeric parsing themselves.
	 */
	public abstract String GetItemName( String SKU );
	public abstract String GetItemDescription( String SKU );
	public abstract String GetItemPrice( String SKU );
	public abstract String GetCurrencyCode( String SKU );
	public abstract String GetPriceAmountMicros( String SKU );
	
	public abstract void PurchaseItem( String SKU, String PayloadData );
	public abstract void CompleteTransaction( String SKU, String PayloadData, EPurchaseResult result );

	public abstract void ConsumeItem( String SKU, String PayloadData);
	public abstract String[] GetPurchasedConsumableProductIDs();
	
	protected static native void NativePurchaseComplete( String PayloadData, int result );
	protected static native void NativeReceivedPendingPurchases();
	protected static native void NativePurchasedConsumableProductsUpdated();

	protected static native void NativeDescribeWall( String sWall, String sHeading, String sShortTitle, String sUrgency );
	protected static native void NativeInitializeWall( String sWall, int iSlots );
	protected static native void NativeDescribePack( String sWall, int iSlot, String sProduct, String sTitle, String sSubTitle, String sPrice );
	protected static native void NativeApplyCurrency( String sWall, int iSlot, String sCurrency, int iAmount );
	protected static native void NativeApplySale( String sWall, int iSlot, String sBadge, String sAdjustment, String sCurrency, int iAmount );
	protected static native void NativeDecorateSlot( String sWall, int iSlot, String sImage );
	public abstract boolean onActivityResult( int requestCode, int resultCode, Intent data );
}
