/*
 * Connects the game's store layer to the Amazon in-app purchasing service. The game registers its
 * SKUs, which are stored under package-qualified Amazon SKUs; onResume and RefreshProductInfo then
 * queue user-data, purchase-update and product-data requests, and each RequestId stays in
 * m_Requests until the PurchasingObserver callback for it arrives. Responses fill m_tInventory
 * with products and m_tReceipts with receipts, both keyed by the game's SKU, and results go back
 * to the game through the Native* methods. State, maps and pending requests are guarded by
 * m_Mutex, and shutdown begun by onDestroy finishes only once no request is pending.
 */
package com.d3p.mpq;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

public class YorkAndroidAmazonCommerceManager
	extends YorkAndroidCommerceManager
{

	//__________________________________________________________________________
	// Public commerce manager implementation
	
	public void onCreate(
		YorkAndroid activity,
		Bundle savedInstanceState
		)
	{
		synchronized( m_Mutex )
		{		
		    //
		    // Initialize 
		    //
		    
		    m_sPackageName = activity.getPackageName();		
			
			// The listener is registered only on the first onCreate; later calls find the state
			// past inactive and skip it.
			if( EState.kStateInactive == m_eState )
			{
			    m_eState = EState.kStateAlive;	
			    
			    //
			    // Register with the Purchasing service			    
			    //
			    
			    PurchasingService.registerListener( activity.getApplicationContext(), new PurchasingObserver() );
			    
			    if( PurchasingService.IS_SANDBOX_MODE )
			    {
			        Log.d( TAG, "Amazon Store Running in Sandbox Mode!" );
			    }
			}
		}
	}
	
	public void Initialize()
	{}
	
	public void onResume()
	{	
		synchronized( m_Mutex )
		{					
			// Requests are queued only while alive, so a resume after onDestroy sends nothing.
			if( EState.kStateAlive == m_eState )
			{
			    //
			    // Get user data, old transactions and product data
			    //
			    
                m_Requests.add( PurchasingService.getUserData() );
			    m_Requests.add( PurchasingService.getPurchaseUpdates(false) );
			    
			    // Product data is only requested once at least one SKU has been registered.
			    if( m_tSKU.size() > 0 )
			    {
			    	m_Requests.add( PurchasingService.getProductData( m_tSKU.keySet() ) );
			    }
			}
		}
	}
	
	public void Shutdown()
	{}		

	public void onDestroy()
	{
		synchronized( m_Mutex )
		{
			// Any state other than dead becomes shutdown, including inactive.
			if( EState.kStateDead != m_eState )
			{			
				m_eState = EState.kStateShutdown;
			}
			
			// With requests still pending the state stays shutdown; Succeed calls onDestroy again
			// after each successful response, and the move to dead happens once m_Requests is
			// empty.
			if( ( EState.kStateShutdown == m_eState ) && ( m_Requests.size() == 0 ) )
			{
				m_eState = EState.kStateDead;
			}
		}
	}
	
	public void DebugFakePurchase()
	{}
	
	public boolean onActivityResult(
		int iRequestCode,
		int iResultCode,
		Intent data
		)
	{	
		// There is no activity result
		return false;
	}
	
	public void ClearProductSkus()
	{
	    synchronized( m_Mutex )
	    {
			// Both maps are cleared, so the name, description and price getters return empty
			// strings until SKUs are added again and product data is fetched.
			m_tSKU.clear();
	        m_tInventory.clear();
		}
	}
	
	public String GetItemDescription(
		String sYorkSKU
		)
	{
	    synchronized( m_Mutex )
	    {
	        // Inventory is keyed by the game's SKU; an unknown SKU, or one whose data has not
	        // arrived yet, gives an empty string.
	        Product p = m_tInventory.get( sYorkSKU );
	        return p != null ? p.getDescription() : "";
		}
	}
	
	public String GetItemName(
		String sYorkSKU
		)
	{
	    synchronized( m_Mutex )
	    {
	        Product p = m_tInventory.get( sYorkSKU );
	        return p != null ? p.getTitle() : "";
		}
	}
	

	public String GetItemPrice(
		String sYorkSKU
		)
	{
	    synchronized( m_Mutex )
	    {
	        Product p = m_tInventory.get( sYorkSKU );
	        return p != null ? p.getPrice() : "";
		}
	}
	
	//__________________________________________________________________________
	// Public method extensions
	
	public String GetItemUSDPrice(
		String sYorkSKU
		)
	{
        return "";
	}
	
	public void SetItemUSDPrice(
		String sYorkSKU,
		String sPrice
		)
	{
	}
	
	public void AddProductSku(
		String sYorkSKU
		)
	{
	    synchronized( m_Mutex )
	    {
		    // The capacity covers both strings, the '.' separator and one spare character.
		    StringBuffer oFullSKU = new StringBuffer( m_sPackageName.length() + sYorkSKU.length() + 1 + 1 );
		    oFullSKU.append( m_sPackageName );
		    oFullSKU.append( '.' );
		    oFullSKU.append( sYorkSKU );
		    
		    String sAmazonSKU = oFullSKU.toString();
		    
	    	// Keyed by the Amazon SKU with the game's SKU as value; for example, package
	    	// "com.d3p.mpq" and SKU "gems" give the key "com.d3p.mpq.gems" and the value "gems".
	    	// Responses map Amazon SKUs back through this table.
	    	m_tSKU.put( sAmazonSKU, sYorkSKU );
		}		
	}
	
	public void RefreshProductInfo()
	{
		synchronized( m_Mutex )
		{
			if( ( EState.kStateAlive == m_eState ) && ( m_tSKU.size() > 0 ) )
			{
		    	m_Requests.add( PurchasingService.getProductData( m_tSKU.keySet() ) );
			}
		}
	}
	
	public void ConsumeItem(
		String sYorkSKU
		)
	{
		// Consuming an item completes its held receipt with a success result.
		CompleteTransaction( sYorkSKU, EPurchaseResult.kResultSuccess );
	}
	
	public void CompleteTransaction(
		String sYorkSKU,
		EPurchaseResult eResult
		)
	{
	    synchronized( m_Mutex )
	    {
			Receipt r = m_tReceipts.get( sYorkSKU );
			
			// A canceled receipt is reported with the canceled result's name as its receipt text
			// and marked unavailable to Amazon; any other is reported with the receipt's string
			// form and marked fulfilled.
			if( r.isCanceled() )
			{				
				NativePurchaseComplete( sYorkSKU, EPurchaseResult.kResultCanceled.toString(), eResult.ordinal(), "" );
				PurchasingService.notifyFulfillment( r.getReceiptId(), FulfillmentResult.UNAVAILABLE );
			}				
			else
			{	
				NativePurchaseComplete( sYorkSKU, r.toString(), eResult.ordinal(), "" );					
				PurchasingService.notifyFulfillment( r.getReceiptId(), FulfillmentResult.FULFILLED );
			}
				
	        StringBuffer oMsg = new StringBuffer();
			oMsg.append( "Amazon Purchase (" );
			oMsg.append( r.getSku() );
			oMsg.append( ", receipt (" );
			oMsg.append( r.getReceiptId() );
			oMsg.append( ')' );
			Log.d( TAG, oMsg.toString() );
		}		
	}
	
	public void PurchaseItem(
		String sYorkSKU
		)
	{
		synchronized( m_Mutex )
		{				
			// Purchases start only while alive; in any other state the call does nothing and
			// reports no result.
			if( EState.kStateAlive == m_eState )
			{
				Product p = m_tInventory.get( sYorkSKU );
				
				if( p != null )
				{
					// The purchase uses the Amazon SKU stored on the product, and its outcome
					// arrives through onPurchaseResponse.
					m_Requests.add( PurchasingService.purchase( p.getSku() ) );
				}
				else
				{ 
		            // Without fetched product data the purchase completes at once with no receipt;
		            // the result code depends on whether m_tSKU holds sYorkSKU as a key.
		            NativePurchaseComplete( 
		                sYorkSKU,
						"", 
		                m_tSKU.containsKey( sYorkSKU ) ? EPurchaseResult.kResultProductUnavailable.ordinal() : EPurchaseResult.kResultNetworkError.ordinal()
		                , "" );	
				}
			}		
		}
	}
	
	//_____________________________________________________________________________
	// Private implementation

	
	private Object m_Mutex = new Object();
    
    /**
     * Default used until onCreate replaces it with the activity's package name.
     */
    private String m_sPackageName = "com.d3p.mpq";
    
    protected static final String TAG = "Seoul";  

    /**
     * Receives Amazon responses; each handler acts only if ResolveRequest finds the request ID
     * pending, so responses to requests this manager did not queue are only logged.
     */
    public class PurchasingObserver
        implements PurchasingListener
    {    	
        public void onProductDataResponse( final ProductDataResponse response ) 
        {
            Log.d( TAG, "onProductDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus()  + ")" );
            
            if( ResolveRequest( response.getRequestId() ) )
            {
	            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
	            switch (status) 
	            {
                	case SUCCESSFUL:
                	{
	                    final Map<String, Product> productData = response.getProductData();
	                    Log.d( TAG, "onProductDataResponse: request id (" + response.getRequestId() + ") " );
	                    
	                    // Rebuilds the inventory from this response before Succeed, so a pending
	                    // shutdown completes only after the data is stored.
	                    UpdateInventory(productData);
	                    
                        Succeed();
	                    break;	                
                	}
                	case FAILED:
                	case NOT_SUPPORTED:
                	{
                		Log.d( TAG, "onProductDataResponse failed, status code is " + status );
                		
                        Fail();
                		break;
                	}
	            }	
            }
        }
        
        public void onPurchaseUpdatesResponse( final PurchaseUpdatesResponse response )
        {
        	Log.d( TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus()  + ")" );
            
            if( ResolveRequest( response.getRequestId() ) )
            {
	            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();            
	            switch (status)
	            {
	            	case SUCCESSFUL:	            	
	                {
	                	UpdateUserData( response.getUserData() );
	                    // Receipts are imported after the user data is updated from the same
	                    // response.
	                    ImportReceipts( response.getReceipts() );
					                  
		                // When more receipts remain, another page is requested, but only while the
		                // manager is still alive.
		                if( response.hasMore() )
	                    {
	                    	if( EState.kStateAlive == m_eState )
		                    {                 
	                    		m_Requests.add( PurchasingService.getPurchaseUpdates(false) );
	                    	}
	                    }
	                    
	                    Succeed();
	                	break;
	                }	                	                
	                case FAILED:
	                case NOT_SUPPORTED:
	                {
	                	Log.d( TAG, "onPurchaseUpdatesResponse failed, status code is " + status );                	
                        Fail();
	                	
	            		break;
	                }
	            }
            }            
        }
        
        public void onPurchaseResponse( final PurchaseResponse response )
        {
            Log.d( TAG, "onPurchaseResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus()  + ")" );
            
            if( ResolveRequest( response.getRequestId() ) )
            {
	            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
	            switch (status) 
	            {
	                case SUCCESSFUL:
	                {
						UpdateUserData( response.getUserData() );
						
						// A successful purchase stores the receipt and asks the game to grant the
						// product; Amazon is told of fulfillment later, through
						// CompleteTransaction.
						RequestProduct( response.getReceipt() );
		                
		                Succeed();
		                break;
		            }
	                // These outcomes report a cancellation to the game without calling Succeed or
	                // Fail, so a pending shutdown is not advanced here.
	                case ALREADY_PURCHASED:
	                case INVALID_SKU:
	                {
	                    UpdateUserData( response.getUserData() );
						
	                    AbortPurchase( response.getReceipt() );
	                    break;
	                }
	                case FAILED:
                	case NOT_SUPPORTED:
	                {
	                	Log.d( TAG, "onPurchaseResponse failed, status code is " + status );
	                	
	                	// AbortPurchase checks the receipt for null, so a failed response without
	                	// one only logs.
	                	AbortPurchase( response.getReceipt() );                	
                        Fail();
                		break;            	                
	                }
	            }
            }
        }
        
        public void onUserDataResponse( final UserDataResponse response ) 
        {
            Log.d( TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus()  + ")" );

            if( ResolveRequest( response.getRequestId() ) )
            {
	            final UserDataResponse.RequestStatus status = response.getRequestStatus();
	            switch (status) 
	            {
		            case SUCCESSFUL:
		                
	                    UpdateUserData( response.getUserData() );
		                
	                    Succeed();
		                break;
		                
		            case FAILED:
		            case NOT_SUPPORTED:
		                Log.d( TAG, "onUserDataResponse failed, status code is " + status );
		                
                        Fail();
		                break;
	            }
            }
        }
    }
    
    
	//_____________________________________________________________________________
	// Internal Private Methods
	
	protected boolean ResolveRequest(
		RequestId iRequest
		)
	{
		synchronized( m_Mutex )
		{
			// True only when the ID was pending; because it is removed, a second response with the
			// same ID is ignored.
			return m_Requests.remove( iRequest );
		}
	}
		
	/**
	 * Called after a successful response; during shutdown it re-runs onDestroy, which moves to
	 * dead once no requests remain.
	 */
	protected void Succeed()
	{
		// Finish a pending shutdown
		
        if( EState.kStateShutdown == m_eState )
        {
	        onDestroy();
	    }	
	}
	
	protected void Fail()
	{
		synchronized( m_Mutex )
		{
			// Failure drops the cached user ID and marketplace.
			m_sAmazonUserToken = null;
			m_sAmazonMarketName = null;
		}		
	}
	
	protected void UpdateUserData(
		UserData payload
		)
	{
		synchronized( m_Mutex )
		{
	        m_sAmazonUserToken = payload.getUserId();	        		
			m_sAmazonMarketName = payload.getMarketplace();
			
	        StringBuffer oMsg = new StringBuffer();
	        oMsg.append( "Amazon user id (" );
	        oMsg.append( m_sAmazonUserToken );
	        oMsg.append( ", marketplace (" );
	        oMsg.append( m_sAmazonMarketName );
	        oMsg.append( ')' );
	        Log.d( TAG, oMsg.toString() );							
		}
	}		
	
	protected void UpdateInventory(
			Map<String, Product> inventory
		)
	{
	    synchronized( m_Mutex )
	    {
			// The inventory is rebuilt from scratch; products whose Amazon SKU is not in m_tSKU
			// are dropped, and the game is notified with true even when none matched.
			m_tInventory.clear();
			
			for( final Product product : inventory.values() )
	        {
				String sYorkSKU = m_tSKU.get( product.getSku() );
				if( sYorkSKU != null )
				{
					m_tInventory.put( sYorkSKU, product );
				}
	        }

			NativeReceiveProductInfo( true, "" );
		}
	}
	
	protected void ImportReceipts(
		List<Receipt> receipts
		)
	{		 
	    synchronized( m_Mutex )
	    {
			// Receipts are replaced by this batch, keyed by the game's SKU; receipts for
			// unregistered SKUs are skipped.
			m_tReceipts.clear();
		
			for( Receipt r : receipts )
	        {
				String sYorkSKU = m_tSKU.get( r.getSku() );
				if( sYorkSKU != null )
				{
					m_tReceipts.put( sYorkSKU, r );
					Log.d( TAG, "ImportReceipts got receipt " + r.getReceiptId() + " for " + r.getSku() );
				}
	        }	        	        
		}
	}
	
	protected void RequestProduct(
		Receipt receipt
		)
	{		 
	    synchronized( m_Mutex )
	    {
			String sYorkSKU = m_tSKU.get( receipt.getSku() );
			if( sYorkSKU != null )
			{
				// Release any receipt already held for this SKU
				Receipt r = m_tReceipts.get( sYorkSKU );
				// An older receipt held for the same SKU is reported unavailable to Amazon before
				// the new one replaces it.
				if( r != null )
				{
					PurchasingService.notifyFulfillment( r.getReceiptId(), FulfillmentResult.UNAVAILABLE );
				}

				
				m_tReceipts.put( sYorkSKU, receipt );
				NativeRequestProduct( sYorkSKU );
				Log.d( TAG, "RequestProduct got receipt " + receipt.getReceiptId() + " for " + receipt.getSku() );	        
			}
		}			
	}
	
	protected void AbortPurchase(		
		Receipt receipt
		)
	{
	    synchronized( m_Mutex )
	    {	
	        if( receipt != null )
	        {
	        	String sYorkSKU = m_tSKU.get( receipt.getSku() );
	        	if( sYorkSKU != null )
	        	{
	        		// The receipt ID is passed as the receipt text, together with the canceled
	        		// result.
	        		NativePurchaseComplete( sYorkSKU, receipt.getReceiptId(), EPurchaseResult.kResultCanceled.ordinal(), "" );
	        	}
	        }
	        
	        Log.d( TAG, "Amazon Aborted Purchase" );
		}
	}					

	/**
	 * Inactive until onCreate, alive while requests may be sent, shutdown after onDestroy while
	 * requests are pending, and dead once none remain.
	 */
	protected enum EState
	{
		kStateInactive,
		kStateAlive,
		kStateShutdown,
		kStateDead
	}
	protected EState m_eState = EState.kStateInactive;	


	protected String m_sAmazonUserToken = null;
	protected String m_sAmazonMarketName = null;
	
	/**
	 * IDs of requests sent and not yet answered; a shutdown waits on this set becoming empty.
	 */
	protected HashSet<RequestId> m_Requests = new HashSet<RequestId>();

	
	/**
	 * Amazon SKU to game SKU; m_tInventory and m_tReceipts below are keyed by the game's SKU.
	 */
	protected Map<String, String> m_tSKU = new HashMap<String, String>();
	protected Map<String, Product> m_tInventory = new HashMap<String, Product>();
	protected Map<String, Receipt> m_tReceipts = new HashMap<String, Receipt>();
}
