/*
 * Modal screen that presents one offer and drives its purchase. showOffer sums the bonus coins,
 * builds and fills the layout and pushes the screen. A tap on widget 50 sets a short delay, after
 * which update starts a store purchase with this dialog as the callback. onItem then credits coins
 * and rewards, logs the sale and starts closing. Closing is one-way: startClose logs the outcome
 * once and animates the panel out, and update pops the screen when the closing animation stops.
 */
package com.solvelix.adventuresmash;

class OfferDialog extends BaseScreen implements ItemCallback {
	static ChainedSubtractorF screen;
	RewardRule offer = null;
	/**
	 * Sum of the coin amounts from both reward slots, credited on a successful purchase.
	 */
	int bonusCoins = 0;
	Widget mainButton = null;
	Widget altButton = null;
	boolean opened = false;
	boolean closing = false;
	/**
	 * Counts down once after opening; until it runs out, the back key does not close the dialog.
	 */
	float closeTimer = 1.0F;
	/**
	 * Pending wait before the purchase request; set to 0.25 by a tap on widget 50.
	 */
	float delay = 0.0F;

	boolean menuVisible = false;
	boolean accepted = false;

	@Override
	public final int update(float delta) {
		if (this.closing) {
			// Waits for the closing animation on child 1 to finish before popping, so the screen
			// is not removed mid-animation.
			if (!altButton.isPlaying(0)) {
				ScreenManager.pop(this, true);
			}
		} else {
			if (closeTimer > 0.0F) {
				closeTimer -= delta;
				// Fires once, when the timer first crosses zero: it hides widget 1 and animates
				// the close button 110.
				if (closeTimer <= 0.0F) {
					getWidget(1, true).setVisible(false);
					getWidget(110, true).setTextAnim("", 0.25F, false);
				}
			}
			if (delay > 0.0F) {
				delay -= delta;
				if (delay <= 0.0F) {
					requestPurchase();
				}
			}
		}

		return 0;
	}

	/**
	 * Receives reward types from grantRewards; only type 2 triggers a call, and ids 1, 3 and any
	 * others leave state unchanged.
	 */
	public final int onAction(int id, int status) {
		if (id == 2) {
			GameState.noopBooster(8);
		} else if (id == 1) {

		} else if (id == 3) {

		}

		return 0;
	}

	@Override
	public final int onItem(int status, StoreProduct product, String description) {
		// Status 0 is handled as a completed purchase; other statuses only reach the overlay
		// handling below.
		if (status == 0) {
			GameState.addScore(bonusCoins, offer.count);
			if (bonusCoins > 0) {
				IconBarScene.spawnCoinButton(0, 0.0F, 0.0F, 0.0F, 0.0F);
			}
			grantRewards();
			accepted = true;

			// The logged value is count times 0.007; e.g. count 299 gives 2.093.
			float amount = offer.count * 0.007F;
			AnalyticsManager.getConfig("Purchase").setTimeout(amount).addStringArg("Offer", offer.texture.getSku()).addIntArg("Level",
					0).show();
			Bridge2.sendWithValue("l6wzbc", amount, description);
			FacebookSession.setSoundVolume(amount);
			PlatformBridge.logEvent(offer.texture.title, offer.texture.getSku(), amount);
		}

		// Runs after failures too: hiding the busy overlay restores input, and only a success
		// begins closing.
		if (!closing) {
			setMenuVisible(false);
			if (status == 0) {
				startClose();
			}
		}

		return 0;
	}
	
	@Override
	public final int onMessage(int id, TouchEvent event, TouchEvent caller) {
		if (!this.closing) {
			// Taps on the close button 110 or widget 1 close the dialog; widget 50 shows the busy
			// overlay and schedules the purchase.
			if (id == 110 || id == 1) {
				startClose();
			} else if (id == 50) {
				this.delay = 0.25F;
				setMenuVisible(true);
			}
		}

		return 0;
	}

