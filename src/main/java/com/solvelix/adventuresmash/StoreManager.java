/*
 * Keeps the in-app product catalog and drives billing through BillingManager, whose results arrive
 * as state values that pollResults reads: a value above -1 means finished, and 0 is treated as
 * success. addProduct fills the catalog, and init hands the products added so far to
 * BillingManager and starts setup. Refreshes, owned-item queries and purchases only set flags;
 * pollResults turns finished states into listener and callback calls. When a server URL is set,
 * each new purchase token is sent for verification, and onComplete handles the reply and finishes
 * the purchase. All state is static and shared by every caller.
 */
package com.solvelix.adventuresmash;

class StoreManager implements RequestCallback {
  /**
   * Set by init and passed as the callback of verification requests; while it is null, isBusy
   * reports true.
   */
  static StoreManager instance = null;
  /**
   * Empty means purchases are finished locally without server verification.
   */
  static String serverUrl = "";
  static String accountName = "";
  static String billingKey = "";
  static String userId = "";
  static String adId = "";
  static Product productList[];
  static ConfigProvider listener;
  /**
   * Every product added by addProduct, available or not.
   */
  static ProductList products = new ProductList().init();
  static boolean productsLoading = false;
  static boolean refreshPending = false;
  static ItemArrayCallback ownedCallback;
  /**
   * Maps sku to available product; filled by refreshProductLists and read by findProduct, so
   * startPurchase only finds products marked available.
   */
  static ProductSkuMap productIndex = new ProductSkuMap().reset();
  static StoreProduct availableProducts[];
  /**
   * Available products of kind 1 and of kind 2; only the kind 2 list is searched for owned items.
   */
  static StoreProduct primaryProducts[];
  static StoreProduct secondaryProducts[];
  static boolean ownedQueryPending = false;
  static boolean purchasePending = false;
  static StoreProduct currentProduct;
  static ItemCallback purchaseCallback;
  static HttpRequestTask pendingProductsRequest;
  static HttpRequestTask pendingRequest;
  /**
   * Token of the purchase being handled; while it is non-empty, pollResults takes no other token,
   * until local finishing or onComplete clears it.
   */
  static String pendingPurchaseId = "";
  /**
   * Token handed to the purchase callback; it stays empty when no token arrived while the purchase
   * was pending.
   */
  static String lastPurchaseId = "";
  static String currentSku = "";
  /**
   * When set and it rejects a sku, the purchase is finished locally instead of being verified.
   */
  static StringPredicate skuValidator;

  /**
   * Rebuilds the three arrays from products marked available; kinds other than 1 or 2 go only into
   * availableProducts, and entries are put into productIndex but none are removed here.
   */
  public static int refreshProductLists() {
    StoreProduct item;
    ProductList available = new ProductList().init();
    ProductList primary = new ProductList().init();
    ProductList secondary = new ProductList().init();
    ProductEnumerator iterator = products.enumerate();
    while (iterator.hasNext()) {
      item = iterator.next();
      if (item.available) {
        available.add(item);
        productIndex.put(item.sku, item);
        if (item.kind == 1) {
          primary.add(item);
        }
        if (item.kind == 2) {
          secondary.add(item);
        }
      }
    }
    availableProducts = available.toArray();
    primaryProducts = primary.toArray();
    secondaryProducts = secondary.toArray();
    return 0;
  }

  /**
   * Linear search for the catalog entry whose storeId equals the store's product id; returns an
   * empty string when none matches.
   */
  public static String skuForKey(String key) {
    StoreProduct item;
    int count = products.size();
    int i = 0;
    while (i < count) {
      item = products.get(i);
      if (item.storeId.compareTo(key) == 0) {
        return item.sku;
      }
      i++;
    }
    return "";
  }

  public static StoreProduct findProduct(String sku) {
    return productIndex.get(sku);
  }

