package com.d3p.mpq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Google Play billing backend for the commerce manager. Requests run one at a time through
 * m_PendingRequests, and every Internal* handler must end in exactly one ResolveRequest of its own
 * type, either directly or from an async callback.
 */
public class YorkAndroidGooglePlayCommerceManager extends YorkAndroidCommerceManager
{
	@Override
	public void Initialize()
	{
	}

	/** IAB Manager Shutdown **/
	@Override
	public void Shutdown()
	{
		// Shutdown only takes effect while requests are queued; with an empty queue it does
		// nothing. ResolveRequest clears the flag once the queue drains.
		synchronized (this.m_Mutex)
		{
			if (this.m_PendingRequests.size() > 0)
			{
				this.m_bShutdown = true;
			}
		}
	}

	/** IAB Manager Accessor Functions **/
	@Override
	public String GetItemDescription(String _sItemID)
	{
		SkuDetails kDetails = this.RetrieveItem(_sItemID);
		return (null == kDetails ? "" : kDetails.getDescription());
	}
	@Override
	public String GetItemName(String _sItemID)
	{
		SkuDetails kDetails = this.RetrieveItem(_sItemID);
		return (null == kDetails ? "" : kDetails.getTitle());
	}
	@Override
	public String GetItemPrice(String _sItemID)
	{
		SkuDetails kDetails = this.RetrieveItem(_sItemID);
		return (null == kDetails ? "" : kDetails.getPrice());
	}
	@Override
	public String GetCurrencyCode(String _sItemID) {
		SkuDetails kDetails = this.RetrieveItem(_sItemID);
		return (null == kDetails ? "" : kDetails.getCurrencyCode());
	}
	@Override
	public String GetPriceAmountMicros(String _sItemID) {
		// Returns the micros string cached by the last successful refresh, or "" for a SKU that
		// was never returned by a query.
		return (this.m_Micros.containsKey(_sItemID) ? this.m_Micros.get(_sItemID) : "");
	}

	/** IAB Manager Mutator Functions **/
	@Override
	public void AddProductSku(String _sProductSKU)
	{
		synchronized (this.m_Mutex)
		{
			// Duplicates collapse in the set. A new SKU is only queried on the next refresh
			// request.
			this.m_Skus.add(_sProductSKU);
		}
	}
	@Override
	public void RefreshProductInfo()
	{
		synchronized (this.m_Mutex)
		{
			this.EnqueueRequest(new Request(ERequest.kRefreshProductInfo));
			this.TryBeginNextEnqueuedRequest();
		}
	}
	@Override
	public void NotifyProductSkus(Context context, YorkAndroidCommerceManager.EPurchaseResult eResult)
	{
		// Details are pushed to native code only on success, but the broadcast is always sent so
		// listeners learn about failures too.
		if (EPurchaseResult.kResultSuccess == eResult) {
			for (String sId : this.m_SKUDetails.keySet()) {
				SkuDetails kItem = this.m_SKUDetails.get(sId);
				NativeUpdateProduct(sId, kItem.getTitle(), kItem.getDescription(), kItem.getPrice());
			}
		}
		BroadcastProductRefresh(context, eResult);
	}
	@Override
	public void ClearProductSkus() {
	}

	/** IAB Manager Accessor Functions **/
	@Override
	public void ConsumeItem(String _sItemID, String _sProductID)
	{
		// Push a consume request.
		this.EnqueueRequest(new Request(ERequest.kConsumeItem, _sItemID, _sProductID));
		this.TryBeginNextEnqueuedRequest();
	}
	@Override
	public void CompleteTransaction(String _sItemID, String _sProductID, EPurchaseResult _ePurchaseResult)
	{
		// Push a transaction completion request.
		this.EnqueueRequest(new Request(ERequest.kCompleteTransaction, _sItemID, _sProductID, _ePurchaseResult));
		this.TryBeginNextEnqueuedRequest();
	}
	@Override
	public void PurchaseItem(String _sItemID, String _sProductID)
	{
		// Push a request.
		this.EnqueueRequest(new Request(ERequest.kPurchaseItem, _sItemID, _sProductID));
		this.TryBeginNextEnqueuedRequest();
	}
	@Override
	public String[] GetPurchasedConsumableProductIDs() {
		// Keys are product IDs, one per owned or pending purchase. The array is sized to the map
		// at call time.
		synchronized (this.m_Mutex) {
			String [] asRet = new String[m_Purchases.size()];
			int i = 0;
			for (Map.Entry<String, PurchaseData> kEntry : this.m_Purchases.entrySet()) {
				asRet[i] = kEntry.getKey();
				i++;
			}
			return asRet;
		}
	}

