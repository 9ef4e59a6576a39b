/*
 * Describes one purchasable shop offer and builds lists of them from string configs read through
 * AnalyticsManager: coin packs tied to store products, tiered power and ticket packs priced in
 * coins, and bundles parsed by parseConfig. Each offer keeps per-kind counts in powers, indexed as
 * updateDescription labels them, plus a list of OfferCondition checks that isAvailable runs before
 * a bundle is kept. purchase either starts a store purchase or queues a coin-paid grant.
 * applyPurchase then records sku limits and cooldowns and sends each positive count to its
 * matching record method for on-screen effects and analytics.
 */
package com.solvelix.adventuresmash;

class ShopOffer {
	ItemCounts powers = new ItemCounts().init();
	StoreProduct item = null;
	String priceText = "";
	int cost = 0;
	String title = "";
	String iconPath = "";
	String cardPath = "";
	int amount = 0;
	String subtitle = "";
	String purchaseEvent = "";
	String shopEvent = "";
	String savingsText = "";
	int rank = 0;
	String description = "";
	String bundleName = "";
	ConditionList conditions = new ConditionList().init();
	/**
	 * Set by addPower for the conditions a purchase can change: ads removal, sku limits and
	 * cooldowns.
	 */
	boolean needsRefresh = false;
	/**
	 * Compared with MiscUtils.getFlags() in isAvailable; a value of 0 or less means the offer has
	 * no time window.
	 */
	int startTime = 0;
	int duration = 0;
	/**
	 * Text shown on the card; OfferCondition may fill it with a Limit message while it is still
	 * empty.
	 */
	String badge = "";

	/**
	 * Adds three coin-priced tiers for the booster in the given slot, each read from config power1
	 * to power3 as price,quantity. Slots 0 to 3 map to power indexes 4 to 7, in the order rune,
	 * twister, brew, watch. Any other slot adds nothing, and so does a slot that holds no booster.
	 */
	public static int addPowerOffers(OfferList offers, int slot) {
		Booster booster = GameState.getBoosterSlot(slot);
		float baseRate = 0.0F;
		if(booster != null) {
			Gear info = booster.getInfo();
			int powerIndex;
			String iconPath;
			String cardPath;
			if(slot == 2) {
				powerIndex = 6;
				iconPath = "art/store_brew";
				cardPath = "art/store_card_purple";
			}
			else if(slot == 0) {
				powerIndex = 4;
				iconPath = "art/store_rune";
				cardPath = "art/store_card_brown";
			}
			else if(slot == 1) {
				powerIndex = 5;
				iconPath = "art/store_twister";
				cardPath = "art/store_card_blue";
			}
			else {
				if(slot != 3) {
					return 0;
				}
				powerIndex = 7;
				iconPath = "art/store_watch";
				cardPath = "art/store_card_brown2";
			}

			int tier = 0;
			while(tier < 3) {
				String[] parts = StringUtils.split(AnalyticsManager.getStringConfig("power" + String.valueOf(tier + 1), ""), ",");
				int price = Integer.parseInt(parts[0].trim());
				int quantity = Integer.parseInt(parts[1].trim());
				String title = info.displayName;
				String savings = "";
				// baseRate ends every pass as the tier-0 price per unit, because both later
				// branches reset rate to it. With tier 0 at 100,10 and tier 1 at 180,20, the ratio
				// is 180/(20*10)=0.9 and the text reads Save 10%.
				float rate = (float)price / quantity;
				if(tier != 0) {
					float ratio = price / (quantity * baseRate);
					if(ratio < 1.0F) {
						savings = "Save " + String.valueOf((int)((1.0F - ratio) * 100.0F + 0.5F)) + "%";
						rate = baseRate;
					}
					else {
						rate = baseRate;
					}
				}

				ShopOffer offer = new ShopOffer().configure(price, title, iconPath, cardPath, powerIndex, quantity, info.buyText, "purchase_powers", "shop_powers", savings, 0);
				offers.add(offer);
				if(savings.length() != 0) {
					// The savings line goes under the count lines that configure wrote, separated
					// by a carriage return.
					offer.description = offer.description + "\r" + savings;
				}

				tier++;
				baseRate = rate;
			}
		}

		return 0;
	}

