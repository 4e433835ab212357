package com.dormevo.api;

/**
 * Interface defining the in-game developer currency operations supported by the pricing service.
 */
public interface Wallet {

    /**
     * Sets the user balance to a specific number. To receive an asynchronous notification call
     * {@link #setBalance(ReferenceCode, long, WalletListener)}.
     *
     * @param reference A custom identifier to attach to the wallet receipt.
     * @param balance The user balance to be set.
     */
    void setBalance(ReferenceCode reference, long balance);

    /**
     * Sets the user balance to a specific number and registers a listener.
     * See {@link WalletListener} for details.
     *
     * @param reference A custom identifier to attach to the wallet receipt.
     * @param balance The user balance to be set.
     * @param listener A {@link WalletListener} to get notified when the event is processed.
     */
    void setBalance(ReferenceCode reference, long balance, WalletListener listener);

    /**
     * Unsubscribes a {@link WalletListener} previously added via {@link com.dormevo.api.Wallet#setBalance(ReferenceCode, long, WalletListener)}.
     * @param listener Listener that will be removed.
     */
    void removeSetBalanceReceiptUpdates(WalletListener listener);

    /**
     * Requests the user's current balance.
     * The result of the operation is delivered to a {@link WalletListener} registered via
     * {@link #requestWalletUpdates(WalletListener)}.
     */
    void requestBalance(ReferenceCode reference);

    /**
     * Requests asynchronous events for balance updates (increases, decreases, resets. etc).
     *
     * @param listener A {@link WalletListener} to get notified when a balance update has been
     *                 processed.
     */
    void requestWalletUpdates(WalletListener listener);

    /**
     * Unsubscribes a {@link WalletListener} previously added via {@link #requestWalletUpdates(WalletListener)}.
     * @param listener Listener that will be removed.
     */
    void removeWalletUpdates(WalletListener listener);

    /**
     * Notifies that the user's balance has become larger by an {@code amount}
     * whose value is not necessarily connected to an item being purchased. To be notified when
     * the operation is processed, call {@link #increase(ReferenceCode, long, WalletIncreaseReason, WalletIncreaseListener)}.
     *
     * @param referenceCode a custom identifier to attach to the wallet receipt
     * @param amount the amount to increase the wallet by
     * @param reason a reason for the balance increase
     */
    void increase(ReferenceCode referenceCode, long amount, WalletIncreaseReason reason);

    /**
     * Same as {@link #increase(ReferenceCode, long, WalletIncreaseReason)}, where a listener is registered to be notified
     * when the operation has been processed. Unsubscribe the listener with
     * {@link #removeIncreaseReceiptUpdates(WalletIncreaseListener)} when it is no longer needed.
     *
     * @param referenceCode a custom identifier to attach to the wallet receipt
     * @param amount the amount to increase the wallet by
     * @param reason a reason for the balance increase
     * @param walletIncreaseListener {@link WalletIncreaseListener} to be notified
     */
    void increase(ReferenceCode referenceCode, long amount, WalletIncreaseReason reason, WalletIncreaseListener walletIncreaseListener);

    /**
     * Unsubscribes a {@link WalletIncreaseListener} previously added via
     * {@link #increase(ReferenceCode, long, WalletIncreaseReason, WalletIncreaseListener)}.
     *
     * @param listener Listener that will be removed.
     */
    void removeIncreaseReceiptUpdates(WalletIncreaseListener listener);

    /**
     * Notifies that the user's balance has become smaller by an {@code amount}
     * whose value is not necessarily connected to an item being purchased. To be notified when
     * the operation is processed, call {@link #decrease(ReferenceCode, long, WalletDecreaseReason, com.dormevo.api.WalletDecreaseListener)}.
     *
     * @param reference a custom identifier to attach to the wallet receipt
     * @param amount the amount to decrease the wallet by
     * @param reason a reason for the balance decrease
     */
    void decrease(ReferenceCode reference, long amount, WalletDecreaseReason reason);

    /**
     * Same as {@link #decrease(ReferenceCode, long, WalletDecreaseReason)}, where a listener is registered to be notified
     * when the operation has been processed. Unsubscribe the listener with
     * {@link #removeDecreaseReceiptUpdates(WalletDecreaseListener)} when it is no longer needed.
     *
     * @param referenceCode a custom identifier to attach to the wallet receipt
     * @param amount the amount to decrease the wallet by
     * @param reason a reason for the balance decrease
     * @param walletDecreaseListener {@link WalletDecreaseListener} to be notified
     */
    void decrease(ReferenceCode referenceCode, long amount, WalletDecreaseReason reason, WalletDecreaseListener walletDecreaseListener);

    /**
     * Unsubscribes a {@link WalletDecreaseListener} previously added via
     * {@link #decrease(ReferenceCode, long, WalletDecreaseReason, WalletDecreaseListener)}.
     *
     * @param listener Listener that will be removed.
     */
    void removeDecreaseReceiptUpdates(WalletDecreaseListener listener);

    /**
     * Same as {@link #purchase(ReferenceCode, long, String)} but includes a listener.
     * See {@link WalletDecreaseListener} for details.
     *
     * @param referenceCode a custom identifier to attach to the wallet receipt
     * @param amount the amount to decrease
     * @param purchaseId a known developer purchase id.
     * @param walletDecreaseListener a listener called when the operation has been processed.
     */
    void purchase(ReferenceCode referenceCode, long amount, String purchaseId, WalletDecreaseListener walletDecreaseListener);

    /**
     * Notifies that an amount of virtual currency was spent on a particular developer-known purchase.
     *
     * @param referenceCode a custom identifier to attach to the wallet receipt
     * @param amount the amount to decrease
     * @param purchaseId a known developer purchase id.
     */
    void purchase(ReferenceCode referenceCode, long amount, String purchaseId);
}