	/** Activity Messaging **/
	@Override
	public boolean onActivityResult(int _iRequestCode, int _iResultCode, Intent _kData)
	{
		// Attempt to pass result to the helper.
		synchronized (this.m_Mutex)
		{
			boolean bResult;
			switch (this.m_eState)
			{
			case kReady:
				// Results are forwarded only once setup has succeeded. Otherwise false is returned
				// so the caller can handle the result itself.
				bResult = this.m_InAppPurchasesHelper.handleActivityResult(_iRequestCode, _iResultCode, _kData);
				break;

			default:
				bResult = false;
				break;
			};

			// Report whether the helper handled the result.
			return bResult;
		}
	}
	@Override
	public void onCreate(YorkAndroid _kActivity, Bundle _kSavedInstanceState)
	{
		synchronized (this.m_Mutex)
		{
			// If the app has already been created, do nothing.
			if (EState.kNotCreated != this.m_eState)
			{
				return;
			}

			// Store the new activity reference.
			this.m_Activity = _kActivity;

			// Enqueue start request to notify the client when the plugin is ready.
			this.EnqueueRequest(new Request(ERequest.kStartUp));

			// Attempt to dispatch an internal start up request.
			this.TryBeginNextEnqueuedRequest();
		}
	}
	@Override
	public void onResume()
	{
		synchronized (this.m_Mutex)
		{
			// Refresh only when no purchases are pending.
			if (this.m_Purchases.size() == 0) {
				// While purchases are still held, a refresh would overwrite their PurchaseData
				// (including m_bConsuming), so it is skipped.
				this.EnqueueRequest(new Request(ERequest.kRefreshProductInfo));
				this.TryBeginNextEnqueuedRequest();
			}
		}
	}
	@Override
	public void onPause()
	{
	}
	@Override
	public void onDestroy()
	{
		synchronized (this.m_Mutex)
		{
			if (EState.kNotCreated != this.m_eState)
			{
				// Enqueue a destroy request.
				this.EnqueueRequest(new Request(ERequest.kDestroy));
				this.TryBeginNextEnqueuedRequest();
			}
		}
	}

	private static void LogD(String _sTag, String _sMessage)
	{
		// This condition never holds, so the LogX helpers emit nothing. Only the direct Log.d call
		// in TryBeginNextEnqueuedRequest and the helper's own debug logging reach logcat.
		if (!"ship".equals("ship"))
		{
			Log.d(_sTag, _sMessage);
		}
	}
	private static void LogE(String _sTag, String _sMessage)
	{
		if (!"ship".equals("ship"))
		{
			Log.e(_sTag, _sMessage);
		}
	}
	private static void LogI(String _sTag, String _sMessage)
	{
		if (!"ship".equals("ship"))
		{
			Log.i(_sTag, _sMessage);
		}
	}
	private static void LogW(String _sTag, String _sMessage)
	{
		if (!"ship".equals("ship"))
		{
			Log.w(_sTag, _sMessage);
		}
	}

	private enum EState
	{
		kNotCreated,
		kReady,
		kStartError,
	}
	private enum ERequest
	{
		kInvalid,
		kStartUp,
		kRefreshProductInfo,
		kConsumeItem,
		kCompleteTransaction,
		kPurchaseItem,
		kDestroy,
	}
	private static final String TAG = "SEOUL GPL IAP";
	/**
	 * Request codes passed to launchPurchaseFlow cycle through this inclusive range of 1001
	 * values.
	 */
	private static final int kMinResponseIdentifier = 160936053;
	private static final int kMaxResponseIdentifier = 160937053;

	public static final String ksAppPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

