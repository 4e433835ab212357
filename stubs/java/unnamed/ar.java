package unnamed;

import android.content.Intent;

import com.dormevo.api.CharacterProfile;
import com.dormevo.api.PaymentWall;
import com.dormevo.api.PaymentWallAd;
import com.dormevo.api.PaymentWallAdListener;
import com.dormevo.api.PaymentWallAdProvider;
import com.dormevo.api.PaymentWallSlot;
import com.dormevo.api.PricingSession;
import com.dormevo.api.PurchaseService;
import com.dormevo.api.ReferenceCode;
import com.dormevo.api.SessionOptions;
import com.dormevo.api.SignedPaymentWall;
import com.dormevo.api.UserProfile;
import com.dormevo.api.Wallet;
import com.dormevo.api.WalletDecreaseListener;
import com.dormevo.api.WalletDecreaseReason;
import com.dormevo.api.WalletIncreaseListener;
import com.dormevo.api.WalletIncreaseReason;
import com.dormevo.api.WalletListener;
import com.dormevo.service.PricingService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the sessions, one per id (null for the default one), each with
 * its own ad provider, purchase service, wallet, user profile and character profile.
 */
public class ar {
	private final ao a;
	private final Map<String, Session> b = new HashMap<String, Session>();

	ar(ao component) {
		a = component;
	}

	/** The default session. */
	public PricingSession a() {
		return a((String) null);
	}

	public synchronized PricingSession a(String id) {
		Session session = b.get(id);
		if (session == null) {
			session = new Session(id);
			b.put(id, session);
		}
		return session;
	}

	/** The current ads changed: each session's provider tells its listeners. */
	synchronized void b() {
		for (Session session : b.values()) {
			session.m_Ads.Changed();
		}
	}

	/** Back on screen: each provider delivers the change it held back. */
	synchronized void c() {
		for (Session session : b.values()) {
			session.m_Ads.Release();
		}
	}

	final class Session implements PricingSession {
		private final String m_sId;
		private SessionOptions m_Options;
		private String m_sState = "created";
		final AdProvider m_Ads = new AdProvider();
		private final Purchases m_Purchases = new Purchases(this);
		private final Purse m_Wallet = new Purse();
		private final Profile m_User = new Profile();
		private final Character m_Character = new Character();

		Session(String sId) {
			m_sId = sId;
		}

		@Override
		public void startSession(SessionOptions options) {
			m_Options = options;
			m_sState = "started";
		}

		@Override
		public void stopSession() {
			m_sState = "stopped";
		}

		@Override
		public void pauseSession(boolean ignorableScreen) {
			m_sState = "paused";
		}

		@Override
		public void resumeSession() {
			m_sState = "started";
		}

		@Override
		public PaymentWallAdProvider getPaymentWallAdProvider() {
			return m_Ads;
		}

		@Override
		public PurchaseService getPurchaseService() {
			return m_Purchases;
		}

		@Override
		public Wallet getWallet() {
			return m_Wallet;
		}

		@Override
		public UserProfile getUserProfile() {
			return m_User;
		}

		@Override
		public CharacterProfile getCharacterProfile() {
			return m_Character;
		}

		/** The stand-in has no market to learn localized prices from. */
		@Override
		public String getLocalizedPrice(String sku) {
			return null;
		}

		@Override
		public String toString() {
			return "Session{" + m_sId + ", " + m_sState + (m_Options == null ? "" : ", new=" + m_Options.getNewUserFlag()
					+ ", qa=" + m_Options.getQaUser() + ", locale=" + m_Options.getUiLocale()) + "}";
		}
	}

	final class AdProvider implements PaymentWallAdProvider {
		private final List<PaymentWallAdListener> m_Listeners = new CopyOnWriteArrayList<PaymentWallAdListener>();
		private boolean m_bHeld;

		@Override
		public Map<String, PaymentWallAd> getCurrentAds() {
			return new bg(a.d).a();
		}

		@Override
		public Map<String, PaymentWallAd> getCurrentAds(String locale) {
			Map<String, PaymentWallAd> ads = new LinkedHashMap<String, PaymentWallAd>();
			for (Map.Entry<String, PaymentWallAd> entry : getCurrentAds().entrySet()) {
				if (locale.equals(entry.getValue().getPaymentWall().getLocale())) {
					ads.put(entry.getKey(), entry.getValue());
				}
			}
			return ads;
		}

