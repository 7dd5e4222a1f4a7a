// Stand-in for the Android Market in-app billing sample's PurchaseObserver: the callbacks that
// ResponseHandler delivers on the observer's Handler.
package qualavex.hologramlwplite;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	protected final Activity mActivity;
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
