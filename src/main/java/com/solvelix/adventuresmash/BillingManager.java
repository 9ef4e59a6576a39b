/*
 * Connects to the Play Store in-app billing service, loads product details and owned purchases on
 * a background thread, and exposes state codes and the current purchase for the game to poll.
 * start2 binds the service and starts an InventoryThread, which waits on setupLock until
 * onServiceConnected stores the binder and notifies it, then fills the shared products array and
 * the purchases list. purchase launches the store's buy flow, and onActivityResult adds the
 * returned purchase to the list. The game reads the current purchase through getCurrentToken and
 * the related getters, then reports back through finishPurchase, which removes it and may start a
 * ConsumeThread. State fields use -1 busy, 0 succeeded and 1 failed or idle.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class BillingManager extends BaseAdsSdk implements ServiceConnection {

	/**
	 * Parses one purchase record from its JSON data string and signature; null inputs become empty
	 * strings, and malformed JSON leaves the token, id and product empty, which isValid then
	 * rejects.
	 */
	static class Purchase {
		String purchaseData = "";
		String signature = "";
		String productId = "";
		String purchaseToken = "";
		Product product = null;

		public Purchase(final String data, final String sig) {
			if (data != null)
				purchaseData = data;
			if (sig != null)
				signature = sig;
			if (!purchaseData.isEmpty()) {
				try {
					JSONObject purchaseObj = new JSONObject(purchaseData);
					if (purchaseObj.has("purchaseToken") && !purchaseObj.isNull("purchaseToken"))
						purchaseToken = purchaseObj.getString("purchaseToken");
					if (purchaseObj.has("productId") && !purchaseObj.isNull("productId"))
						productId = purchaseObj.getString("productId");

					// find product in table
					if (!productId.isEmpty()) {
						// The lookup reads the products array, so start2 must have set it before
						// any Purchase is built.
						product = findProduct(productId);
					}
				}
				catch (JSONException e) {}    // error parsing JSON
			}
		}

		/**
		 * Because a product matched in the table is required, purchases of ids missing from the
		 * products array are dropped by addPurchase.
		 */
		public boolean isValid() {
			// we need all parts for this to be usable
			return product != null && !purchaseData.isEmpty() && !signature.isEmpty() && !productId.isEmpty() && !purchaseToken.isEmpty();
		}

		public Product getProduct() {
			return product;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public String getProductId() {
			return productId;
		}

		/**
		 * Each part carries a length prefix, so either may contain '|' or ':' and still be split
		 * correctly; for signature "ab" and data "{}" the result is "GP|2:ab|2:{}".
		 */
		public String toSerializedString() {
			return "GP|" + signature.length() + ":" + signature + "|" + purchaseData.length() + ":" + purchaseData;
		}

	};

	// task run in thread to get item info & owned stuff
	static class InventoryThread extends Thread {
		@Override
		public void run() {
			// If billingService is already set the loop is skipped; otherwise the thread waits
			// until onServiceConnected notifies, and the loop re-checks the field, so an interrupt
			// or early wakeup only waits again.
			synchronized ( setupLock ) {
				// wait for connection

				while (billingService == null) {
					try {
						setupLock.wait();	// release lock until notified
					}
					catch (InterruptedException e) {}
					catch (IllegalMonitorStateException e) {}
				}
			}

			try {
				// get details for all products - we can only do so in chunks of 20, so iterate over our list
				int productIndex = 0;
				// productIndex advances inside the inner loop, so the outer loop resumes after the
				// last id sent; 45 products give batches of indexes 0-19, 20-39 and 40-44.
				while (productIndex < products.length) {
					// build array list - we can only handle 20 at a time
					ArrayList<String> productIds = new ArrayList<String>();
					for (int i = productIndex; i < products.length; i++) {
						productIds.add(products[i].storeId);
						productIndex++;
						if (productIds.size() >= 20)
							break;	// send any existing products
					}

					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", productIds);
					// Only products that the store returns for this batch are marked available and
					// updated; the others keep their previous fields.
					Bundle skuDetails = billingService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);

					if (skuDetails != null) {
						// parse output
						ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
						if (details != null) {
							for (int i = 0; i < details.size(); i++) {
								JSONObject obj = new JSONObject(details.get(i));
								String productId = obj.getString("productId");

								Product product = findProduct(productId);
								if (product != null) {
									// strip a trailing " (...)" suffix from the title
									String title = obj.getString("title");
									// For example "Gem Pack (Game Name)" becomes "Gem Pack", while
									// a title ending in ")" with no " (" is kept whole.
									if (title.endsWith(")")) {
										int breakIndex = title.lastIndexOf(" (");
										if (breakIndex != -1)
											title = title.substring(0, breakIndex);
									}

									product.available = true;
									product.title = title;
									product.description = obj.getString("description");
									product.price = obj.getString("price");
								}
							}
						}
					}
				}

				// now do purchases
				String continuationToken = null;
				// Pages through owned items; the loop stops when the continuation token is null or
				// empty, when the response code is not 0, or when either list is missing.
				do {
					Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);

					int response = BillingManager.getResponseCode(ownedItems);
					if (response == 0) {
						ArrayList<String> purchasedList = null;
						ArrayList<String> signatureList = null;

						purchasedList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						if (purchasedList == null || signatureList == null)
							break;
						int purchasedSize = purchasedList.size();
						int sizeList = signatureList.size();

						// Data and signatures are paired by index and the loop stops at the
						// shorter list; addPurchase drops any pair that does not form a valid
						// purchase.
						for (int i = 0; i < purchasedSize && i < sizeList; i++) {
							String purchaseData = purchasedList.get(i);
							String signature = signatureList.get(i);

							addPurchase( purchaseData, signature );
						}

						// if continuation token present use it to get the next purchases, else break
						continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					}
					else
				 		break;
				}
				while (continuationToken != null && !continuationToken.isEmpty());
			}
			catch (RemoteException e) {}
			catch (JSONException e) {}
			catch (Exception e) {}

			// All exceptions above are swallowed, so this step runs in every case and marks
			// whichever phase was busy, setup first, as finished with 0.
			synchronized ( listLock ) {
				if (setupState == -1)
					setupState = 0;
				else if (inventoryState == -1)
					inventoryState = 0;
			}
		}
	};

	// task run to consume a product after a successful purchase
	static class ConsumeThread extends Thread {
		ConsumeThread(String purchaseToken) {
			this.purchaseToken = purchaseToken;
		}

		@Override
		public void run() {
			boolean success = false;
			try {
				// Consuming the token lets the consumable be bought again; a response of 0 counts
				// as success, and any other code or any exception counts as failure.
				int response = billingService.consumePurchase(3, activity.getPackageName(), purchaseToken);
				if (response == 0)
					success = true;
			}
			catch (RemoteException e) {}
			catch (Exception e) {}

			// purchaseState is only written while it is still -1, so a result already recorded is
			// left in place.
			if (purchaseState == -1) {
				if (success)
					purchaseState = 0;
				else
					purchaseState = 1;
			}
		}

		String purchaseToken;
	};

	static BillingManager instance = null;
	/**
	 * Set by start2 and used by both threads for the package name, so start2 must run before any
	 * other billing call.
	 */
	static Activity activity = null;

	// thread synchronisation
	static Object setupLock = new Object();
	/**
	 * Held around changes to the purchases list and around the setup and inventory state checks;
	 * setupLock serves only to hand the connection to InventoryThread.
	 */
	static Boolean listLock = new Boolean(true);

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; purchase and
	 * ConsumeThread catch any exception from it, so a call while it is null ends in failure.
	 */
	static IInAppBillingService billingService = null;
	/**
	 * Allocated in onServiceConnected and compared in onActivityResult to pick out results of the
	 * buy flow started by purchase.
	 */
	static int requestCode;

	// state: -1 busy, 0 succeeded, 1 failed or idle
	static int setupState = 1;
	static int inventoryState = 1;
	static int purchaseState = 1;
	static int consumeState = 1;
	static int restoreState = 1;

	// current purchases, and their consumption state
	static ArrayList<Purchase> purchases = new ArrayList<Purchase>();
	/**
	 * Taken from the head of the list by getCurrentToken and cleared by finishPurchase.
	 */
	static Purchase currentPurchase = null;
	/**
	 * When set, pendingProduct takes precedence over currentPurchase in every getter and in
	 * finishPurchase.
	 */
	static Product pendingProduct = null;

	// product list
	static Product[] products;

	// start connecting!
	public static void start2(Product[] prods) {
		// Products must be stored before InventoryThread starts, since both it and Purchase look
		// up ids in this array.
		products = prods;
		// getSetupState reports -1 until InventoryThread finishes and changes this to 0.
		setupState = -1;

		// create object
		instance = new BillingManager();
		activity = BBAndroidGame.getGame().getActivity();

		// establish connection
		Context context = activity.getApplicationContext();
		Intent serv = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serv.setPackage("com.android.vending");
		// Binding completes asynchronously with instance as the callback; the thread started next
		// blocks on setupLock until onServiceConnected supplies billingService.
		context.bindService(serv, instance, Context.BIND_AUTO_CREATE);

		// grab inventory
		new InventoryThread().start();
	}

	public static int getSetupState() {
		synchronized ( listLock ) {
			return setupState;
		}
	}

	public static void onSetup() {
	}

	public static void logMessage(String message) {
	}

	// inventory state machine
	public static void refreshInventory() {
		boolean inProgress = false;
		synchronized ( listLock ) {
			// Returns without starting a thread while setup or an earlier inventory load is still
			// busy.
			inProgress = setupState == -1 || inventoryState == -1;
		}
		if (inProgress)
			return;

		synchronized ( listLock ) {
			// InventoryThread resets this to 0 when it ends, because setupState is no longer -1 by
			// then.
			inventoryState = -1;
		}
		new InventoryThread().start();
	}

	public static int getInventoryState() {
		return inventoryState;
	}

	// product purchase state machine
	public static void purchase(Product product) {
		if (product == null) {
			purchaseState = 1;
			return;
		}

		purchaseState = -1;

		try {
			// Any exception here, including one from a null billingService, falls through to the
			// failure state below.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), product.storeId, "inapp", "NOP");

			if (buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 0 ) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					// On success the state stays -1; the store's answer arrives later in
					// onActivityResult, and the game sets the final state through finishPurchase.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					return;
				}
			}
		}
		catch (Exception e) {}

		// if we get here then we failed
		purchaseState = 1;
	}

	public static int getPurchaseState() {
		return purchaseState;
	}

	public static void resetRestoreState() {
		restoreState = 0;
	}

	public static int getRestoreState() {
		return restoreState;
	}

	// product stuff
	public static Product findProduct(String id) {
		// Linear search by store id; id must not be null, and null is returned when no product
		// matches.
		for (int i = 0; i < products.length; i++) {
			if (id.equals(products[i].storeId))
				return products[i];
		}

		return null;
	}

	// purchase list stuff

	// return true if there is a pending product or a stored purchase
	public static boolean hasPurchases() {
		// A pending product counts as a purchase even when the list is empty.
		if (pendingProduct != null)
			return true;

		// no lock, no list to check
		if (listLock == null)
			return false;

		synchronized ( listLock ) {
			return purchases.size() > 0;
		}

	}

	// will return 'x' if we've only got a dummy
	public static String getCurrentToken() {
		if (pendingProduct != null)
			return "x";

		// The head of the list becomes current and stays current until finishPurchase clears it,
		// so repeated calls return the same token; an empty list gives an empty string.
		if (currentPurchase == null) {
			// get first item from list
			synchronized ( listLock ) {
				if (purchases.size() > 0)
					currentPurchase = purchases.get(0);
			}
		}

		return currentPurchase != null ? currentPurchase.getPurchaseToken() : "";
	}

	public static String getCurrentProductId() {
		// Does not pick from the list itself, so it reports the purchase chosen by an earlier
		// getCurrentToken call.
		return pendingProduct != null ? pendingProduct.storeId : currentPurchase != null ? currentPurchase.getProductId() : "";
	}

	// will return 'x' for a pending product
	public static String getCurrentPurchaseData() {
		// Like getCurrentProductId, this relies on getCurrentToken having chosen currentPurchase.
		return pendingProduct != null ? "x" : currentPurchase != null ? currentPurchase.toSerializedString() : "";
	}

	// Send result from processing purchase
	public static void finishPurchase(boolean success, boolean dropItem) {
		// With a pending product only consumeState and ownership change; the purchases list and
		// purchaseState are not touched.
		if (pendingProduct != null) {
			if (consumeState == -1) {
				if (success) {
					consumeState = 0;

					// set owned if not consumable
					if (pendingProduct.kind == 2)
						pendingProduct.owned = true;
				}
				else
					consumeState = 1;
			}

			pendingProduct = null;
		}
		else if (currentPurchase != null) {
			// product is not null here, because only purchases that pass isValid, which requires a
			// matched product, enter the list.
			Product product = currentPurchase.getProduct();

			// if consumable and not dropping the item due to some invalid state, consume it
			if (product.kind == 1) {
				if (!dropItem) {
					// Consumption runs in the background while the purchase is removed from the
					// list right below.
					new ConsumeThread( currentPurchase.getPurchaseToken() ).start();
				}
			}
			else if (product.kind == 2 && success) {
				product.owned = true;
			}

			synchronized ( listLock ) {
				// The purchase leaves the list whether or not it succeeded, and clearing
				// currentPurchase lets the next getCurrentToken pick the following one.
				purchases.remove(currentPurchase);
			}
			currentPurchase = null;

			// Only purchase sets -1, so finishing a purchase loaded by the inventory thread, with
			// no buy flow running, leaves purchaseState unchanged.
			if (purchaseState == -1) {
				if (success) {
					purchaseState = 0;
				}
				else {
					purchaseState = 1;
				}
			}
		}
	}

	/**
	 * Returns false, adding nothing, when the data does not form a valid purchase.
	 */
	static boolean addPurchase(String purchaseData, String signature) {
		Purchase purchase = new Purchase(purchaseData, signature);
		if (!purchase.isValid())
			return false;

		synchronized ( listLock ) {
			purchases.add(purchase);
		}

		return true;
	}

	/**
	 * Returns -1 for a null bundle, 0 when RESPONSE_CODE is absent, the value when it is an
	 * Integer or a Long narrowed to int, and -1 for any other type.
	 */
	public static int getResponseCode(Bundle bundle) {
		int ret = -1;
		try {
			if ( bundle == null )
				return ret;

	        Object responseCode = bundle.get("RESPONSE_CODE");
	        if ( responseCode == null )
	            return 0;

	        if ( responseCode instanceof Integer ) {
	            ret = ( (Integer) responseCode ).intValue();
	        }
	        else if ( responseCode instanceof Long ) {
	            ret = (int) ( (Long) responseCode ).longValue();
	        }
		}
		catch (Exception e) {}
		return ret;
	}

	/**
	 * Same rules as the Bundle overload; an intent without extras gives 0.
	 */
	public static int getResponseCode( Intent intent ) {
		int ret = -1;
		try {
			if ( intent == null )
				return ret;
			if ( intent.getExtras() == null )
				return 0;
	        Object responseCode = intent.getExtras().get("RESPONSE_CODE");

	        if ( responseCode == null )
	            return 0;

	        if ( responseCode instanceof Integer ) {
	            ret = ( (Integer) responseCode ).intValue();
	        }
	        else if ( responseCode instanceof Long ) {
	            ret = (int) ( (Long) responseCode ).longValue();
	        }
		}
		catch ( Exception e ) {}

	 	return ret;
	}

	// SERVICE CONNECTION CALLBACKS

	@Override
	public void onServiceDisconnected(ComponentName name) {
		 // Later billing calls then fail into their catch blocks, and an InventoryThread started
		 // after this waits for a new connection.
		 billingService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored before notifying, so the waiting InventoryThread finds a non-null
        // service when it re-checks.
        billingService = IInAppBillingService.Stub.asInterface(service);

		BBAndroidGame.getGame().addActivityDelegate(this);	// register for activity callbacks

		// make sure request code is unique for our activity
		requestCode = BBAndroidGame.getGame().allocateRequestCode();

		synchronized ( setupLock ) {
			// notify needs setupLock held; a thread that arrives after this finds billingService
			// set and does not wait.
			try { setupLock.notify(); } catch (IllegalMonitorStateException e) {}
		}
	}

	// ACTIVITY CALLBACKS

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the buy flow started by purchase is handled, matched by requestCode.
		if (requestCode == BillingManager.requestCode) {
			String purchaseData = null, signature = null;

			int reasonCode = getResponseCode( data );

			// record the purchase on OK (0) or item already owned (7)
			if (reasonCode == 0 || reasonCode == 7) {
				purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				// A valid purchase is appended and purchaseState stays -1 until the game calls
				// finishPurchase; missing or invalid data fails the purchase at once.
				boolean purchased = addPurchase(purchaseData, signature);

				if (!purchased) {
					purchaseState = 1;
				}
			}
			else {
				purchaseState = 1;
			}
		}
	}
};