		@Override
		public void requestAdUpdates(PaymentWallAdListener listener) {
			if (!m_Listeners.contains(listener)) {
				m_Listeners.add(listener);
			}
		}

		@Override
		public void removeAdUpdates(PaymentWallAdListener listener) {
			m_Listeners.remove(listener);
		}

		void Changed() {
			m_bHeld = a.e.b();
			if (!m_bHeld) {
				Map<String, PaymentWallAd> ads = getCurrentAds();
				for (PaymentWallAdListener listener : m_Listeners) {
					listener.onCurrentAdChanged(ads);
				}
			}
		}

		void Release() {
			if (m_bHeld) {
				Changed();
			}
		}
	}

	/** The purchase flow's notices go to the pricing service as events under HANDLER_ID_1. */
	final class Purchases implements PurchaseService {
		private final Session m_Session;
		private final Map<String, PaymentWallSlot> m_Purchased = new HashMap<String, PaymentWallSlot>();

		Purchases(Session session) {
			m_Session = session;
		}

		private Intent Event(String sEvent) {
			return PricingService.intentFor(a.i, PricingService.HANDLER_ID_1).putExtra("event", sEvent).putExtra("session", m_Session.m_sId);
		}

		private void Send(Intent event) {
			a.i.startService(event);
		}

		@Override
		public PaymentWallSlot[] getPaymentWallSlots(PaymentWallAd ad) {
			PaymentWallSlot[] slots = ad.getPaymentWall().getPaymentWallSlots().toArray(new PaymentWallSlot[0]);
			Arrays.sort(slots, Comparator.comparingInt(PaymentWallSlot::getDisplayPosition));
			return slots;
		}

		@Override
		public PaymentWallSlot getMinimumSlot(PaymentWallAd ad, String requiredCurrency, long minimum) {
			PaymentWallSlot minimumSlot = null;
			long lMinimumAmount = Long.MAX_VALUE;
			for (PaymentWallSlot slot : getPaymentWallSlots(ad)) {
				String sAmount = slot.getLabels().getBaseAmount().get(new ReferenceCode(requiredCurrency));
				if (sAmount != null && Long.parseLong(sAmount) >= minimum && Long.parseLong(sAmount) < lMinimumAmount) {
					minimumSlot = slot;
					lMinimumAmount = Long.parseLong(sAmount);
				}
			}
			return minimumSlot;
		}

		@Override
		public synchronized PaymentWallSlot getPurchasedSlot(String purchaseId) {
			return m_Purchased.get(purchaseId);
		}

		@Override
		public void notifyPaymentWallDisplayed(PaymentWallAd ad, String context) {
			Send(Event("displayed").putExtra("ad", ad.getPaymentWallAdKey()).putExtra("context", context));
		}

		@Override
		public void notifyPaymentWallClosed() {
			Send(Event("closed"));
		}

		@Override
		public synchronized SignedPaymentWall notifyPurchaseStart(String sku, PaymentWallAd ad) {
			PaymentWall wall = ad.getPaymentWall();
			m_Purchased.put(sku, wall.getSlotBySku(sku));
			return new SignedPaymentWall(wall.getSignedJson(), wall.getSignature());
		}

		@Override
		public void notifyPurchaseSuccess(String sku, String purchaseToken, long localizedPrice, String currency, String orderId) {
			Send(Event("success").putExtra("sku", sku).putExtra("purchaseToken", purchaseToken)
					.putExtra("localizedPrice", localizedPrice).putExtra("currency", currency).putExtra("orderId", orderId));
		}

		@Override
		public void notifyPurchaseAborted(String sku) {
			Send(Event("aborted").putExtra("sku", sku));
		}

		@Override
		public void handlePurchaseResult(int resultCode, Intent data) {
			Send(Event("result").putExtra("resultCode", resultCode).putExtra("data", data));
		}
	}

	/**
	 * A balance per reference code. Every change tells the wallet-update listeners; the listeners
	 * given with an operation stay subscribed to that operation's receipts until removed.
	 */
	static final class Purse implements Wallet {
		private final Map<ReferenceCode, Long> m_Balances = new LinkedHashMap<ReferenceCode, Long>();
		private final List<WalletListener> m_Updates = new CopyOnWriteArrayList<WalletListener>();
		private final List<WalletListener> m_SetBalances = new CopyOnWriteArrayList<WalletListener>();
		private final List<WalletIncreaseListener> m_Increases = new CopyOnWriteArrayList<WalletIncreaseListener>();
		private final List<WalletDecreaseListener> m_Decreases = new CopyOnWriteArrayList<WalletDecreaseListener>();

