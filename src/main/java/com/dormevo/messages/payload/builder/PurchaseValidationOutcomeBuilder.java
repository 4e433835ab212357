/*
 * Accumulates the details of a validated store purchase (identifiers, product details, the
 * validation result, money amounts and order data) and turns them into a PurchaseValidationOutcome
 * in build(). Each with method stores one value and returns the builder for chaining, and build()
 * passes all thirteen values positionally to the constructor without checking any of them.
 * Anything left unset is null, except quantity, which starts at 1.
 */
package com.dormevo.messages.payload.builder;

import com.dormevo.api.GooglePlayProductDetails;
import com.dormevo.api.PaymentWallSlot;
import com.dormevo.api.PurchaseId;
import com.dormevo.messages.kinds.ValidationOutcome;
import com.dormevo.messages.payload.PurchaseValidationOutcome;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.iq;
import unnamed.ir;

public class PurchaseValidationOutcomeBuilder {

    private static final iq logger = ir.a(PurchaseValidationOutcomeBuilder.class);

    private PurchaseId purchaseId;
    private String paymentWallId;
    private PaymentWallSlot slot;
    private GooglePlayProductDetails skuDetails;
    private ValidationOutcome outcome;
    private BigDecimal purchaseFxPerUsd;
    /**
     * Boxed Long, so a missing amount reaches the outcome as null rather than as zero.
     */
    private Long cents;
    private String receiptData;
    /**
     * Defaults to 1 so a single-item purchase needs no withQuantity call; withQuantity stores any
     * int unchanged, including zero or negative values.
     */
    private int quantity = 1;
    private String orderId;
    private Date purchasedAtUtc;
    private BigDecimal ecosystemPrice;
    private String ecosystemCurrency;

    /**
     * This method and the three shortcut methods below all write the same outcome field, so
     * whichever is called last decides the result; for example withValidOutcome() followed by
     * withValidationOutcome(null) leaves the outcome null.
     */
    public PurchaseValidationOutcomeBuilder withValidationOutcome(ValidationOutcome outcome) {
        this.outcome = outcome;
        return this;
    }

    public PurchaseValidationOutcomeBuilder withReceiptData(String receiptData) {
        this.receiptData = receiptData;
        return this;
    }

    public PurchaseValidationOutcomeBuilder withValidOutcome(){
        this.outcome = ValidationOutcome.VALID;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withInvalidOutcome(){
        this.outcome = ValidationOutcome.INVALID;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withUnauthorizedOutcome(){
        this.outcome = ValidationOutcome.UNAUTHORIZED;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withPaymentWallId(String paymentWallId) {
        this.paymentWallId = paymentWallId;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withPaymentWallSlot(PaymentWallSlot slot) {
        this.slot = slot;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withPurchaseId(PurchaseId purchaseId) {
        this.purchaseId = purchaseId;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withSkuDetails(GooglePlayProductDetails skuDetails){
        this.skuDetails = skuDetails;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withPurchaseFxPerUsd(BigDecimal purchaseFxPerUsd) {
        this.purchaseFxPerUsd = purchaseFxPerUsd;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withCents(Long cents) {
        this.cents = cents;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
    public PurchaseValidationOutcomeBuilder withPurchasedAtUtc(Date purchasedAtUtc) {
        this.purchasedAtUtc = purchasedAtUtc;
        return this;
    }

    /**
     * Price and currency are stored separately and build() does not check that both were given, so
     * one can reach the outcome without the other.
     */
    public PurchaseValidationOutcomeBuilder withEcosystemPrice(BigDecimal ecosystemPrice) {
        this.ecosystemPrice = ecosystemPrice;
        return this;
    }

    public PurchaseValidationOutcomeBuilder withEcosystemCurrency(String ecosystemCurrency) {
        this.ecosystemCurrency = ecosystemCurrency;
        return this;
    }

    /**
     * The argument order must match the PurchaseValidationOutcome constructor; several arguments
     * are Strings or BigDecimals, so a swapped pair would still compile.
     */
    public PurchaseValidationOutcome build() {
        return new PurchaseValidationOutcome(purchaseId,
                                             paymentWallId,
                                             slot,
                                             skuDetails,
                                             outcome,
                                             purchaseFxPerUsd,
                                             cents,
                                             receiptData,
                                             quantity,
                                             orderId,
                                             purchasedAtUtc,
                                             ecosystemPrice,
                                             ecosystemCurrency);
    }
}