	/**
	 * Reads up to seven configs, coins1 to coins7, as sku,coins,price. It keeps only those with at
	 * least three fields and a known store product, gathers them in an OfferMap keyed by coin
	 * amount, and copies them out in the map's list order.
	 */
	public static OfferList buildCoinOffers() {
		OfferList offers = new OfferList().init();
		OfferMap byCoins = new OfferMap().init();
		for(int i = 1; i <= 7; i++) {
			String[] parts = StringUtils.split(AnalyticsManager.getStringConfig("coins" + String.valueOf(i), ""), ",");
			if(StringUtils.arrayLength(parts) >= 3) {
				String sku = parts[0];
				int coins = Integer.parseInt(parts[1].trim());
				int price = Integer.parseInt(parts[2].trim());
				StoreProduct product = StoreManager.findProduct(sku);
				if(product != null) {
					byCoins.put(coins, new ShopOffer().configure(product, price, "", "", "", 1, coins, "", "", "shop_coins", "", 0));
				}
			}
		}

		offers.addAll(byCoins.toList(false), 0);
		float baseRate = 0.0F;
		int index = 1;
		ShopOfferIterator iterator = offers.iterator();
		while(iterator.hasNext()) {
			ShopOffer offer = iterator.next();
			// Art follows list position and the title follows cost; a cost not named below leaves
			// the title empty.
			offer.iconPath = "art/coins" + String.valueOf(index);
			offer.cardPath = "art/store_card_blue2";
			int cost = offer.cost;
			if(cost == 99) {
				offer.title = "TINY COIN PILE";
			}
			else if(cost == 199) {
				offer.title = "SMALL COIN PILE";
			}
			else if(cost == 499) {
				offer.title = "MEDIUM COIN BAG";
			}
			else if(cost == 999) {
				offer.title = "LARGE COIN BAG";
				offer.badge = "Most popular!";
			}
			else if(cost == 2499) {
				offer.title = "GIANT COIN BAG";
			}
			else if(cost == 4999) {
				offer.title = "HUGE COIN CHEST";
			}
			else if(cost == 9999) {
				offer.title = "MEGA COIN CHEST";
				offer.badge = "Best deal!";
			}

			// The first offer sets the base price per coin from its cost plus one. For example, 99
			// for 100 coins gives 1.0, so a later 499 for 600 coins has ratio 0.832 and reads Save
			// 17%.
			float rate = (float)(offer.cost + 1) / offer.getPowerCount(1);
			if(index == 1) {
				baseRate = rate;
			}
			else {
				float ratio = offer.cost / (offer.getPowerCount(1) * baseRate);
				if(ratio < 1.0F) {
					offer.savingsText = "Save " + String.valueOf((int)((1.0F - ratio) * 100.0F + 0.5F)) + "%";
					if(offer.savingsText.length() != 0) {
						offer.description = offer.description + "\r" + offer.savingsText;
					}
				}
			}

			index++;
		}

		return offers;
	}

	/**
	 * A negative slot adds tiers for all four booster slots in slot order; otherwise only the
	 * given slot is used.
	 */
	public static OfferList buildOffers(int slot) {
		OfferList offers = new OfferList().init();
		if(slot < 0) {
			for(int i = 0; i < 4; i++) {
				ShopOffer.addPowerOffers(offers, i);
			}
		}
		else {
			ShopOffer.addPowerOffers(offers, slot);
		}

		return offers;
	}