  /**
   * Must be called repeatedly; each call checks every pending operation once, in the order setup,
   * refresh, new purchase token, owned query, purchase result. Because the token step runs first,
   * a token and a purchase result arriving in the same call reach the callback together.
   */
  public static int pollResults() {
    int resultState;
    if (productsLoading) {
      resultState = BillingManager.getSetupState();
      // The lists are rebuilt only on 0, but the listener hears every finished result.
      if (resultState > -1) {
        if (resultState == 0) {
          refreshProductLists();
        }
        productsLoading = false;
        if (listener != null) {
          listener.getFirst(resultState);
        }
      }
    }
    if (refreshPending) {
      resultState = BillingManager.getInventoryState();
      if (resultState > -1) {
        if (resultState == 0) {
          refreshProductLists();
        }
        refreshPending = false;
        if (listener != null) {
          listener.getSecond(resultState);
        }
      }
    }
    // Only one purchase token is handled at a time.
    if (pendingPurchaseId.length() == 0 && BillingManager.hasPurchases()) {
      pendingPurchaseId = BillingManager.getCurrentToken();
      if (pendingPurchaseId.length() != 0) {
        // A token taken while startPurchase is still waiting becomes the id passed to its
        // callback.
        if (purchasePending) {
          lastPurchaseId = pendingPurchaseId;
        }
        // Without a server, the purchase is reported with zero counts and null lists and finished
        // at once.
        if (serverUrl.length() == 0) {
          if (currentProduct != null) {
            listener.create(pendingPurchaseId, currentProduct.sku, 0, 0, null, null, null);
          }
          BillingManager.finishPurchase(true, false);
          pendingPurchaseId = "";
        } else {
          currentSku = skuForKey(BillingManager.getCurrentProductId());
          // A sku rejected by skuValidator takes the same local path.
          if (skuValidator != null && !skuValidator.test(currentSku)) {
            if (currentProduct != null) {
              listener.create(pendingPurchaseId, currentProduct.sku, 0, 0, null, null, null);
            }
            BillingManager.finishPurchase(true, false);
            pendingPurchaseId = "";
          } else {
            // Send the purchase to the server for verification
            String post = BillingManager.getCurrentPurchaseData();
            // Builds the query string; for example sku gems, token T, item id 7 and user u give
            // &sku=gems&id=T&it=7&us=u&as=GP. The item id is added only when the sku is an
            // available product whose itemId is not -1.
            String url = "&sku=" + currentSku + "&id=" + pendingPurchaseId;
            int id = 0;
            if (currentSku.length() != 0) {
              StoreProduct item = findProduct(currentSku);
              if (item != null && item.itemId != -1) {
                id = item.itemId;
                url += "&it=" + String.valueOf(id);
              }
            }
            if (userId.length() != 0) {
              url += "&us=" + userId;
            }
            if (adId.length() != 0) {
              url += "&adid=" + adId;
            }
            url += "&as=GP";
            // instance receives the reply in onComplete, and pendingPurchaseId stays set until
            // then.
            pendingRequest = AppEngineClient.buildRequest(serverUrl, url, post, accountName, instance, true);
          }
        }
      }
    }
    if (ownedQueryPending) {
      resultState = BillingManager.getRestoreState();
      if (resultState > -1) {
        ownedQueryPending = false;
        ProductList results = new ProductList().init();
        if (resultState == 0) {
          int pos = 0;
          StoreProduct candidate;
          // On failure, results stay empty and the callback still runs.
          StoreProduct[] owned = secondaryProducts;
          while (pos < StringUtils.arrayLength(owned)) {
            candidate = owned[pos];
            pos++;
            if (candidate.owned) {
              results.add(candidate);
            }
          }
        }
        if (ownedCallback != null) {
          // The callback is cleared before it runs, so it can start a new query itself.
          ItemArrayCallback cb = ownedCallback;
          ownedCallback = null;
          cb.onItems(resultState, results.toArray());
        }
      }
    }
    if (purchasePending) {
      resultState = BillingManager.getPurchaseState();
      if (resultState > -1) {
        purchasePending = false;
        if (resultState == 0) {
          // Only kind 2 products are marked owned after a successful purchase.
          if (currentProduct.kind == 2) {
            currentProduct.owned = true;
          }
        }
        if (purchaseCallback != null) {
          ItemCallback cb = purchaseCallback;
          purchaseCallback = null;
          cb.onItem(resultState, currentProduct, lastPurchaseId);
        }
      }
    }
    return 0;
  }

