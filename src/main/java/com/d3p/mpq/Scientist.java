package com.d3p.mpq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dormevo.api.CharacterProfile;
import com.dormevo.api.ConfigurationBuilder;
import com.dormevo.api.PaymentWallAd;
import com.dormevo.api.PaymentWallAdListener;
import com.dormevo.api.PaymentWallAdProvider;
import com.dormevo.api.PaymentWallSlot;
import com.dormevo.api.PaymentWallSlotLabels;
import com.dormevo.api.Pricing;
import com.dormevo.api.PricingSession;
import com.dormevo.api.PurchaseService;
import com.dormevo.api.ReferenceCode;
import com.dormevo.api.UserProfile;
import com.dormevo.api.VirtualCurrencyMerchandise;
import com.dormevo.api.WalletDecreaseReason;
import com.dormevo.api.WalletIncreaseReason;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the game's commerce layer to the pricing SDK: manages the pricing session, the player's
 * profile and wallet, and the payment walls offered to the player.
 */
public class Scientist extends BroadcastReceiver implements PaymentWallAdListener
{
	public static final int USER_NORMAL = 0;
	public static final int USER_NEW = 1;
	public static final int USER_QA = 2;
	public static final int USER_CHEATER = 128;

	protected static final int REQUEST_PURCHASE = 0x1BADCAFE;
	
	protected String 						m_GUID;

	protected PricingSession				m_Session;

	protected Activity						m_Activity;
	protected JSONObject 					m_Default;
	protected PaymentWallAdProvider			m_Advertiser;

	Map<String,PaymentWallAd>				m_WallAds = new HashMap<String,PaymentWallAd>();
	
	/***
	 * Creates a new scientist bound to the given activity.
	 * 
	 * @note The Scientist will automatically start a pricing session 
	 * 
	 * @param activity the activity the pricing SDK is initialized with
	 * @param guid the user id to use for the session
	 * @param flags special flags to apply
	 */
	public Scientist(Activity activity, String guid, int flags)
	{
		// Set first, because ParseDefaults reads its assets and StartSession registers receivers
		// against it.
		m_Activity = activity;
		Pricing.init(activity);
		ParseDefaults();
		StartSession(guid, flags);
	}
	
	/***
	 * Creates a new scientist bound to the given activity.
	 * 
	 * @note The Scientist will automatically start an anonymous pricing session 
	 * 
	 * @param activity the activity the pricing SDK is initialized with
	 */
	public Scientist(Activity activity)
	{
		this(activity, null, 0);
	}
	
