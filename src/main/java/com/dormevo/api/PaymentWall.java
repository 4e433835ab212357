package com.dormevo.api;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * contains state information about payment walls
 */
public class PaymentWall implements Serializable {

	private Integer basePaymentWallId;
	private String paymentWallId;
	private Merchandise freeWithPurchase;
	private Set<PaymentWallSlot> paymentWallSlots;
	private int defaultSlotPosition;
	private boolean controlPaymentWall;
	private String paymentWallKey;
	private String extra;
	private String signature;
	private String signedJson;
	private String locale;

	/**
	 * <p>Constructor for PaymentWall.</p>
	 *
	 * @param basePaymentWallId a {@link java.lang.Integer} object.
	 * @param paymentWallId a {@link java.lang.String} object.
	 * @param freeWithPurchase a {@link com.dormevo.api.Merchandise} object.
	 * @param paymentWallSlots a {@link java.util.Set} object.
	 * @param defaultSlotPosition a int.
	 * @param controlPaymentWall a boolean.
	 * @param paymentWallKey a {@link java.lang.String} object.
	 * @param extra a {@link java.lang.String} object.
	 * @param signedJson a {@link java.lang.String} object.
	 * @param signature a {@link java.lang.String} object.
	 * @param locale a {@link java.lang.String} object.
	 */
	public PaymentWall(Integer basePaymentWallId, String paymentWallId,
			Merchandise freeWithPurchase, Set<PaymentWallSlot> paymentWallSlots,
			int defaultSlotPosition, boolean controlPaymentWall, String paymentWallKey,
			String extra, String signedJson, String signature, String locale) {
		// The slot set is kept as given, and getPaymentWallSlots returns that same set.
		this.basePaymentWallId = basePaymentWallId;
		this.paymentWallId = paymentWallId;
		this.freeWithPurchase = freeWithPurchase;
		this.paymentWallSlots = paymentWallSlots;
		this.defaultSlotPosition = defaultSlotPosition;
		this.controlPaymentWall = controlPaymentWall;
		this.paymentWallKey = paymentWallKey;
		this.extra = extra;
		// The parameter order is signedJson, then signature. Both are String, so swapped arguments
		// at a call site would not be caught by the compiler.
		this.signedJson = signedJson;
		this.signature = signature;
		this.locale = locale;
	}

	/**
	 * <p>Getter for the field <code>basePaymentWallId</code>.</p>
	 *
	 * @return a {@link java.lang.Integer} object.
	 */
	public Integer getBasePaymentWallId() {
		return basePaymentWallId;
	}

	/**
	 * <p>Getter for the field <code>paymentWallId</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPaymentWallId() {
		return paymentWallId;
	}

	/**
	 * <p>Getter for the field <code>freeWithPurchase</code>.</p>
	 *
	 * @return a {@link com.dormevo.api.Merchandise} object.
	 */
	public Merchandise getFreeWithPurchase() {
		return freeWithPurchase;
	}

	/**
	 * <p>Getter for the field <code>paymentWallSlots</code>.</p>
	 *
	 * @return a {@link java.util.Set} object.
	 */
	public Set<PaymentWallSlot> getPaymentWallSlots() {
		return paymentWallSlots;
	}

	/**
	 * <p>Getter for the field <code>defaultSlotPosition</code>.</p>
	 *
	 * @return a int.
	 */
	public int getDefaultSlotPosition() {
		return defaultSlotPosition;
	}

	/**
	 * <p>isControlPaymentWall.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isControlPaymentWall() {
		return controlPaymentWall;
	}

	/**
	 * <p>Getter for the field <code>paymentWallKey</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getPaymentWallKey() {
		return paymentWallKey;
	}

	/**
	 * <p>Getter for the field <code>extra</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * <p>Getter for the field <code>signedJson</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSignedJson() {
		return signedJson;
	}

	/**
	 * <p>Getter for the field <code>signature</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSignature() {
		return signature;
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * <p>getSlotBySku.</p>
	 *
	 * @param productId a {@link java.lang.String} object.
	 * @return a {@link com.dormevo.api.PaymentWallSlot} object.
	 */
	public PaymentWallSlot getSlotBySku(String productId){
		// Returns the first slot whose catalog SKU matches productId ignoring case, or null if
		// none matches. When SKUs differ only in case, the iteration order of the set decides
		// which slot wins. A null productId never matches, because equalsIgnoreCase(null) is
		// false. If the slot set is null, this throws NullPointerException.
		PaymentWallSlot result = null;
		Iterator<PaymentWallSlot> it = paymentWallSlots.iterator();
		while(it.hasNext()){
			PaymentWallSlot slot = it.next();
			if(slot.getMarketCatalogEntry().getSku().equalsIgnoreCase(productId)){
				result = slot;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PaymentWall that = (PaymentWall) o;

		// Identity is paymentWallKey plus locale only. Walls that differ in slots, ids or
		// signature still compare equal.
		if (paymentWallKey != null ? !paymentWallKey.equals(that.paymentWallKey) : that.paymentWallKey != null)
			return false;
		if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so sets and maps of walls stay consistent with
		// equality.
		int result = paymentWallKey != null ? paymentWallKey.hashCode() : 0;
		result = 31 * result + (locale != null ? locale.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Slots are printed one after another, each followed by a space. A null slot set prints as
		// empty.
		String paymentWallSlotsS ="";
		if(paymentWallSlots!=null){
			Iterator<PaymentWallSlot> iterator = paymentWallSlots.iterator();
			while(iterator.hasNext()){
				paymentWallSlotsS+=iterator.next().toString()+" ";
			}
		}
		return "PaymentWall{" +
				"paymentWallId='" + paymentWallId + '\'' +
				", freeWithPurchase=" + freeWithPurchase +
				", paymentWallSlots=" + paymentWallSlotsS +
				", defaultSlotPosition=" + defaultSlotPosition +
				", controlPaymentWall=" + controlPaymentWall +
				", paymentWallKey='" + paymentWallKey + '\'' +
				", extra='" + extra + '\'' +
				", locale='" + locale + '\'' +
				", signedJson='" + signedJson + '\'' +
				", signature='" + signature + '\'' +
				'}';
	}
}