  public static int startBilling() {
    BillingManager.onSetup();
    return 0;
  }

  /**
   * Stores the arguments crosswise: desc becomes storeId, type becomes description and quantity
   * becomes kind.
   */
  public static void addProduct(String sku, String desc, int quantity, String type, String price, int id) {
    StoreProduct item = new StoreProduct().initialize();
    item.sku = sku;
    item.itemId = id;
    item.storeId = desc;
    item.description = type;
    item.price = price;
    item.kind = quantity;
    products.add(item);
  }

  public final StoreManager getInstance() {
    return this;
  }

  /**
   * Only products added before this call are passed to BillingManager.
   */
  public static int init(ConfigProvider configProvider, String url, String account, String id, String adId, String key) {
    instance = new StoreManager().getInstance();
    serverUrl = url;
    billingKey = key;
    accountName = account;
    userId = id;
    StoreManager.adId = adId;
    listener = configProvider;
    StoreProduct item;
    productList = new Product[products.size()];
    int i = 0;
    while (i < products.size()) {
      item = products.get(i);
      // An empty store id falls back to the sku, so skuForKey then maps that sku to itself.
      if (item.storeId.length() == 0) {
        item.storeId = item.sku;
      }
      productList[i] = item;
      i++;
    }
    // Setup completion is reported later through pollResults or onComplete.
    productsLoading = true;
    BillingManager.start2(productList);
    BillingManager.logMessage(id);
    if (listener != null && !productsLoading) {
      listener.getFirst(0);
    }
    return 0;
  }

  /**
   * True when the last refreshProductLists found at least one available product.
   */
  public static boolean hasProducts() {
    boolean retVal = true;
    int count = StringUtils.arrayLength(availableProducts);
    if (count <= 0) {
      retVal = false;
    }
    return retVal;
  }

  /**
   * The result reaches listener.getSecond through pollResults or onComplete.
   */
  public static int requestRefresh() {
    refreshPending = true;
    BillingManager.refreshInventory();
    return 0;
  }

  /**
   * True while any step is unfinished, while BillingManager still holds purchases, or before init.
   */
  public static boolean isBusy() {
    boolean retVal = false;
    if (BillingManager.hasPurchases() || instance == null || productsLoading || refreshPending || ownedQueryPending || purchasePending) {
      retVal = true;
    }
    return retVal;
  }