	/***
	 * Loads the default JSON configuration
	 * 
	 * @note Look for the asset named "default.json" and parse it 
	 */
	protected void ParseDefaults()
	{
		try
		{
			// Lines are joined without their breaks, which JSON tolerates because breaks between
			// tokens are only whitespace.
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(m_Activity.getAssets().open("default.json"), "utf-8"), 256);
			if (null != reader)
			{
				try
				{
					for (String line = reader.readLine(); line != null; line = reader.readLine())
						buffer.append(line);
					m_Default = new JSONObject(buffer.toString());
				}
				finally
				{
					reader.close();
				}
			}
		}
		catch (JSONException ex)
		{
			Log.w("Seoul", ex.getMessage());
		}
		catch (IOException ex)
		{
			Log.w("Seoul", ex.getMessage());
		}
	}
	
	/***
	 * Sets the decorations and text details for the requested slot
	 *  
	 * @param name the key of the wall the slot belongs to
	 * @param slot the slot as provided by the pricing SDK
	 */
	protected void SetSlot(String name, PaymentWallSlot slot)
	{
		int nIndex = slot.getDisplayPosition();

		String product = slot.getMarketCatalogEntry().getSku();

		PaymentWallSlotLabels labels = slot.getLabels();
		Map<ReferenceCode, String> prices = labels.getBaseAmount();
		// The market's localized price is preferred. When it is absent, the base currency price is
		// formatted in the device's default currency.
		String price = m_Session.getLocalizedPrice(product);
		
		List<VirtualCurrencyMerchandise> sales = slot.getAdjustmentVirtualCurrencyMerchandise();
		
		if (price == null)
			price = NumberFormat.getCurrencyInstance().format(slot.getBaseCurrencyPrice().doubleValue());
		
		YorkAndroidCommerceManager.NativeDescribePack(name, nIndex, product, labels.getTitle(), labels.getSubTitle(), price);

		// Each label amount must be an integer string; otherwise Integer.valueOf throws and the
		// rest of the slot is not described.
		for (ReferenceCode currency : prices.keySet())
			YorkAndroidCommerceManager.NativeApplyCurrency(name, nIndex, currency.getValue(), Integer.valueOf(prices.get(currency)));
		
		if (sales != null)
		for (VirtualCurrencyMerchandise adjustment : sales )
			YorkAndroidCommerceManager.NativeApplySale(name, nIndex, labels.getBadge(), labels.getAdjustment(), 
					adjustment.getReferenceCode().getValue(), adjustment.getAmount().intValue());

		// A missing or malformed extra, or one without "ImageName", only skips the decoration. The
		// sku announcement below is still sent.
		try
		{
			JSONObject desc = new JSONObject(slot.getExtra());
			String image = desc.getString("ImageName");
			if (null != image)
				YorkAndroidCommerceManager.NativeDecorateSlot(name, nIndex, image);
		}
		catch (JSONException err)
		{
			if (!"ship".equals("ship"))
				Log.d("Seoul", err.getMessage());
		}
		
		Intent notify = YorkAndroid.GenerateStringAnnouncement("com.d3p.mpq.YorkAndroid.sku_include", "sku", product);

		// sendBroadcastSync delivers to the matching receivers before returning.
		LocalBroadcastManager.getInstance(m_Activity).sendBroadcastSync(notify);
	}
	
	/***
	 * Create a new session for a guid, or an anonymous one when the guid is null
	 */
	protected void StartSession(String guid, int flags)
	{
		ConfigurationBuilder builder = new ConfigurationBuilder();
		
		builder.withAllowLocation(false);
		builder.withUiLocale(Locale.getDefault());
		
		if (guid == null)
		{
			m_GUID = null;
			m_Session = Pricing.getSession();
			
			builder.withNewUserFlag(false);
			builder.withQaUser(false);
		}
		else
		{
			m_GUID = guid;
			m_Session = Pricing.getSession(guid);

			// Flags are a bitmask, so 3 marks a user as both new and QA. Other bits such as
			// USER_CHEATER are not read here, and an anonymous session ignores flags entirely.
			builder.withNewUserFlag((flags & USER_NEW) == USER_NEW);
			builder.withQaUser((flags & USER_QA) == USER_QA);
		}
		
		// Only registers when no provider is held. AssignPlayer clears it first, so a restart
		// listens to the new session's provider.
		if (m_Advertiser == null)
		{
			m_Advertiser = m_Session.getPaymentWallAdProvider();
			m_Advertiser.requestAdUpdates(this);
		}
		
		m_Session.startSession(builder.build());
		
		if (!"ship".equals("ship"))
			Log.i("Seoul", "Science: Start Session for " + guid);
	
		LocalBroadcastManager localbroadcast = LocalBroadcastManager.getInstance(m_Activity);
		localbroadcast.unregisterReceiver(this);
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.wallet"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.change"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.player_value"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.player_tag"));
	}
	
	/***
	 * Restarts the session for another player, unless that player is already the current one
	 * 
	 * @param player the user id to use for the session
	 * @param flags special flags to apply
	 */
	public void AssignPlayer(String player, int flags)
	{
		// A null current GUID always restarts the session, even for a null player. A null player
		// while a GUID is set restarts an anonymous session.
		if ((m_GUID == null) || !m_GUID.equals(player))
		{
			// The listener is removed along with the old session so that its provider no longer
			// reports ads to this object.
			m_Session.stopSession();
			if (m_Advertiser != null)
			{
				m_Advertiser.removeAdUpdates(this);
				m_Advertiser = null;
			}
			StartSession(player, flags);
		}
	}
	
	/*
	 * Adds a tag to the user profile; a user keeps only one "alliance_" tag at a time
	 */
	public void AssignTag(String tag)
	{
		UserProfile user = m_Session.getUserProfile();
		
		// An exact match returns without changes. An "alliance_" tag removes each other
		// "alliance_" entry met before that point, keeping at most one.
		for (String entry : user.getTags())
		{
			if (entry.equals(tag))
				return;
			else if (tag.startsWith("alliance_") && entry.startsWith("alliance_"))
				user.removeTag(entry);
		}
		
		user.addTag(tag);
	}
	
	public void RemoveTag(String tag)
	{
		UserProfile user = m_Session.getUserProfile();
		
		if (user.getTags().contains(tag))
			user.removeTag(tag);
	}

	public void AssignWallet(String currency, int balance)
	{
		m_Session.getWallet().setBalance(new ReferenceCode(currency), balance);
	}

	/*
	 * Positive amounts increase the wallet, all others decrease it by the absolute amount
	 */
	public void AdjustWallet(String currency, int amount, String reason)
	{
		// Zero takes the decrease path with an amount of 0, and -50 decreases by 50. The reason
		// must name an enum constant, or valueOf throws.
		if (amount > 0)
			m_Session.getWallet().increase(new ReferenceCode(currency), amount, WalletIncreaseReason.valueOf(reason));
		else
			m_Session.getWallet().decrease(new ReferenceCode(currency), -amount, WalletDecreaseReason.valueOf(reason));
	}

	public void UpdatePlayer(String name, int value)
	{
		CharacterProfile character = m_Session.getCharacterProfile();
		
		// Names other than "level" and "experience" are ignored.
		if (name.equals("level"))
			character.setLevel(value);
		if (name.equals("experience"))
			character.setXP(value);
	}
	
	/***
	 * Complete the tasks associated with resuming the activity
	 */
	public void Resume()
	{
		m_Session.resumeSession();

		// The old listener is dropped before a fresh provider is taken, which avoids a double
		// registration.
		if (m_Advertiser != null)
			m_Advertiser.removeAdUpdates(this);
		m_Advertiser = m_Session.getPaymentWallAdProvider();
		m_Advertiser.requestAdUpdates(this);
		// Applies the current ads immediately rather than waiting for the next change callback.
		ApplyAds(m_Session.getPaymentWallAdProvider().getCurrentAds());
		
		if (!"ship".equals("ship"))
			Log.i("Seoul", "Science: Resume");
		
		LocalBroadcastManager localbroadcast = LocalBroadcastManager.getInstance(m_Activity);
		localbroadcast.unregisterReceiver(this);
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.wallet"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.change"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.player_value"));
		localbroadcast.registerReceiver(this,  new IntentFilter("com.d3p.mpq.YorkAndroid.player_tag"));
	}
	
	/***
	 * Complete the tasks associated with pausing the activity
	 */
	public void Pause()
	{
		if (!"ship".equals("ship"))
			Log.i("Seoul", "Science: Pause");
		
		LocalBroadcastManager localbroadcast = LocalBroadcastManager.getInstance(m_Activity);
		// Unregisters every filter this receiver holds, including both wallet actions.
		localbroadcast.unregisterReceiver(this);

		if (m_Advertiser != null)
		{
			m_Advertiser.removeAdUpdates(this);
			m_Advertiser = null;
		}
		m_Session.pauseSession(true);
	}

	/***
	 * Hands a purchase activity result to the purchase service
	 * 
	 * @return true if the request code belongs to a purchase
	 */
	public boolean Resolve(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		
		switch (requestCode)
		{
		default:
			break;
			
		// Must equal the request code used to launch the purchase. Any other code returns false so
		// the caller can route it elsewhere.
		case REQUEST_PURCHASE:
		{
			PurchaseService comms = m_Session.getPurchaseService();
			comms.handlePurchaseResult(resultCode, data);
			result = true;
			break;
		}
		}
		
		return result;
	}

	public void Complete(String id, String productCode, int currencyPrice, String timestamp, String signature)
	{
		PurchaseService comms = m_Session.getPurchaseService();
		comms.notifyPurchaseSuccess(id, productCode, currencyPrice, timestamp, signature);
	}

	public void Abandon(String id)
	{
		PurchaseService comms = m_Session.getPurchaseService();
		comms.notifyPurchaseAborted(id);
	}

	/*
	 * Describes each wall to the native side and keeps the ads for later lookup
	 */
	protected void ApplyAds(Map<String,PaymentWallAd> ads)
	{
		for (String entry : ads.keySet())
		{
			PaymentWallAd data = ads.get(entry);
			if (null != data)
				YorkAndroidCommerceManager.NativeDescribeWall(data.getPaymentWallAdKey(), data.getPaymentWallHeading(), data.getShortTitle(), data.getUrgency().toString());
		}
		
		// Replaces the whole map. Wall.View and Wall.Suggest look up walls by key in this map.
		m_WallAds = ads;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormevo.api.PaymentWallAdListener#onCurrentAdChanged()
	 */
	@Override
	public void onCurrentAdChanged(Map<String,PaymentWallAd> ads)
	{
		ApplyAds(ads);
		YorkAndroidCommerceManager.BroadcastProductRefresh(m_Activity, YorkAndroidCommerceManager.EPurchaseResult.kResultSuccess);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.d3p.mpq.YorkAndroid.player_value"))
		{
			// ".0.int" names the extra that holds the value: with ".0.int"="level" and "level"=5,
			// the level becomes 5. A missing value reads as 0.
			String name = intent.getStringExtra(".0.int");
			int value = intent.getIntExtra(name, 0);
			if (!"ship".equals("ship"))
				Log.d("Seoul", name + " Value: " + value);
			UpdatePlayer(name, value);
		}
		
		if (intent.getAction().equals("com.d3p.mpq.YorkAndroid.player_tag"))
		{
			String action = intent.getStringExtra(".0.string");
			// ".0.string" holds the action, and the extra named by the action holds the tag.
			String tag = intent.getStringExtra(action);
			if (!"ship".equals("ship"))
				Log.d("Seoul", action + " Tag: " + tag);
			
			if (action.equals("assign"))
				AssignTag(tag);
			if (action.equals("remove"))
				RemoveTag(tag);
		}
		
		if (intent.getAction().equals("com.d3p.mpq.YorkAndroid.wallet"))
		{
			String name = intent.getStringExtra(".0.int");
			int value = intent.getIntExtra(name, 0);
			if (!"ship".equals("ship"))
				Log.d("Seoul", name + " Wallet: " + value);
			AssignWallet(name, value);
		}
		
		if (intent.getAction().equals("com.d3p.mpq.YorkAndroid.change"))
		{
			String name = intent.getStringExtra(".0.int");
			int value = intent.getIntExtra(name, 0);
			if (!"ship".equals("ship"))
				Log.d("Seoul", name + " Change: " + value);
			// Zero maps to "SPEND" with an amount of 0.
			AdjustWallet(name, value, (value > 0) ? "GRANT" : "SPEND");
		}
	}

	/***
	 * Tracks the payment walls shown to the player and their slots
	 */
	public class Wall
	{
		protected Map<PaymentWallAd,PaymentWallSlot[]> m_Slots;
		protected PurchaseService m_Purchase;
		
		public Wall()
		{
			m_Slots = new HashMap<PaymentWallAd,PaymentWallSlot[]>();
			// Captured once, so the wall keeps using this service until Dismiss.
			m_Purchase = m_Session.getPurchaseService();
		}
		
		public Wall View(String name)
		{
			PaymentWallAd pop = m_WallAds.get(name);

			if (pop != null)
			{
				// Each ad is exposed and reported as displayed at most once until Dismiss clears
				// the map.
				if (!m_Slots.containsKey(pop))
				{	
					m_Slots.put(pop, Expose(pop));
					m_Session.getPurchaseService().notifyPaymentWallDisplayed(pop, "Show " + pop.getPaymentWallAdKey());
				}
			}

			return this;
		}
		
		public PaymentWallSlot[] Expose(PaymentWallAd pop)
		{
			PaymentWallSlot[] view = m_Purchase.getPaymentWallSlots(pop);
			
			String name = pop.getPaymentWallAdKey();
			YorkAndroidCommerceManager.NativeInitializeWall(name, view.length);
			
			for (PaymentWallSlot entry : view)
				SetSlot(name, entry);
			
			return view;
		}
		
		public void Dismiss()
		{
			if (m_Purchase != null)
			{
				// Closing is reported only when some wall was shown. A second Dismiss does nothing
				// because m_Purchase is then null.
				if (m_Slots.size() > 0)
				{
					m_Purchase.notifyPaymentWallClosed();
					m_Slots.clear();
				}
				m_Purchase = null;
			}
		}
		
		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				// Reports the close for a wall that was never dismissed.
				if (m_Purchase != null)
					Dismiss();
			}
			catch (Exception err)
			{
				Log.e("Seoul", "Science Finalizer: " + err.getMessage());
			}
			finally
			{
				super.finalize();
			}
		}
		
		public PaymentWallSlot Suggest(String wall, String currency, int minimum)
		{
			PaymentWallSlot result = null;

			PaymentWallAd entry = m_WallAds.get(wall);
			if (null != entry)
			{
				// Suggest describes the slot but does not record it in m_Slots, so Initiate will
				// not find it.
				result = m_Purchase.getMinimumSlot(entry, currency, minimum);

				SetSlot(entry.getPaymentWallAdKey(), result);
			}
			
			return result;
		}
		
		public void Initiate(String sku)
		{
			for (PaymentWallAd wall : m_Slots.keySet())
			{
				PaymentWallSlot[] cells = m_Slots.get(wall);
				
				for (int i = 0; i < cells.length; i++)
				{
					String entry = cells[i].getMerchandise().getSku();
					// The identity test covers two null skus, and equals covers the rest. Only the
					// first wall holding the sku is notified.
					if (entry == sku || (entry != null && entry.equals(sku)))
					{
						m_Purchase.notifyPurchaseStart(sku, wall);
						return;
					}
				}
			}
		}
	}
}
