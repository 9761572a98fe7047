package unnamed;

import com.strategicon.framework.NativePaymentBundle;

/**
 * The crystal payments of the shop (CrystalShop): the payment SDK's bundles, bought on the phone,
 * or, in builds with web payment, the payment pages the shop opens in the browser. Its queries are
 * static; getInstance gives the one instance for the SDK calls.
 */
public final class PaymentService {
    private static final PaymentService instance = new PaymentService();

    private PaymentService() {
    }

    public static PaymentService getInstance() {
        return instance;
    }

    /**
     * The build pays through web pages (application property Web-Payment "true") instead of the
     * SDK's bundles.
     */
    public static boolean useWebPayment() {
        return "true".equals(Game.appProperty("Web-Payment"));
    }

    /**
     * Price of one crystal in thousandths of a rouble (application property Payment-Rate); 1000,
     * the rate the shop's fixed hint names (10 crystals for 10 roubles), when unset.
     */
    public static int getRate() {
        return Game.intProperty("Payment-Rate", 1000);
    }

    /** The phone has the payment SDK. */
    public static boolean isAvailable() {
        try {
            Class.forName("com.strategicon.framework.NativePaymentBundle");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Payments through the SDK are switched on: it is there and the build does not switch them off
     * (application property Payments-Enabled "false").
     */
    public static boolean isEnabled() {
        return isAvailable() && !"false".equals(Game.appProperty("Payments-Enabled"));
    }

    /**
     * Asks the SDK for the bundles on sale, in the background; CrystalShop.bundles holds them when
     * it is done (no bundles when the SDK fails).
     */
    public final void requestBundles() {
        new Thread() {
            public void run() {
                NativePaymentBundle[] list = null;
                try {
                    list = NativePaymentBundle.list();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                CrystalShop.bundles = list != null ? list : new NativePaymentBundle[0];
            }
        }.start();
    }

    /** Buys bundle through the SDK; true when it was paid. */
    public final boolean purchase(NativePaymentBundle bundle) {
        return bundle.purchase();
    }
}