	/**
	 * Builds four ticket tiers from ticket1 to ticket4 as price,quantity. Every tier grants power
	 * index 3, with savings measured against tier 0 the same way as in addPowerOffers.
	 */
	public static OfferList buildTicketOffers() {
		OfferList offers = new OfferList().init();
		float baseRate = 0.0F;
		int tier = 0;
		while(tier < 4) {
			String[] parts = StringUtils.split(AnalyticsManager.getStringConfig("ticket" + String.valueOf(tier + 1), ""), ",");
			int price = Integer.parseInt(parts[0].trim());
			int quantity = Integer.parseInt(parts[1].trim());
			String title = "";
			String iconPath = "";
			String savings = "";
			if(tier == 0) {
				title = "SMALL TICKET BUNDLE";
				iconPath = "art/tickets1";
			}
			else if(tier == 1) {
				title = "MEDIUM TICKET PACK";
				iconPath = "art/tickets2";
			}
			else if(tier == 2) {
				title = "LARGE TICKET BOOK";
				iconPath = "art/tickets3";
			}
			else if(tier == 3) {
				title = "GIANT TICKET ROLL";
				iconPath = "art/tickets4";
			}

			float rate = (float)price / quantity;
			if(tier != 0) {
				float ratio = price / (quantity * baseRate);
				if(ratio < 1.0F) {
					savings = "Save " + String.valueOf((int)((1.0F - ratio) * 100.0F + 0.5F)) + "%";
					rate = baseRate;
				}
				else {
					rate = baseRate;
				}
			}

			ShopOffer offer = new ShopOffer().configure(price, title, iconPath, "art/store_card_red", 3, quantity, "", "purchase_powers", "shop_tickets", savings, 0);
			offers.add(offer);
			if(savings.length() != 0) {
				offer.description = offer.description + "\r" + savings;
			}

			tier++;
			baseRate = rate;
		}

		return offers;
	}

	/**
	 * Collects the starter bundle, then bundle1, bundle2 and so on up to the first empty config,
	 * keeping each one isAvailable accepts. The enabled field is not enforced here.
	 */
	public static OfferList buildBundleOffers() {
		OfferList offers = new OfferList().init();
		int index = 1;
		String starterConfig = AnalyticsManager.getStringConfig("starter_bundle", "");
		if(starterConfig.length() != 0) {
			ShopOffer offer = new ShopOffer().parseConfig(starterConfig, "purchase_powers", "shop_bundles", false);
			if(offer.isAvailable()) {
				offers.add(offer);
			}
		}

		while(true) {
			String bundleConfig = AnalyticsManager.getStringConfig("bundle" + String.valueOf(index), "");
			if(bundleConfig.length() == 0) {
				return offers;
			}

			ShopOffer offer = new ShopOffer().parseConfig(bundleConfig, "purchase_powers", "shop_bundles", false);
			if(offer.isAvailable()) {
				offers.add(offer);
			}

			index++;
		}
	}

	/**
	 * Returns the first available offer among the starter bundle, offer_bundle, and then numbered
	 * bundles whose enabled field is nonzero. Returns null when the numbered configs run out
	 * first.
	 */
	public static ShopOffer findBundleOffer() {
		ShopOffer offer;
		String starterConfig = AnalyticsManager.getStringConfig("starter_bundle", "");
		if(starterConfig.length() != 0) {
			offer = new ShopOffer().parseConfig(starterConfig, "purchase_powers", "shop_bundles", false);
			if(offer.isAvailable()) {
				return offer;
			}
		}

		String offerConfig = AnalyticsManager.getStringConfig("offer_bundle", "");
		if(offerConfig.length() != 0) {
			offer = new ShopOffer().parseConfig(offerConfig, "purchase_powers", "shop_bundles", false);
			if(offer.isAvailable()) {
				return offer;
			}
		}

		int index = 1;
		while(true) {
			String bundleConfig = AnalyticsManager.getStringConfig("bundle" + String.valueOf(index), "");
			if(bundleConfig.length() == 0) {
				offer = null;
				break;
			}

			offer = new ShopOffer().parseConfig(bundleConfig, "purchase_powers", "shop_bundles", true);
			if(offer.isAvailable()) {
				break;
			}

			index++;
		}

		return offer;
	}