	/**
	 * Acts only on a change. While the menu is visible, overlay 115 is shown, spinner 120 is
	 * enabled and screen input is off.
	 */
	public final int setMenuVisible(boolean value) {
		if (this.menuVisible != value) {
			this.menuVisible = value;
			if (this.menuVisible) {
				getChildWidget(115, true).setTextAnim("", 0.25F, false);
			} else {
				getChildWidget(115, true).setTextAnimFull("", 0.25F, false, false);
			}
			getButton(120, true).setEnabled(this.menuVisible);
			setInputEnabled(!this.menuVisible);
		}
		
		return 0;
	}

	public final OfferDialog showOffer(RewardRule reward) {
		super.setTitle( "Offers" );
		offer = reward;
		// An absent or invalid offer pops the dialog without building it, and opened stays false,
		// so startClose logs nothing.
		if ( offer == null || !offer.isValid() ) {
			ScreenManager.pop( this );
		} else {
			// Type 1 is coins; e.g. 500 primary and 300 secondary coins give bonusCoins 800.
			if ( offer.primaryType == 1 ) {
				bonusCoins += offer.amount;
			}
			if ( offer.secondaryType == 1 ) {
				bonusCoins += offer.secondAmount;
			}
			
			resetLayout();
			rebuild();
			
			mainButton = getSlot( 10, false );
			altButton = getChildWidget( 1, false );
			mainButton.setTouchable( true );
			mainButton.showText( "", 0.25F );
			altButton.setTextAnim( "", 0.25F, false );
			SoundSettings.playSound( "open_options_menu", 0, 0, false );
			getWidget( 1, true ).setVisible( true );
			refreshLabels();
			// Attaches a spin tween to spinner 120 before the spinner is ever enabled.
			WheelSpinTween.obtain( getButton( 120, true ), 1.0F, -1 );
			ScreenManager.push( this );
			IconBarScene.showButton( 80, true );
			IconBarScene.hideBadge( getDepth() );
			opened = true;
		}

		return this;
	}

	/**
	 * Picks coin art by size band; e.g. 1500 coins falls in the 1001..2000 band and gets the 1100
	 * art.
	 */
	public final String getCoinArt(int coins) {
		String art = "";
		if (coins <= 400) {
			art = "art/offer_coins_500";
		}
		else if (coins <= 1000) {
			art = "art/offer_coins_1000";
		}
		else if (coins <= 2000) {
			art = "art/offer_coins_1100";
		}
		else {
			art = "art/offer_coins_2200";
		}
		return art;
	}
	