		private synchronized long Update(ReferenceCode reference, long lBalance) {
			m_Balances.put(reference, lBalance);
			for (WalletListener listener : m_Updates) {
				listener.onBalanceUpdated(reference, lBalance);
			}
			return lBalance;
		}

		private synchronized long Balance(ReferenceCode reference) {
			Long balance = m_Balances.get(reference);
			return balance != null ? balance : 0;
		}

		private static <T> void Subscribe(List<T> listeners, T listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public void setBalance(ReferenceCode reference, long balance) {
			Update(reference, balance);
			for (WalletListener listener : m_SetBalances) {
				listener.onBalanceUpdated(reference, balance);
			}
		}

		@Override
		public void setBalance(ReferenceCode reference, long balance, WalletListener listener) {
			Subscribe(m_SetBalances, listener);
			setBalance(reference, balance);
		}

		@Override
		public void removeSetBalanceReceiptUpdates(WalletListener listener) {
			m_SetBalances.remove(listener);
		}

		@Override
		public void requestBalance(ReferenceCode reference) {
			for (WalletListener listener : m_Updates) {
				listener.onBalanceUpdated(reference, Balance(reference));
			}
		}

		@Override
		public void requestWalletUpdates(WalletListener listener) {
			Subscribe(m_Updates, listener);
		}

		@Override
		public void removeWalletUpdates(WalletListener listener) {
			m_Updates.remove(listener);
		}

		@Override
		public void increase(ReferenceCode referenceCode, long amount, WalletIncreaseReason reason) {
			long lBalance = Update(referenceCode, Balance(referenceCode) + amount);
			for (WalletIncreaseListener listener : m_Increases) {
				listener.onIncreaseProcessed(referenceCode, lBalance);
			}
		}

		@Override
		public void increase(ReferenceCode referenceCode, long amount, WalletIncreaseReason reason, WalletIncreaseListener walletIncreaseListener) {
			Subscribe(m_Increases, walletIncreaseListener);
			increase(referenceCode, amount, reason);
		}

		@Override
		public void removeIncreaseReceiptUpdates(WalletIncreaseListener listener) {
			m_Increases.remove(listener);
		}

		@Override
		public void decrease(ReferenceCode reference, long amount, WalletDecreaseReason reason) {
			long lBalance = Update(reference, Balance(reference) - amount);
			for (WalletDecreaseListener listener : m_Decreases) {
				listener.onDecreaseProcessed(reference, lBalance);
			}
		}

		@Override
		public void decrease(ReferenceCode referenceCode, long amount, WalletDecreaseReason reason, WalletDecreaseListener walletDecreaseListener) {
			Subscribe(m_Decreases, walletDecreaseListener);
			decrease(referenceCode, amount, reason);
		}

		@Override
		public void removeDecreaseReceiptUpdates(WalletDecreaseListener listener) {
			m_Decreases.remove(listener);
		}

		@Override
		public void purchase(ReferenceCode referenceCode, long amount, String purchaseId, WalletDecreaseListener walletDecreaseListener) {
			Subscribe(m_Decreases, walletDecreaseListener);
			purchase(referenceCode, amount, purchaseId);
		}

		@Override
		public void purchase(ReferenceCode referenceCode, long amount, String purchaseId) {
			decrease(referenceCode, amount, WalletDecreaseReason.SPEND);
		}

		@Override
		public synchronized String toString() {
			return m_Balances.toString();
		}
	}

	static final class Profile implements UserProfile {
		private final Set<String> m_Tags = new LinkedHashSet<String>();

		@Override
		public synchronized Set<String> getTags() {
			return new LinkedHashSet<String>(m_Tags);
		}

		@Override
		public synchronized void addTag(String tag) {
			m_Tags.add(tag);
		}

		@Override
		public synchronized void removeTag(String tag) {
			m_Tags.remove(tag);
		}
	}

	static final class Character implements CharacterProfile {
		private long m_lLevel;
		private long m_lHealth;
		private long m_lXP;

		@Override
		public synchronized void setLevel(long lvl) {
			m_lLevel = lvl;
		}

		@Override
		public synchronized void setHealth(long health) {
			m_lHealth = health;
		}

		@Override
		public synchronized void setXP(long xp) {
			m_lXP = xp;
		}

		@Override
		public synchronized String toString() {
			return "level=" + m_lLevel + " health=" + m_lHealth + " xp=" + m_lXP;
		}
	}
}