	private final Object m_Mutex = new Object();
	private EState m_eState = EState.kNotCreated;
	private YorkAndroid m_Activity = null;
	private IabHelper m_InAppPurchasesHelper = null;
	/**
	 * New requests are added at the front and taken from the back, so getLast/removeLast always
	 * address the oldest request.
	 */
	private LinkedList<Request> m_PendingRequests = new LinkedList<Request>();
	/**
	 * True from dispatch in TryBeginNextEnqueuedRequest until ResolveRequest. This keeps at most
	 * one request in flight.
	 */
	private boolean m_bRequestActive = false;
	/**
	 * While set, completed purchase and refresh callbacks still resolve their requests but skip
	 * native notification.
	 */
	private boolean m_bShutdown = false;
	private HashSet<String> m_Skus = new HashSet<String>();
	private Map<String, SkuDetails> m_SKUDetails = new HashMap<String, SkuDetails>();
	/** Purchases that have been pushed to us. **/
	private Map<String, PurchaseData> m_Purchases = new HashMap<String, PurchaseData>();
	private Map<String, String> m_Micros = new HashMap<String, String>();
	private String m_sCurrencyCode = null;
	/**
	 * Incremented before each use, so the first purchase uses kMinResponseIdentifier + 1.
	 */
	private int m_iResponseIdentifier = kMinResponseIdentifier;

	private class Request
	{
		public ERequest m_eType = ERequest.kInvalid;
		public String m_sItemID = null;
		public String m_sProductID = null;
		/**
		 * Only the four-argument constructor changes this; CompleteTransaction is the only caller
		 * that uses it.
		 */
		public YorkAndroidCommerceManager.EPurchaseResult m_ePurchaseResult = EPurchaseResult.kResultSuccess;

		public Request(ERequest _eType)
		{
			this.m_eType = _eType;
		}
		public Request(ERequest _eType, String _sItemID, String _sProductID)
		{
			this.m_eType = _eType;
			this.m_sItemID = _sItemID;
			this.m_sProductID = _sProductID;
		}
		public Request(ERequest _eType, String _sItemID, String _sProductID, EPurchaseResult _ePurchaseResult)
		{
			this.m_eType = _eType;
			this.m_sItemID = _sItemID;
			this.m_sProductID = _sProductID;
			this.m_ePurchaseResult = _ePurchaseResult;
		}

		@Override
		public String toString()
		{
			return new StringBuilder()
			.append(m_eType)
			.append(m_sItemID != null ? " " + m_sItemID : "")
			.append(m_sProductID != null ? " " + m_sProductID : "")
			.toString();
		}
	}
	
	private class PurchaseData
	{
		public Purchase m_Purchase = null;
		/**
		 * Set just before an async consume starts, so RetrievePending skips entries already being
		 * consumed.
		 */
		public boolean m_bConsuming = false;

		public PurchaseData(Purchase _kPurchase)
		{
			this.m_Purchase = _kPurchase;
		}
	}

	public static EPurchaseResult ToPurchaseResult(IabResult _kResult)
	{
		switch (_kResult.getResponse())
		{
		// Maps the helper's response code to the engine enum. Both OK and ITEM_ALREADY_OWNED count
		// as success.
		case IabHelper.BILLING_RESPONSE_RESULT_OK:
			return EPurchaseResult.kResultSuccess;

		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
			return EPurchaseResult.kResultProductUnavailable;

		// Treating ITEM_ALREADY_OWNED as success lets the purchase path continue and record the
		// purchase as if it had just been bought.
		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			return EPurchaseResult.kResultSuccess;

		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
			return EPurchaseResult.kResultItemNotOwned;

		case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
			return EPurchaseResult.kResultCanceled;
			
		case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
			return EPurchaseResult.kResultFailure;

		case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			return EPurchaseResult.kResultNotSignedInOnline;

		case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
			return EPurchaseResult.kResultCantMakePayments;

		// Any response not listed, including codes outside the listed set, is reported as a
		// generic failure.
		default: 
			return EPurchaseResult.kResultFailure;
		}
	}