	/**
	 * Builds a 960 by 640 tree under the layout root and a 640 by 960 overlay tree whose panel
	 * copy is attached to the main panel. Ids fetched later are 1, 10, 20, 30, 40 to 43, 50, 110,
	 * 115 and 120; refreshLabels replaces the placeholder texts of labels 40, 42, 43 and 50.
	 */
	@Override
	public final int buildUi() {
		Widget2 root = getRootLayout();
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setVisible(false).setAlpha(0.30f);
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, "", "", false, 0.0F, false);
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 115, 0).setVisible(false).setAlpha(0.30f);
		Widget2 panel = Widget2.add(root, 0.0F, 10.0F, 460.0F, 460.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F,
				1.0F, 1.0F, 0xFFFFFF).setVisible(false);
		Widget2.add(panel, 6.0F, 6.0F, 460.0F, 460.0F, 0, 11, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F,
				0xFFFFFF).setZOrder(-1);
		Widget2.add(panel, -10.0F, -10.0F, 60.0F, 60.0F, 114, 110, "art/redx", "button_1", true, 0.25F, false)
				.setAnchor(0.5F, 0.5F).setVisible(false);
		Widget2.add(panel, -60.0F, -25.0F, 176.0F, 134.0F, 10, 21, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2 child = Widget2.add(panel, 0.0F, 40.0F, 391.0F, 62.0F, 26, 20, "art/offer_banner", -1, 0.0F, 0.0F, 1.0F,
				1.0F);
		Widget2.add(child, 0.0F, 0.0F, 391.0F, 62.0F, 30, 20, "SPECIAL OFFER!", "hdr", 36.0F, 0xFFFFFF, 9, 0, false);
		Widget2.add(panel, 0.0F, 115.0F, 400.0F, 40.0F, 26, 30, "1100 Free Coins!", "hdr", 32.0F, 0, 4, 0, false);
		child = Widget2.add(panel, -80.0F, 0.0F, 135.0F, 135.0F, 30, 40, "art/offer_coins_500", -1, 0.0F, 0.0F, 1.0F,
				1.0F);
		Widget2.add(child, -2.0F, -28.0F, 135.0F, 30.0F, 28, 40, "####", "hdr", 30.0F, 0, 4, 0, false);
		Widget2.add(panel, -2.0F, 0.0F, 30.0F, 30.0F, 30, 41, "+", "txt", 40.0F, 0, 4, 0, false);
		child = Widget2.add(panel, 80.0F, 0.0F, 135.0F, 135.0F, 30, 42, "art/offer_coins_500", -1, 0.0F, 0.0F, 1.0F,
				1.0F);
		Widget2.add(child, -2.0F, -28.0F, 135.0F, 30.0F, 28, 42, "####", "hdr", 30.0F, 0, 4, 0, false);
		child = Widget2.add(panel, 0.0F, 0.0F, 135.0F, 135.0F, 30, 43, "art/offer_coins_500", -1, 0.0F, 0.0F, 1.0F,
				1.0F).setVisible(false);
		Widget2.add(child, -2.0F, -28.0F, 135.0F, 30.0F, 28, 43, "####", "hdr", 30.0F, 0, 4, 0, false);
		child = Widget2.add(panel, 0.0F, 40.0F, 250.0F, 80.0F, 28, 50, "art/button_green", "button_1", true, 0.0F,
				true).setAnchor(0.5F, 0.5F);
		Widget2.add(child, -10.0F, 2.0F, 250.0F, 80.0F, 30, 50, "$$$$$", "hdr", 40.0F, 0xFFFFFF, 9, 0, false);
		Widget2.add(panel, 0.0F, 0.0F, 64.0F, 64.0F, 126, 120, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F)
				.setVisible(false);
		root = getOverlayRoot();
		Widget2.add(root, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setVisible(false).setAlpha(0.30f);
		Widget2.add(root, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, "", "", false, 0.0F, false);
		Widget2.add(root, 0.0F, 0.0F, 640.0F, 960.0F, 0, 115, 0).setVisible(false).setAlpha(0.30f);
		Widget2.add(root, 0.0F, 0.0F, 460.0F, 460.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 0xFFFFFF)
				.setVisible(false).attachTo(panel, true);
		relayout(0.0F);
		return 0;
	}
	
	@Override
	public final ChainedSubtractorF getScreen() {
		return screen;
	}

	public final int refreshLabels() {
		String artPath;
		StringBuilder caption;
		
		// A single reward (secondaryType 0) shows only icon 43. Two rewards show icons 40 and 42
		// joined by the plus sign 41. Type 3 art disables the amount label.
		if (offer.secondaryType == 0) {
			getButton(40, true).setEnabled(false);
			getButton(42, true).setEnabled(false);
			getButton(41, true).setEnabled(false);
			getButton(43, true).setEnabled(true);
			getLabel(43, true).setText(String.valueOf(offer.amount));
			if (offer.primaryType == 3) {
				getButton(43, true).setText("art/offer_noads");
				getLabel(43, true).setEnabled(false);
				getLabel(30, true).setText("REMOVE ADS!");
			} else if (offer.primaryType == 1) {
				artPath = getCoinArt(offer.amount);
				getButton(43, true).setText(artPath);
				caption = (new StringBuilder()).append(String.valueOf(offer.amount)).append(" COINS!");
				getLabel(30, true).setText(caption.toString());
			} else if (offer.primaryType == 2) {
				getButton(43, true).setText("art/offer_tickets");
				caption = (new StringBuilder()).append(String.valueOf(offer.amount)).append(" TICKETS!");
				getLabel(30, true).setText(caption.toString());
			}
		} else {
			getLabel(40, true).setText(String.valueOf(offer.amount));
			getLabel(42, true).setText(String.valueOf(offer.secondAmount));
			
			if (offer.primaryType == 3) {
				getButton(40, true).setText("art/offer_noads");
				getLabel(40, true).setEnabled(false);
			} else if (offer.primaryType == 1) {
				String coinArt = getCoinArt(offer.amount);
				getButton(40, true).setText(coinArt);
			} else if (offer.primaryType == 2) {
				getButton(40, true).setText("art/offer_tickets");
			}
			if (offer.secondaryType == 3) {
				getButton(42, true).setText("art/offer_noads");
				getLabel(42, true).setEnabled(false);
			} else if (offer.secondaryType == 1) {
				String art = getCoinArt(offer.secondAmount);
				getButton(42, true).setText(art);
			} else if (offer.secondaryType == 2) {
				getButton(42, true).setText("art/offer_tickets");
			}

			if (offer.primaryType == 3 || offer.secondaryType == 3) {
				getLabel(20, true).setText("REMOVE ADS!");
			}

			// Equal coin amounts in both slots read DOUBLE COINS!; e.g. 500 and 300 instead read
			// +300 FREE COINS!
			if (offer.secondaryType == 1) {
				if (offer.primaryType == 1 && offer.amount == offer.secondAmount) {
					getLabel(30, true).setText("DOUBLE COINS!");
				} else {
					caption = (new StringBuilder()).append("+").append(String.valueOf(offer.secondAmount))
							.append(" FREE COINS!");
					getLabel(30, true).setText(caption.toString());
				}
			} else if (offer.secondaryType == 2) {
				caption = (new StringBuilder()).append("+").append(String.valueOf(offer.secondAmount))
						.append(" FREE TICKETS!");
				getLabel(30, true).setText(caption.toString());
			}
		}
		getLabel(50, true).setText(offer.texture.getDescription());

		return 0;
	}
	
	@Override
	public final boolean handleBack() {
		// Returning true consumes the back key even while closeTimer still runs.
		if (closeTimer <= 0.0F) {
			startClose();
		}

		return true;
	}
	
	public final int requestPurchase() {
		StoreManager.startPurchase(offer.texture.getSku(), this);
		// The busy overlay stays up only if the store reports a purchase in progress.
		setMenuVisible(StoreManager.isBusy());

		return 0;
	}

	public final int closeUi() {
		setInputEnabled(false);
		mainButton.hideText("", 0.25F);
		altButton.setTextAnimFull("", 0.25F, false, false);
		IconBarScene.setBadge(80, true);
		IconBarScene.refreshBar();
		
		return 0;
	}
	
	public final int startClose() {
		// The closing flag makes the analytics event and the close animation happen once.
		if (!this.closing) {
			if (opened) {
				String action = "Cancel";
				if (accepted != false) {
					action = "Accept";
				}
				float value = 0.0F;
				// An offer with an empty name is logged with value 0.
				if (offer.name.length() != 0) {
					value = offer.count * 0.007F;
				}
				AnalyticsManager.getConfig("Offer").setTimeout(value)
						.addStringArg("Offer", offer.describe(offer.name)).addStringArg("Action", action).addIntArg("Level", 0).show();
			}
			
			closeUi();
			this.closing = true;
		}
		
		return 0;
	}
	
	public final int grantRewards() {
		onAction(offer.primaryType, offer.amount);
		onAction(offer.secondaryType, offer.secondAmount);

		return 0;
	}
}