	/**
	 * Rebuilds description with one line per positive count, joined by carriage returns. Index 9
	 * yields the fixed Remove ads text, and a positive count at an index with no label adds an
	 * empty line.
	 */
	public final int updateDescription() {
		this.description = "";
		int size = this.powers.size();
		boolean hasLine = false;
		for(int i = 0; i < size; i++) {
			int count = this.powers.get(i);
			if(count > 0) {
				if(hasLine) {
					this.description = this.description + "\r";
				}

				if(i == 1) {
					this.description = this.description + String.valueOf(count) + " Coins";
				}
				else if(i == 4) {
					this.description = this.description + String.valueOf(count) + " Switch-a-runes";
				}
				else if(i == 6) {
					this.description = this.description + String.valueOf(count) + " Flash bang brews";
				}
				else if(i == 7) {
					this.description = this.description + String.valueOf(count) + " Magic watches";
				}
				else if(i == 5) {
					this.description = this.description + String.valueOf(count) + " Token twisters";
				}
				else if(i == 3) {
					this.description = this.description + String.valueOf(count) + " Tournament tickets";
				}
				else if(i == 2) {
					this.description = this.description + String.valueOf(count) + " Lives";
				}
				else if(i == 9) {
					this.description = this.description + "Remove ads";
				}

				hasLine = true;
			}
		}

		return 0;
	}

	public final int getPowerCount(int index) {
		return this.powers.get(index);
	}

	/**
	 * Adds a condition with this type and value unless the same pair is already present. Type 0,
	 * which parseType returns for an unknown name, is dropped.
	 */
	public final int addPower(int type, int value) {
		if(type != 0) {
			ConditionIterator iterator = this.conditions.iterator();
			while(iterator.hasNext()) {
				OfferCondition existing = iterator.next();
				if(existing.type == type && existing.value == value) {
					return 0;
				}
			}

			// These condition kinds can change after a purchase, since applyPurchase counts sku
			// limits and starts cooldowns and index 9 grants ads removal, so the offer is flagged
			// for refresh.
			if(type == 1 && value == 0 || type == 6 || type == 10) {
				this.needsRefresh = true;
			}

			OfferCondition condition = new OfferCondition().configure(type, value);
			this.conditions.add(condition);
		}

		return 0;
	}

	/**
	 * Shows the power gain: in battle it selects the card for the slot, and outside battle it
	 * spawns an icon-bar button when given a non-empty rectangle.
	 */
	public final int recordPowerPurchase(int slot, boolean log, String source, int quantity, int cost, BattleScreen battle, float x, float y, float width, float height) {
		if(battle != null) {
			battle.selectCard(slot, quantity);
		}

		if(battle == null && width > 0.0F && height > 0.0F) {
			IconBarScene.spawnPowerButton(quantity, slot, x, y, width, height);
		}

		int tournament = 0;
		// Level stays -1 outside battle and in tournaments and is logged plus one, so 0 marks no
		// level.
		int level = -1;
		if(battle != null) {
			if(battle.getTournament() != null) {
				tournament = 1;
			}
			else {
				level = battle.getLevelData().index;
			}
		}

		if(log) {
			// Logging reads the booster's info name, so a booster must exist in this slot.
			Booster booster = GameState.getBoosterSlot(slot);
			AnalyticsManager.getConfig("Coin Purchase").setTimeout(cost).addStringArg("Item", booster.getInfo().name).addIntArg("Quantity", quantity).addIntArg("Cost", cost).addIntArg("Level", level + 1).addIntArg("Tournament", tournament).show();
		}

		return 0;
	}

