/*
 * A plain stand-in for the payment SDK that the client calls through unnamed.PaymentService, not
 * the SDK itself: it offers two fixed crystal bundles and answers every purchase as not paid. No
 * key and no setting makes a purchase paid.
 */
package com.strategicon.framework;

/** One crystal bundle on sale: the crystals it gives and its price as the store shows it. */
public final class NativePaymentBundle {
    public final int amount;
    public final String price;

    public NativePaymentBundle(int amount, String price) {
        this.amount = amount;
        this.price = price;
    }

    /** The bundles on sale: always the same two. */
    public static NativePaymentBundle[] list() {
        return new NativePaymentBundle[]{
                new NativePaymentBundle(10, "10 RUB"),
                new NativePaymentBundle(100, "90 RUB")};
    }

    /**
     * Asks to buy this bundle; true would mean paid. The stand-in never takes a payment: it prints
     * the purchase asked for and answers false.
     */
    public boolean purchase() {
        System.out.println("payment SDK stand-in: purchase of " + amount + " crystals for " + price + ": not paid");
        System.out.flush();
        return false;
    }
}