	private void EnqueueRequest(Request _kRequest)
	{
		synchronized (this.m_Mutex)
		{
			// Warn if a request of the same type is already pending.
			for (Request kRequest : this.m_PendingRequests)
			{
				// A duplicate type only logs; the new request is still queued and runs after the
				// earlier one.
				if (kRequest.m_eType == _kRequest.m_eType)
				{
					if (_kRequest.m_eType == ERequest.kConsumeItem)
					{
						YorkAndroidGooglePlayCommerceManager.LogE(YorkAndroidGooglePlayCommerceManager.TAG, "Attempting to consume item while another item is already being consumed.");
					}
					else if (_kRequest.m_eType == ERequest.kPurchaseItem)
					{
						YorkAndroidGooglePlayCommerceManager.LogE(YorkAndroidGooglePlayCommerceManager.TAG, "Attempting to purchase item while another item is already being purchase.");
					}
				}
			}

			YorkAndroidGooglePlayCommerceManager.LogD(YorkAndroidGooglePlayCommerceManager.TAG, "Enqueueing Request " + _kRequest);

			// Add the request to the back of the queue.
			this.m_PendingRequests.addFirst(_kRequest);
		}
	}

	private void InternalConsumeItem(String _sProductID)
	{
		PurchaseData kData = this.m_Purchases.get(_sProductID);
		if (null == kData)
		{
			YorkAndroidGooglePlayCommerceManager.LogW(TAG, "Attempted to consume item " + _sProductID + " with no mapped purchase. Ignoring.");

			// We actually can just fail here.
			NativePurchaseComplete("", EPurchaseResult.kResultCanceled.ordinal());

			// Resolve the request.
			this.ResolveRequest(ERequest.kConsumeItem);

			// If outstanding purchases is 0, enqueue a refresh of item data.
			//  We periodically deque purchases from Google. If there's an error or if
			//  we ended up scheduling an invalid transaction and we currently have nothing
			//  left to purchase, we refresh the item info /again/ to make sure we have
			//  something queued up
			if (0 == this.m_Purchases.size())
			{
				// Lastly, we enqueue a request to refresh the item
				// info. This will get at last the user's currency
				// info.
				this.EnqueueRequest(new Request(ERequest.kRefreshProductInfo));

				// Make sure we kick off a pending.
				this.TryBeginNextEnqueuedRequest();
			}

			// Kick off new transactions.
			this.TryBeginNextEnqueuedRequest();
		}
		else
		{
			// Asynchronously consume the item.
			this.UnsynchronizedConsumeItem(_sProductID, kData);
		}
	}
	
	private void InternalCompleteTransaction(String _sProductID, YorkAndroidCommerceManager.EPurchaseResult _ePurchaseResult)
	{
		// Without a mapped purchase the request is resolved without any native completion
		// callback, unlike InternalConsumeItem.
		PurchaseData kData = this.m_Purchases.get(_sProductID);
		if (null == kData)
		{
			YorkAndroidGooglePlayCommerceManager.LogW(TAG, "Attempted to complete transaction for item " + _sProductID + " with no mapped purchase. Ignoring.");

			// Resolve the request.
			this.ResolveRequest(ERequest.kCompleteTransaction);

			// Kick off new transactions.
			this.TryBeginNextEnqueuedRequest();
		}
		else
		{
			// Asynchronously consume the item.
			this.UnsynchronizedCompleteTransaction(_sProductID, kData.m_Purchase, _ePurchaseResult);
		}
	}

