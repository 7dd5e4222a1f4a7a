// Stand-in for the Android Market in-app billing sample's ResponseHandler: it passes the billing
// answers on to the one registered PurchaseObserver, on that observer's Handler. No store calls
// purchaseResponse here; only a test's own call reports a purchase.
package qualavex.hologramlwplite;

import java.util.function.Consumer;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static void deliver(Consumer<PurchaseObserver> call) {
		final PurchaseObserver observer;
		synchronized (ResponseHandler.class) {
			observer = sPurchaseObserver;
		}
		if (observer != null) {
			observer.mHandler.post(() -> call.accept(observer));
		}
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		deliver(observer -> observer.onBillingSupported(supported));
	}

	public static void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload) {
		deliver(observer -> observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload));
	}

	public static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		deliver(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	public static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		deliver(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}
}