	public final int refreshStore(boolean log, String source, int cost) {
		GameState.grantNoAds();
		return 0;
	}

	/**
	 * Spawns the coin button, then logs only for offers tied to a store product. Revenue is 0.007
	 * times cost, so a cost of 999 gives about 6.99; it is sent with a Level in battle or with the
	 * character id otherwise.
	 */
	public final int recordCoinPurchase(boolean log, String source, int coins, int cost, BattleScreen battle, float x, float y, float width, float height) {
		IconBarScene.spawnCoinButton(coins, x, y, width, height);
		if(log && this.item != null) {
			float revenue = 0.007F * cost;
			if(battle != null) {
				int level = -1;
				if(battle.getTournament() == null) {
					level = battle.getLevelData().index;
				}

				AnalyticsManager.getConfig("Purchase").setTimeout(revenue).addIntArg("Coins", coins).addIntArg("Level", level + 1).show();
			}
			else {
				AnalyticsManager.getConfig("Purchase").setTimeout(revenue).addIntArg("Coins", coins).addIntArg("Chapter", GameState.getCharacterId()).show();
			}

			Bridge2.sendWithValue("l6wzbc", revenue, source);
			FacebookSession.setSoundVolume(revenue);
			PlatformBridge.logEvent(this.item.getSku(), this.item.getSku(), revenue);
		}

		return 0;
	}