	/** Launches the purchase flow for the given product. **/
	private void InternalPurchaseItem(final String _sItemID, final String _sProductID)
	{
		if (EState.kReady != this.m_eState)
		{
			// This resolves the request immediately with a network error, so the purchase never
			// reaches the helper.
			this.UnsynchronizedPurchaseComplete(_sProductID, null, EPurchaseResult.kResultNetworkError, ERequest.kPurchaseItem);
		}
		else
		{
			// Example: after 160937053 the next value is 160937054, which wraps back to 160936053.
			this.m_iResponseIdentifier++;
			if (this.m_iResponseIdentifier > kMaxResponseIdentifier)
			{
				this.m_iResponseIdentifier = kMinResponseIdentifier;
			}

			this.m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					m_InAppPurchasesHelper.launchPurchaseFlow(m_Activity, _sProductID, m_iResponseIdentifier, new IabHelper.OnIabPurchaseFinishedListener(){
						@Override
						public void onIabPurchaseFinished(IabResult _kResult, Purchase _kInfo)
						{
							Boolean bRequestProductInfo = false;
							synchronized (m_Mutex)
							{
								EPurchaseResult ePurchaseResult = ToPurchaseResult(_kResult);
								if (EPurchaseResult.kResultSuccess != ePurchaseResult)
								{
									UnsynchronizedPurchaseComplete(_sProductID, null, ePurchaseResult, ERequest.kPurchaseItem);
								}
								else
								{
									// If shutting down, no longer complete.
									if (m_bShutdown)
									{
										UnsynchronizedPurchaseComplete(_sProductID, null, ePurchaseResult, ERequest.kPurchaseItem);
										return;
									}

									// A success with no Purchase still resolves as bought when a
									// purchase for this product is already mapped, for example one
									// restored by a refresh.
									if (_kInfo == null)
									{
										// No info and no mapped purchase: treat
										// as a failure.
										if (m_Purchases.get(_sProductID) == null)
										{
											// Complete the pending transaction.
											UnsynchronizedPurchaseComplete(_sProductID, null, EPurchaseResult.kResultFailure, ERequest.kPurchaseItem);
											return;
										}
									}
									else
									{
										// Only if the info isn't null do we actually add
										// the key to the purchases list.
										m_Purchases.put(_sProductID, new PurchaseData(_kInfo));
									}

									// Resolve the request.
									ResolveRequest(ERequest.kPurchaseItem);

									// Need to refresh product info.
									bRequestProductInfo = true;
								}
							}

							// Runs outside the mutex so native code can call back into this
							// manager without holding the lock.
							if (bRequestProductInfo)
							{
								NativeRequestProduct(_sItemID);
							}
						}
					});
				}
			});
		}
	}

	private SkuDetails RetrieveItem(String _sItemID)
	{
		if (this.m_SKUDetails.containsKey(_sItemID))
		{
			return this.m_SKUDetails.get(_sItemID);
		}
		else
		{
			return null;
		}
	}

	private String FormatToken(Purchase _kInfo)
	{
		String sRet = "";
		if (null != _kInfo)
		{
			String sOriginalJson = _kInfo.getOriginalJson();
			String sSignature = _kInfo.getSignature();

			// Example: signature "S" and JSON "{...}" produce "S|{...}". A null purchase yields
			// "", and a null field is formatted as "null".
			sRet = String.format("%s|%s", sSignature, sOriginalJson);
		}
		return sRet;
	}


	/** Attempts to find a non-consumed purchase in the data store. If not ID can be found, returns the empty string. **/
	private String RetrievePending()
	{
		// HashMap order is unspecified, so when several purchases qualify, any one of them may be
		// returned.
		for (Map.Entry<String, PurchaseData> kItem : this.m_Purchases.entrySet())
		{
			if (!kItem.getValue().m_bConsuming)
			{
				return kItem.getKey();
			}
		}

		return "";
	}

	private void ResolveRequest(ERequest _eRequestType)
	{
		YorkAndroidGooglePlayCommerceManager.LogD(TAG, "Resolving Request " + _eRequestType);
		int iSize;
		Request kNext = null;
		synchronized (this.m_Mutex)
		{
			if (this.m_PendingRequests.size() == 0)
			{
				YorkAndroidGooglePlayCommerceManager.LogE(TAG, "ResolveRequest (" + _eRequestType + ") called with no pending request.");
				return;
			}

			// Validate the request.
			Request kRequest = this.m_PendingRequests.removeLast();
			// The oldest request must be of the type being resolved; the request is removed before
			// this check is made.
			if (kRequest.m_eType != _eRequestType)
			{
				YorkAndroidGooglePlayCommerceManager.LogE(TAG, "ResolveRequest (" + _eRequestType + ") called but last request is " + kRequest.m_eType);
				return;
			}

			// Record the remaining size of the queue.
			iSize = this.m_PendingRequests.size();
			// Cleared before the start-up retry branch and TryBeginNextEnqueuedRequest, so either
			// can dispatch the next request.
			this.m_bRequestActive = false;

			// Get the next request, if present, for signaling.
			if (iSize > 0)
			{
				kNext = this.m_PendingRequests.getLast();
			}
		}	
		
		// Sometimes, if a start request fails, we
		//  signal errors for any pending refresh
		//  requests.
		if (iSize > 0)
		{
			// After a failed start-up, a following refresh is failed to the client instead of run.
			// Running it would reach the kStartError branch and queue yet another start-up.
			if (_eRequestType == ERequest.kStartUp &&
				this.m_eState == EState.kStartError &&
				kNext.m_eType == ERequest.kRefreshProductInfo)
			{
				// Signal an error.
				YorkAndroidGooglePlayCommerceManager.LogD(TAG, "Canceling " + ERequest.kRefreshProductInfo + ". Start up request failed.");
				this.NotifyProductSkus(this.m_Activity, YorkAndroidCommerceManager.EPurchaseResult.kResultFailure);

				// Recursively resolve the pending refresh request.
				this.ResolveRequest(ERequest.kRefreshProductInfo);
				return;
			}
		}
		else
		{
			// No more enqueued requests. Clear the shutdown state.
			this.m_bShutdown = false;
		}

		// Try to trigger the next request if necessary.
		this.TryBeginNextEnqueuedRequest();
	}

	private void TryBeginNextEnqueuedRequest()
	{
		Request kRequest;
		synchronized (this.m_Mutex)
		{
			// Only the oldest request is ever started. Any call made while a request is active is
			// a no-op, so redundant calls are harmless.
			if (this.m_bRequestActive || 0 == this.m_PendingRequests.size())
			{
				Log.d("Seoul", "Pending Request " + this.m_bRequestActive + ", Queue " + this.m_PendingRequests.size());
				return;
			}

			// Grab the oldest entry in the queue.
			kRequest = this.m_PendingRequests.getLast();

			// Validate nad trigger the request.
			switch (kRequest.m_eType)
			{
			case kStartUp:
			case kRefreshProductInfo:
			case kConsumeItem:
			case kCompleteTransaction:
			case kPurchaseItem:
			case kDestroy:
				// Allow the request to be dispatched.
				this.m_bRequestActive = true;
				break;

			default:
				// Unknown request leaves no request active.
				this.m_bRequestActive = false;
				return;
			};
		}

		// Debug logging.
		YorkAndroidGooglePlayCommerceManager.LogD(TAG, "Beginning Request " + kRequest);

		// Switch on the request type.
		switch (kRequest.m_eType)
		{
		// Dispatch happens outside the lock. Synchronous failure paths resolve and start the next
		// request recursively, so the stack grows with each consecutive immediate failure.
		case kConsumeItem:
			this.InternalConsumeItem(kRequest.m_sProductID);
			break;

		case kStartUp:
			this.InternalStartUp();
			break;

		case kRefreshProductInfo:
			this.InternalRefreshProductInfo();
			break;

		case kPurchaseItem:
			this.InternalPurchaseItem(kRequest.m_sItemID, kRequest.m_sProductID);
			break;

		case kCompleteTransaction:
			this.InternalCompleteTransaction(kRequest.m_sProductID, kRequest.m_ePurchaseResult);
			break;

		case kDestroy:
			this.InternalDestroy();
			break;

		default:
			// Unknown request.
			YorkAndroidGooglePlayCommerceManager.LogD(TAG, "Unknown Request " + kRequest.m_eType);
			break;
		};
	}
	
	private void InternalStartUp()
	{
		// Destroy the existing helper.
		this.ClearProductSkus();
		// A start-up retried after kStartError disposes the failed helper first, so two helpers
		// never coexist.
		if (this.m_InAppPurchasesHelper != null)
		{
			this.m_InAppPurchasesHelper.dispose();
			this.m_InAppPurchasesHelper = null;
		}

		// Rebuild the helper.
		this.UnsynchronizedStartSetup();
	}

	/** Releases the helper and resets all state. **/
	private void InternalDestroy()
	{
		// Clear all cached information.
		this.ClearProductSkus();
		// Pending purchases are dropped locally without being consumed; the next refresh after
		// onCreate restores owned items from inventory.
		this.m_Purchases.clear();

		// Dispose and reset the helper to NULL.
		this.m_InAppPurchasesHelper.dispose();
		this.m_InAppPurchasesHelper = null;
		this.m_Activity = null;
		// Resetting to kNotCreated lets a later onCreate queue a fresh start-up.
		this.m_eState = EState.kNotCreated;
		this.m_bShutdown = false;

		// Resolve the destroy request.
		this.ResolveRequest(ERequest.kDestroy);
	}
	
	/**
	 * In the kStartError branch the order matters. The start-up is queued before the refresh is
	 * resolved, so ResolveRequest dispatches the start-up next, and the re-queued refresh runs
	 * after it. The final TryBeginNextEnqueuedRequest is then a no-op.
	 */
	private void InternalRefreshProductInfo()
	{
		// If not yet created, can't query.
		if (this.m_eState == EState.kNotCreated)
		{
			// Refresh request cannot resolve.
			YorkAndroidGooglePlayCommerceManager.LogW(TAG, "RefreshProductInfo called prior to Creation.");
			// Sent out error.
			NotifyProductSkus(this.m_Activity, YorkAndroidCommerceManager.EPurchaseResult.kResultFailure);
			// Resolve.
			this.ResolveRequest(ERequest.kRefreshProductInfo);
		}
		else if (this.m_eState == EState.kStartError)
		{
			// Log.
			YorkAndroidGooglePlayCommerceManager.LogW(TAG, "RefreshProductInfo enqueuing StartUp");
			
			// Enqueue a startup request.
			this.EnqueueRequest(new Request(ERequest.kStartUp));
			
			// Resolve the refresh request.
			this.ResolveRequest(ERequest.kRefreshProductInfo);
			
			// Reenqueue the refresh request.
			this.EnqueueRequest(new Request(ERequest.kRefreshProductInfo));
			
			// Launch.
			this.TryBeginNextEnqueuedRequest();
		}
		else
		{
			this.UnsynchronizedRefreshProductInfo();
		}
	}

	/** Consume the given item. **/
	private void UnsynchronizedConsumeItem(final String _sProductID, PurchaseData _kExisting)
	{
		// The flag is set synchronously, before the UI-thread hop, so the entry is marked even if
		// the consume has not started yet.
		_kExisting.m_bConsuming = true;
		final Purchase kInfo = _kExisting.m_Purchase;
		this.m_Activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// Consume the item.
				m_InAppPurchasesHelper.consumeAsync(kInfo, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase _kInfo, IabResult _kResult)
					{
						synchronized (m_Mutex)
						{
							EPurchaseResult ePurchaseResult = ToPurchaseResult(_kResult);
							YorkAndroidGooglePlayCommerceManager.LogI(TAG, "Consumed: " + _sProductID);
	
							// Erase from consumables.
							m_Purchases.remove(_sProductID);
	
							// Notify completion.
							UnsynchronizedPurchaseComplete(_sProductID, _kInfo, ePurchaseResult, ERequest.kConsumeItem);
						}
					}
				});
			}
		});
	}

	/** Complete the given transaction. **/
	private void UnsynchronizedCompleteTransaction(final String _sProductID, final Purchase _kInfo, final EPurchaseResult _eResult)
	{
		// The client's _eResult is reported, not the consume outcome, and the entry is removed
		// from m_Purchases even if the consume failed.
		this.m_Activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// Consume the item.
				m_InAppPurchasesHelper.consumeAsync(_kInfo, new IabHelper.OnConsumeFinishedListener() {

					@Override
					public void onConsumeFinished(Purchase _kInfo, IabResult _kResult)
					{
						synchronized (m_Mutex)
						{
							YorkAndroidGooglePlayCommerceManager.LogI(TAG, "Consumed (Complete): " + _sProductID);

							// Erase from consumables.
							m_Purchases.remove(_sProductID);

							// Notify completion.
							UnsynchronizedPurchaseComplete(_sProductID, _kInfo, _eResult, ERequest.kCompleteTransaction);
						}
					}
				});
			}
		});
	}

	/** Called when a purchase flow has completed. Does bookkeeping and pruning operations. **/
	private void UnsynchronizedPurchaseComplete(String _sProductID, Purchase _kPurchase, EPurchaseResult _ePurchaseResult, ERequest _ePurchaseRequestType)
	{
		// If shutting down, no longer complete.
		if (!this.m_bShutdown)
		{
			// Clean the consumables list.
			if (YorkAndroidCommerceManager.EPurchaseResult.kResultSuccess == _ePurchaseResult)
			{
				// Clean up.
				this.m_Purchases.remove(_sProductID);
			}

			// Debug logging.
			YorkAndroidGooglePlayCommerceManager.LogI("Seoul", "Purchase Complete: " + _sProductID + " (" + _ePurchaseResult.toString() + ")");

			// Notify Seoul.
			NativePurchaseComplete(FormatToken(_kPurchase), _ePurchaseResult.ordinal());
		}

		// Resolve the request.
		this.ResolveRequest(_ePurchaseRequestType);

		// If outstanding purchases is 0, enqueue a refresh of item data.
		//  We periodically deque purchases from Google. If there's an error or if
		//  we ended up scheduling an invalid transaction and we currently have nothing
		//  left to purchase, we refresh the item info /again/ to make sure we have
		//  something queued up
		if (0 == this.m_Purchases.size())
		{
			// Lastly, we enqueue a request to refresh the item
			// info. This will get at last the user's currency
			// info.
			this.EnqueueRequest(new Request(ERequest.kRefreshProductInfo));

			// Make sure we kick off a pending.
			this.TryBeginNextEnqueuedRequest();
		}
	}

	/** Query inventory asynchronously. **/
	private void UnsynchronizedRefreshProductInfo()
	{
		this.m_Activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// The SKU set is copied at query time, so SKUs added during the query wait for the
				// next refresh.
				ArrayList<String> aSkus;
				synchronized (m_Mutex)
				{
					aSkus = new ArrayList<String>(m_Skus);
				}
				m_InAppPurchasesHelper.queryInventoryAsync(true, aSkus, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult _kResult, Inventory _kInventory)
					{
						EPurchaseResult ePurchaseResult = EPurchaseResult.kResultSuccess;
						Boolean bNotifyProductSkus = false;

						synchronized (m_Mutex)
						{
							// If shutting down, no longer complete.
							if (!m_bShutdown)
							{
								bNotifyProductSkus = true;
	
								// Convert the results.
								ePurchaseResult = ToPurchaseResult(_kResult);
	
								// Update cached items.
								if (ePurchaseResult == EPurchaseResult.kResultSuccess &&
									_kInventory != null)
								{
									// Update the registered purchases map.
									for (String sProductId : _kInventory.getAllOwnedSkus())
									{
										// Each owned SKU replaces any existing entry with a fresh
										// PurchaseData, resetting m_bConsuming to false.
										m_Purchases.put(sProductId, new PurchaseData(_kInventory.getPurchase(sProductId)));
									}
	
									for (String sSku : m_Skus)
									{
										SkuDetails kDetails = _kInventory.getSkuDetails(sSku);
										if (kDetails != null)
										{
											m_SKUDetails.put(sSku, kDetails);
											m_Micros.put(sSku, kDetails.getPriceAmountMicros());
											// With several SKUs, the currency of the last one
											// iterated wins.
											m_sCurrencyCode = kDetails.getCurrencyCode();
										}
									}
								}
							}
	
							// Resolve the refresh request.
							ResolveRequest(ERequest.kRefreshProductInfo);
						}

						// Currency code is set independent of whether or not
						// we have any actual products to report - still need
						// to report whether or not we have been able to get
						// the user's current currency.
						if (m_sCurrencyCode != null)
						{
							// These native calls run outside the mutex and even after a failed or
							// shut-down query. The currency code may come from an earlier refresh.
							NativeSetUserCurrencyCode(m_sCurrencyCode);
						}

						// Notify that pending purchases have been received.
						NativeReceivedPendingPurchases();

						// Notify the product info.
						if (bNotifyProductSkus)
						{
							NotifyProductSkus(m_Activity, ePurchaseResult);
						}
					}
				});
			}
		});
	}
	
	void UnsynchronizedStartSetup()
	{
		// Create the helper.
		this.m_InAppPurchasesHelper = new IabHelper(this.m_Activity, ksAppPublicKey);

		// Turn on debug logging.
		this.m_InAppPurchasesHelper.enableDebugLogging(true, "IabHelper");

		// Kick off setup.
		this.m_InAppPurchasesHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult _kResult)
			{
				synchronized (m_Mutex)
				{
					// A failed setup leaves kStartError. The next refresh queues another start-up,
					// and purchases meanwhile report network errors.
					m_eState = (_kResult.isSuccess() ? EState.kReady : EState.kStartError);

					// Drain one request.
					ResolveRequest(ERequest.kStartUp);
				}
			}
		});
	}
}