  /**
   * Handles two requests, the product list request and the purchase verification; any other task
   * is ignored.
   */
  @Override
  public final void onComplete(HttpRequestTask task) {
    boolean opSuccess = false;
    if (task != pendingRequest) {
      if (task != pendingProductsRequest) {
        return;
      }
      pendingProductsRequest = null;
      // Here opError is true when the reply is usable: status 200, non-empty and starting with {.
      boolean opError = true;
      if (task.getStatusCode() != 200 || task.getResponseBody().length() == 0 || StringUtils.substringRange(task.getResponseBody(), 0, 1).compareTo("{") != 0) {
        opError = false;
      }
      String m;
      JsonArray array;
      JsonObject root;
      int productCount = 0;
      if (opError) {
        array = new JsonObject().parse(task.getResponseBody()).getArray("products");
        if (array != null) {
          productCount = array.size();
          for (int elem=0 ; elem < productCount ; elem++) {
            root = array.getObject(elem);
            if (root != null) {
              m = root.getString("sku", "");
              StoreProduct item = null;
              StoreProduct candidate;
              // Matches by sku against the full catalog and skips response entries with unknown
              // skus; matching products become available and take the server's price.
              ProductEnumerator search = products.enumerate();
              while (search.hasNext()) {
                candidate = search.next();
                if (m.compareTo(candidate.sku) != 0) {
                } else {
                  item = candidate;
                  break;
                }
              }
              if (item != null) {
                item.available = true;
                item.price = root.getString("price", "");
              }
            }
          }
        }
        refreshProductLists();
      }
      // The listener gets 0 for a usable reply and 1 otherwise.
      if (productsLoading) {
        productsLoading = false;
        if (listener != null) {
          listener.getFirst(opError ? 0 : 1);
        }
      }
      if (refreshPending) {
        refreshPending = false;
        if (listener != null) {
          listener.getSecond(opError ? 0 : 1);
        }
      }
    } else {
      pendingRequest = null;
      // In this branch opError is true when the reply is unusable.
      boolean opError = task.getStatusCode() != 200 || task.getResponseBody().length() == 0 || StringUtils.substringRange(task.getResponseBody(), 0, 1).compareTo("{") != 0;
      if (!opError) {
        JsonObject root = new JsonObject().parse(task.getResponseBody());
        if (root.getInt("OK", 0) == 1) {
          int code = root.getInt("e", 0);
          String m = root.getString("m", "");
          int unique = root.getInt("uc", 0);
          int total = root.getInt("pc", 0);
          IntList ts = new IntList().reset();
          IntList qs = new IntList().reset();
          IntList vs = new IntList().reset();
          int res2 = root.getInt("it", 0);
          int quantity = root.getInt("iq", 0);
          int value = root.getInt("ib", 0);
          // A single item from it, iq and ib is taken only when all three are non-zero. The arrays
          // its, iqs and ibs are appended only when all three exist, are non-empty and have equal
          // sizes. For example, it 5, iq 2, ib 3 with its [6], iqs [1], ibs [4] give ts [5,6], qs
          // [2,1], vs [3,4].
          if (res2 != 0 && quantity != 0 && value != 0) {
            ts.add(res2);
            qs.add(quantity);
            vs.add(value);
          }
          JsonArray t1 = root.getArray("its");
          JsonArray t2 = root.getArray("iqs");
          JsonArray t3 = root.getArray("ibs");
          if (t1 != null && t2 != null && t3 != null && t1.size() > 0) {
            if (t2.size() == t1.size() && t3.size() == t2.size()) {
              int count = t1.size();
              int index = 0;
              while (index < count) {
                ts.add(t1.getInt(index, 0));
                qs.add(t2.getInt(index, 0));
                vs.add(t3.getInt(index, 0));
                index++;
              }
            }
          }
          // Only code 104 reports the purchase to the listener and counts as success; the lists go
          // out in the order ts, vs, qs.
          if (code == 104) {
            if (listener != null) {
              listener.create(pendingPurchaseId, currentSku, unique, total, ts, vs, qs);
            }
            opSuccess = true;
          }
        }
      }
      // Clearing the token and sku lets pollResults take the next purchase.
      BillingManager.finishPurchase(opSuccess, opError);
      pendingPurchaseId = "";
      currentSku = "";
    }
  }

  /**
   * Ignored while a query is pending, and its callback is then never called; during loading or
   * refresh the callback gets 1 and an empty array at once.
   */
  public static int queryOwnedItems(ItemArrayCallback callback) {
    if (!ownedQueryPending) {
      if (!productsLoading && !refreshPending) {
        ownedCallback = callback;
        ownedQueryPending = true;
        BillingManager.resetRestoreState();
      } else if (callback != null) {
        callback.onItems(1, new StoreProduct[0]);
      }
    }
    return 0;
  }

  /**
   * Ignored while a purchase is pending. During loading or refresh, or when the sku is not an
   * available product, the callback gets 1, null and an empty id at once.
   */
  public static int startPurchase(String sku, ItemCallback callback) {
    if (!purchasePending) {
      if (!productsLoading && !refreshPending) {
        currentProduct = null;
        currentProduct = findProduct(sku);
        if (currentProduct != null) {
          purchaseCallback = callback;
          lastPurchaseId = "";
          purchasePending = true;
          BillingManager.purchase(currentProduct);
          return 0;
        }
      }
      if (callback != null) {
        callback.onItem(1, null, "");
      }
    }
    return 0;
  }

  /**
   * Later verification requests carry the new id as us.
   */
  public static int setUserId(String id) {
    userId = id;
    BillingManager.logMessage(userId);
    return 0;
  }

  /**
   * Passed as the account to later verification requests.
   */
  public static int setAccountName(String name) {
    accountName = name;
    return 0;
  }
}
