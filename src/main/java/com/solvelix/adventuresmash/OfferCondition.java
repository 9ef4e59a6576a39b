/*
 * Holds one offer condition as a numeric type and a value. parseType turns a config name into the
 * type, and isSatisfied tests the condition against game state for a given offer. A type that
 * matches no branch, including 0, is always satisfied.
 */
package com.solvelix.adventuresmash;

class OfferCondition {
	int type = 0;
	int value = 0;

	/**
	 * Maps a config name to a condition type. Any other name gives 0, which ShopOffer.addPower
	 * then ignores.
	 */
	public static int parseType(String name) {
		if(name.compareTo("ads") == 0) {
			return 1;
		}

		if(name.compareTo("life") == 0) {
			return 2;
		}

		if(name.compareTo("tkt") == 0) {
			return 3;
		}

		if(name.compareTo("hours") == 0) {
			return 4;
		}

		if(name.compareTo("limit") == 0) {
			return 6;
		}

		if(name.compareTo("starter") == 0) {
			return 5;
		}

		if(name.compareTo("mincoin") == 0) {
			return 7;
		}

		if(name.compareTo("maxcoin") == 0) {
			return 8;
		}

		if(name.compareTo("buy") == 0) {
			return 9;
		}

		if(name.compareTo("cool") == 0) {
			return 10;
		}

		return 0;
	}

	public final OfferCondition configure(int type, int value) {
		this.type = type;
		this.value = value;
		return this;
	}

	public final boolean isSatisfied(ShopOffer offer) {
		boolean satisfied = true;
		boolean purchasedBefore = false;
		int type = this.type;
		if(type == 1) {
			// Value 0 passes only while ads are still on; any other value passes only once ads are
			// removed.
			if(this.value == 0) {
				if(GameState.isNoAds()) {
					satisfied = false;
				}
			}
			else {
				satisfied = GameState.isNoAds();
			}
		}
		else if(type == 2) {
			if(GameState.getStartLivesValue() > this.value) {
				satisfied = false;
			}
		}
		else if(type == 3) {
			if(GameState.getStartTokensValue() > this.value) {
				satisfied = false;
			}
		}
		else if(type == 4) {
			// The value is in hours, so a value of 2 requires a session time of at least 7200.
			if(GameState.getSessionTimeValue() < this.value * 3600) {
				satisfied = false;
			}
		}
		else if(type == 5) {
			satisfied = GameState.isEvenDay();
		}
		else if(type == 6) {
			// Offers without a store item pass. With one, the purchase count for its sku must stay
			// under the value: with value 3 and 1 bought, the offer passes and, if its badge is
			// empty, gets the badge Limit 2.
			if(offer.item != null) {
				int earned = GameState.getSkuPurchaseCount(offer.item.getSku());
				if(earned < this.value) {
					if(offer.badge.compareTo("") == 0) {
						offer.badge = "Limit " + String.valueOf(this.value - earned);
					}
				}
				else {
					satisfied = false;
				}
			}
		}
		else if(type == 7) {
			if(GameState.getCoinCount() < this.value) {
				satisfied = false;
			}
		}
		else if(type == 8) {
			if(GameState.getCoinCount() > this.value) {
				satisfied = false;
			}
		}
		else if(type == 9) {
			// Only players with an earlier purchase, made more than the given days ago
			int purchaseTime = GameState.getPurchaseTime();
			if(purchaseTime != 0) {
				if(MiscUtils.getFlags() - purchaseTime <= this.value * 86400) {
					satisfied = false;
				}
				purchasedBefore = satisfied;
			}
			satisfied = purchasedBefore;
		}
		else if(type == 10) {
			satisfied = GameState.checkCooldown(offer.title, this.value * 3600);
		}

		return satisfied;
	}
}