	/**
	 * Counts the kinds with a positive amount to choose between single-item and bundle logging.
	 */
	public final int applyPurchase(boolean log, String source, BattleScreen battle, float x, float y, float width, float height) {
		int size = this.powers.size();
		int kinds = 0;
		for(int i = 0; i < size; i++) {
			if(this.powers.get(i) > 0) {
				kinds++;
			}
		}

		// Sku limits and cooldowns are recorded here so that later type 6 and type 10 checks in
		// isAvailable see this purchase.
		if(this.hasLimit()) {
			GameState.countSkuPurchase(this.item.sku);
		}

		if(this.hasCooldown()) {
			GameState.startCooldown(this.title);
		}

		GameState.addScore(this.powers.get(1), this.cost);
		// A single kind logs through its own record method; the slot numbers passed follow the
		// same index-to-slot mapping as addPowerOffers.
		if(kinds == 1) {
			for(int i = 0; i < size; i++) {
				int count = this.powers.get(i);
				if(count > 0) {
					if(i == 1) {
						this.recordCoinPurchase(log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 4) {
						this.recordPowerPurchase(0, log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 6) {
						this.recordPowerPurchase(2, log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 7) {
						this.recordPowerPurchase(3, log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 5) {
						this.recordPowerPurchase(1, log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 3) {
						this.recordTicketPurchase(log, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 9) {
						this.refreshStore(log, source, this.cost);
					}
				}
			}
		}
		else {
			// Bundles log a single event for the whole purchase below
			for(int i = 0; i < size; i++) {
				int count = this.powers.get(i);
				if(count > 0) {
					if(i == 1) {
						this.recordCoinPurchase(false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 4) {
						this.recordPowerPurchase(0, false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 6) {
						this.recordPowerPurchase(2, false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 7) {
						this.recordPowerPurchase(3, false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 5) {
						this.recordPowerPurchase(1, false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 3) {
						this.recordTicketPurchase(false, source, count, this.cost, battle, x, y, width, height);
					}
					else if(i == 9) {
						this.refreshStore(false, source, this.cost);
					}
				}
			}

			// Bundle analytics fire once and only for named bundles: a store-backed bundle logs
			// revenue and sku, and a coin-paid one logs its cost.
			if(log && this.bundleName.length() != 0) {
				if(this.item != null) {
					float revenue = this.cost * 0.007F;
					AnalyticsManager.getConfig("Purchase").setTimeout(revenue).addStringArg("Sku", this.item.sku).addStringArg("Bundle", this.bundleName).addIntArg("Chapter", GameState.getCharacterId()).show();
				}
				else {
					AnalyticsManager.getConfig("Coin Purchase").addIntArg("Cost", this.cost).addStringArg("Bundle", this.bundleName).addIntArg("Chapter", GameState.getCharacterId()).show();
				}
			}
		}

		return 0;
	}

	/**
	 * Sets up a coin-priced offer. A powerIndex above 0 gets the amount, priceText becomes the
	 * cost with a cent sign, a non-empty shopEvent is played as a one-shot, and description is
	 * rebuilt from the counts.
	 */
	public final ShopOffer configure(int cost, String title, String iconPath, String cardPath, int powerIndex, int amount, String subtitle, String purchaseEvent, String shopEvent, String savingsText, int rank) {
		this.powers.set(9, 0);
		if(powerIndex > 0) {
			this.powers.set(powerIndex, amount);
		}

		this.priceText = String.valueOf(cost) + " \u00a2";
		this.cost = cost;
		this.title = title;
		this.iconPath = iconPath;
		this.cardPath = cardPath;
		this.amount = amount;
		this.subtitle = subtitle;
		this.purchaseEvent = purchaseEvent;
		this.shopEvent = shopEvent;
		this.savingsText = savingsText;
		this.rank = rank;
		if(this.shopEvent.length() != 0) {
			SoundSettings.playOneShot(this.shopEvent, 0, true);
		}

		this.updateDescription();
		return this;
	}

	/**
	 * Works like the coin-priced configure but takes priceText from the store product, which must
	 * not be null.
	 */
	public final ShopOffer configure(StoreProduct item, int cost, String title, String iconPath, String cardPath, int powerIndex, int amount, String subtitle, String purchaseEvent, String shopEvent, String savingsText, int rank) {
		this.powers.set(9, 0);
		if(powerIndex > 0) {
			this.powers.set(powerIndex, amount);
		}

		this.item = item;
		this.priceText = item.getPrice();
		this.cost = cost;
		this.title = title;
		this.iconPath = iconPath;
		this.cardPath = cardPath;
		this.amount = amount;
		this.subtitle = subtitle;
		this.purchaseEvent = purchaseEvent;
		this.shopEvent = shopEvent;
		this.savingsText = savingsText;
		this.rank = rank;
		if(this.shopEvent.length() != 0) {
			SoundSettings.playOneShot(this.shopEvent, 0, true);
		}

		this.updateDescription();
		return this;
	}

	// Comma-separated bundle config: enabled, name, sku, cost, title, icon, card, savings,
	// eight power amounts, start time, duration, then condition type/value pairs.
	public final ShopOffer parseConfig(String config, String purchaseEvent, String shopEvent, boolean requireEnabled) {
		this.powers.set(9, 0);
		this.purchaseEvent = purchaseEvent;
		this.shopEvent = shopEvent;
		String[] parts = StringUtils.split(config, ",");
		// The enabled flag, name and sku are read only when the first field is non-empty.
		if(StringUtils.arrayLength(parts) > 0 && parts[0].compareTo("") != 0) {
			// When enabled is required and the first field is 0, or when the sku names no known
			// product, parsing stops with cost 0, which makes isAvailable reject the offer.
			if(requireEnabled && Integer.parseInt(parts[0].trim()) == 0) {
				return this;
			}

			if(StringUtils.arrayLength(parts) > 1 && parts[1].compareTo("") != 0) {
				this.bundleName = parts[1];
			}

			if(StringUtils.arrayLength(parts) > 2 && parts[2].compareTo("") != 0) {
				this.item = StoreManager.findProduct(parts[2]);
				if(this.item == null) {
					return this;
				}
			}
		}

		if(StringUtils.arrayLength(parts) > 3 && parts[3].compareTo("") != 0) {
			this.cost = Integer.parseInt(parts[3].trim());
		}

		if(StringUtils.arrayLength(parts) > 4 && parts[4].compareTo("") != 0) {
			this.title = parts[4];
		}

		if(StringUtils.arrayLength(parts) > 5 && parts[5].compareTo("") != 0) {
			this.iconPath = "art/" + parts[5];
		}

		if(StringUtils.arrayLength(parts) > 6 && parts[6].compareTo("") != 0) {
			this.cardPath = "art/" + parts[6];
		}

		if(StringUtils.arrayLength(parts) > 7 && parts[7].compareTo("") != 0) {
			this.savingsText = parts[7];
		}

		if(StringUtils.arrayLength(parts) > 8 && parts[8].compareTo("") != 0) {
			this.addPowerAmount(1, Integer.parseInt(parts[8].trim()));
		}

		if(StringUtils.arrayLength(parts) > 9 && parts[9].compareTo("") != 0) {
			this.addPowerAmount(2, Integer.parseInt(parts[9].trim()));
		}

		if(StringUtils.arrayLength(parts) > 10 && parts[10].compareTo("") != 0) {
			this.addPowerAmount(3, Integer.parseInt(parts[10].trim()));
		}

		if(StringUtils.arrayLength(parts) > 11 && parts[11].compareTo("") != 0) {
			this.addPowerAmount(4, Integer.parseInt(parts[11].trim()));
		}

		if(StringUtils.arrayLength(parts) > 12 && parts[12].compareTo("") != 0) {
			this.addPowerAmount(5, Integer.parseInt(parts[12].trim()));
		}

		if(StringUtils.arrayLength(parts) > 13 && parts[13].compareTo("") != 0) {
			this.addPowerAmount(6, Integer.parseInt(parts[13].trim()));
		}

		if(StringUtils.arrayLength(parts) > 14 && parts[14].compareTo("") != 0) {
			this.addPowerAmount(7, Integer.parseInt(parts[14].trim()));
		}

		// Field 15 feeds index 9, which addPowerAmount pairs with an ads condition of value 0.
		if(StringUtils.arrayLength(parts) > 15 && parts[15].compareTo("") != 0) {
			this.addPowerAmount(9, Integer.parseInt(parts[15].trim()));
		}

		if(StringUtils.arrayLength(parts) > 16 && parts[16].compareTo("") != 0) {
			this.startTime = Integer.parseInt(parts[16].trim());
		}

		if(StringUtils.arrayLength(parts) > 17 && parts[17].compareTo("") != 0) {
			this.duration = Integer.parseInt(parts[17].trim());
		}

		// Conditions start at field 18 as name,value pairs, so limit,3 adds type 6 with value 3. A
		// trailing name without a value is skipped.
		for(int i = 19; StringUtils.arrayLength(parts) > i; i += 2) {
			this.addPower(OfferCondition.parseType(parts[i - 1]), Integer.parseInt(parts[i].trim()));
		}

		// priceText is set after parsing, so a store product's price replaces the configured cost
		// in the shown text.
		if(this.item != null) {
			this.priceText = this.item.getPrice();
		}
		else {
			this.priceText = String.valueOf(this.cost) + " \u00a2";
		}

		if(this.shopEvent.length() != 0) {
			SoundSettings.playOneShot(this.shopEvent, 0, true);
		}

		this.updateDescription();
		return this;
	}

	/**
	 * Returns false when coins are short. For store items it returns whether the purchase now
	 * waits for the store's answer; one the store refuses at once has answered already.
	 */
	public final boolean purchase(ItemCallback callback) {
		boolean started = false;
		if(!this.isUnaffordable()) {
			if(this.item != null) {
				StoreManager.startPurchase(this.item.getSku(), callback);
				started = StoreManager.purchasePending;
			}
			else {
				// On the coin-paid path, passes the cost, the ticket and life counts, then booster
				// slot and count pairs for slots 0 to 3, taken from indexes 4 to 7.
				GameState.queueAction(this.cost, this.powers.get(3), this.powers.get(2), 0, this.powers.get(4), 1, this.powers.get(5), 2, this.powers.get(6), 3, this.powers.get(7));
				started = true;
			}
		}

		return started;
	}

	/**
	 * Adds to the count at the index when it is within size, otherwise sets it; amounts of 0 or
	 * less change nothing. Index 9 also adds an ads condition with value 0, so the offer hides
	 * once ads are removed.
	 */
	public final int addPowerAmount(int index, int amount) {
		if(amount > 0) {
			if(index == 9) {
				this.addPower(1, 0);
			}

			if(index < this.powers.size()) {
				this.powers.set(index, this.powers.get(index) + amount);
			}
			else {
				this.powers.set(index, amount);
			}
		}

		return 0;
	}

	public final int recordTicketPurchase(boolean log, String source, int quantity, int cost, BattleScreen battle, float x, float y, float width, float height) {
		IconBarScene.spawnTicketButton(quantity, x, y, width, height);
		if(log) {
			AnalyticsManager.getConfig("Coin Purchase").setTimeout(cost).addStringArg("Item", "tickets").addIntArg("Quantity", quantity).addIntArg("Cost", cost).addIntArg("Tournament", 1).show();
		}

		return 0;
	}

	/**
	 * Requires a positive cost, non-empty card and icon paths, a nonzero total count, and every
	 * condition satisfied, inside the time window. With startTime 1000 and duration 500, the offer
	 * is live while MiscUtils.getFlags() is between 1000 and 1500. A startTime of 0 or below drops
	 * both bounds, and a duration of 0 or below drops only the end.
	 */
	public final boolean isAvailable() {
		int now = MiscUtils.getFlags();
		if(this.cost > 0 && (this.startTime <= 0 || this.startTime <= now)
				&& (this.startTime <= 0 || this.duration <= 0 || this.startTime + this.duration >= now)
				&& this.cardPath.compareTo("") != 0 && this.iconPath.compareTo("") != 0) {
			CountIterator counts = this.powers.iterator();
			int total = 0;
			while(counts.hasNext()) {
				total += counts.next();
			}

			if(total != 0) {
				ConditionIterator iterator = this.conditions.iterator();
				while(iterator.hasNext()) {
					// isSatisfied can also set the badge, so this check may change the offer.
					if(!iterator.next().isSatisfied(this)) {
						return false;
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 when the offer has no complete time window.
	 */
	public final int getEndTime() {
		if(this.startTime > 0 && this.duration > 0) {
			return this.startTime + this.duration;
		}

		return 0;
	}

	public final boolean hasStarterCondition() {
		ConditionIterator iterator = this.conditions.iterator();
		while(iterator.hasNext()) {
			if(iterator.next().type == 5) {
				return true;
			}
		}

		return false;
	}

	public final int getStarterValue() {
		// Returns GameState.getSecondsUntilDay() only for offers carrying a type-5 condition.
		return this.hasStarterCondition() ? GameState.getSecondsUntilDay() : 0;
	}

	public final boolean isPlainOffer() {
		return this.item == null;
	}

	/**
	 * Only store-backed offers count, which matches applyPurchase reading item.sku whenever this
	 * returns true.
	 */
	public final boolean hasLimit() {
		if(this.item != null) {
			ConditionIterator iterator = this.conditions.iterator();
			while(iterator.hasNext()) {
				if(iterator.next().type == 6) {
					return true;
				}
			}
		}

		return false;
	}

	public final boolean hasCooldown() {
		ConditionIterator iterator = this.conditions.iterator();
		while(iterator.hasNext()) {
			if(iterator.next().type == 10) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Store offers never count as unaffordable here; a coin offer does when its cost exceeds the
	 * coin count.
	 */
	public final boolean isUnaffordable() {
		return this.item == null && this.cost > GameState.getCoinCount();
	}
}
