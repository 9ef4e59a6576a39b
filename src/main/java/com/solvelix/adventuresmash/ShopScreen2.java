/*
 * Lists shop offers of one purchase type as a scrolling row of cards and buys the tapped one.
 * setup picks the offers in selectProducts, builds the list rows in populateCounts and pushes the
 * screen, and populateItem fills each card when the list asks for it. A tap goes through
 * openProduct, which stores the offer in pendingItem and either opens another ShopScreen2 for the
 * coin shortfall or starts the purchase with this screen as the ItemCallback. The result comes
 * back through onItem, or by polling in update for plain offers. A success notifies the listener
 * and dismisses, and update removes the screen once the frame stops animating.
 */
package com.solvelix.adventuresmash;

class ShopScreen2 extends BaseScreen implements BoolCallbackAlt, ItemCallback
{
	BattleScreen store = null;
	/**
	 * Chooses the offer set and header text in selectProducts; 1 means coin offers filtered by
	 * coinsNeeded.
	 */
	int purchaseType = 0;
	/**
	 * Coin shortfall shown in the header and used to drop coin offers too small to cover it.
	 */
	int coinsNeeded = 0;
	BoolCallbackAlt listener = null;
	Widget menuLayer = null;
	Widget overlayLayer = null;
	OfferList products = null;
	/**
	 * 0 while open and 1 once dismiss has run.
	 */
	int state = 0;
	/**
	 * Set while a purchase is outstanding; it blocks back presses until onItem or update clears
	 * it.
	 */
	boolean pending = false;
	/**
	 * Offer being bought; it survives a trip to a nested coin shop so onComplete can retry it, and
	 * is cleared after any result.
	 */
	ShopOffer pendingItem = null;
	
	static ChainedSubtractorF screenType;
	
	public final ShopScreen2 setup( BattleScreen store, int purchaseType, int coinsNeeded, BoolCallbackAlt listener )
	{
		super.initScreen("shop");
		
		this.store = store;
		this.purchaseType = purchaseType;
		this.coinsNeeded = coinsNeeded;
		this.listener = listener;
		
		createWidgets();
		
		attachWidgets();
		
		// Id 12 is the frame and id 10 the dimming rect, as declared in buildLayout.
		menuLayer = getFrame(12, false);
		overlayLayer = getRect(10, false);
		
		menuLayer.fadeIn("", 0.25f, false);
		menuLayer.popIn("", 0.25f, 1.25f);
		
		overlayLayer.fadeIn("", 0.25f, false);
		
		menuLayer.setActive(true);
		
		// The spinner turns from now on but stays hidden until showLoading fades it in.
		WheelSpinTween.obtain(getImage(901, false), 1f, -1);
		
		SoundSettings.playSound("open_options_menu", 0, 0, false);
		
		ScreenManager.pushScreen(this);
		
		onStart();
		
		IconBarScene.showButton(80, true);
		IconBarScene.hideBadge(getDepth() + 1);
		
		// The offers must be chosen before populateCounts sizes the list from them.
		selectProducts();
		populateCounts();
		
		return this;
	}
	
	@Override
	public final int buildLayout()
	{
		// Landscape layout at 960x640: id 11 is a full-screen tap target, id 80 the close button,
		// id 41 the header text, id 101 the list, id 102 the empty message and id 900 the loading
		// shade.
		Widget2 root = getLandscapeLayout();
		Widget2.addRect(root, 0, 0, 960, 640, 0, 10, 0).alpha(0.4f).visible(false);
		Widget2.addButton(root, 0, 0, 960, 640, 0, 11, "", "", false, 0, false);
		Widget2.addImage(root, 0, 0, 64, 64, 126, 901, "art/spinner2", -1, 0.5f, 0.5f, 1, 1).visible(false);
		Widget2.addRect(root, 0, 0, 960, 640, 0, 900, 0).alpha(0.4f).visible(false);
		
		Widget2 frame = Widget2.addFrame(root, 0, 160, 614, 380, 122, 12, "art/shop_frame", 0, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0xFFFFFF).visible(false).handle(0.5f, 0.5f);
		Widget2.addSprite(frame, 6, 6, 615, 380, 0, 13, "art/shop_frame_shadow", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).depth(-1);
		
		Widget2.addButton(frame, -10, -10, 60, 60, 18, 80, "art/redx", "button_1", true, 0.25f, false).handle(0.5f, 0.5f);
		Widget2.addImage(frame, -4, -22, 118, 79, 10, 50, "art/shop_vines01", -1, 0, 0, 1, 1);
		Widget2.addImage(frame, -5, -20, 218, 61, 18, 51, "art/shop_vines03", -1, 0, 0, 1, 1).flip(true, false);
		
		{
			Widget2 header = Widget2.addSprite(frame, 0, 18, 500, 100, 26, 40, "art/shop_inset", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF);
			Widget2.addText(header, 0, 0, 500, 100, 26, 41, "", "hdr", 40, 0xFFFFFF, 9, 0, true);
		}
		
		{
			{
				Widget2 emptyPanel = Widget2.addSprite(frame, 0, 14, 584, 233, 28, 100, "art/shop_inset", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).depth(50);
				{
					Widget2.addText(emptyPanel, 0, 0, 500, 227, 30, 102, "NO PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40, 0xFFFFFF, 9, 0, true);
					Widget2 resultsPanel = Widget2.addList(emptyPanel, 0, 0, 580, 227, 30, 101, true);
					{
						// Template 103 is one offer card; its child ids 500 to 508 are filled by
						// populateItem.
						Widget2 offer = Widget2.addTemplate(resultsPanel, 0, 0, 188, 227, 0, 103);
						{
							Widget2.addSprite(offer, 0, 0, 188, 227, 0, 500, "art/store_card_blue", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF);
							Widget2.addImage(offer, 0, 0, 188, 227, 0, 501, "art/store_texture", -1, 0, 0, 1, 1);
							Widget2.addImage(offer, 0, 0, 188, 227, 0, 502, "art/store_default", -1, 0, 0, 1, 1);
							
							{
								Widget2 coinIcon = Widget2.addSprite(offer, 0, 12, 120, 29, 28, 503, "art/price_window", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF);
								Widget2.addText(coinIcon, 0, 0, 100, 20, 30, 503, "Cost", "hdr", 20, 0xFFFFFF, 9, 0, false);
							}
							
							Widget2.addText(offer, 0, 12, 178, 19, 26, 504, "Name", "hdr", 16, 0xFFFFFF, 9, 3, true);
							Widget2.addText(offer, 25, 157, 170, 26, 18, 505, "", "hdr", 26, 0xFFFFFF, 9, 2, true);
							
							{
								Widget2 banner = Widget2.addImage(offer, 0, 34, 190, 28, 26, 506, "art/store_banner", -1, 0, 0, 1, 1).visible(false);
								Widget2.addText(banner, 0, 1, 175, 22, 30, 506, "", "hdr", 22, 0xFFFFFF, 9, 0, false);
							}
							
							{
								Widget2 bonusBanner = Widget2.addImage(offer, 0, -1, 67, 76.5f, 20, 507, "art/shop_bonus_banner", -1, 0, 0, 1, 1).visible(false);
								Widget2.addText(bonusBanner, 0, -24, 94, 24, 12, 507, "", "hdr", 14, 0xFFFFFF, 9, 0, false).rotation(50);
							}
							
							Widget2 rankFrame = Widget2.addGroup(offer, 25, 140, 170, 17, 18, 508).visible(false);
							{
								Widget2.addText(rankFrame, 0, 0, 170, 17, 22, 508, "", "hdr", 17, 0xFFFFFF, 9, 2, true).handle(1, 0);
								Widget2.addRect(rankFrame, -4, 0, 170, 2, 22, 508, 0xFF0000).depth(1).handle(1, 0);
							}
						}
						
						// Template 600 is a narrow spacer placed between cards.
						Widget2.addTemplate(resultsPanel, 0, 0, 8, 266, 0, 600);
					}
				}
			}
		}
		
		// The portrait layout repeats the background layers at 640x960 and links its frame to the
		// landscape frame.
		Widget2 altRoot = getPortraitLayout();
		Widget2.addRect(altRoot, 0, 0, 640, 960, 0, 10, 0).alpha(0.4f).visible(false);
		Widget2.addButton(altRoot, 0, 0, 640, 960, 0, 11, "", "", false, 0, false);
		Widget2.addImage(altRoot, 0, 0, 64, 64, 126, 901, "art/spinner2", -1, 0.5f, 0.5f, 1, 1).visible(false);
		Widget2.addRect(altRoot, 0, 0, 640, 960, 0, 900, 0).alpha(0.4f).visible(false);
		Widget2.addFrame(altRoot, 0, 0, 615, 380, 126, 12, "art/shop_frame", 0, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0xFFFFFF).visible(false).handle(0.5f, 0.5f).linkTo(frame, true);
		
		applyOrientation(0);
		
		return 0;
	}
	
	@Override
	public final ChainedSubtractorF getScreenType()
	{
		return screenType;
	}
	
	public final int onStart()
	{
		return 0;
	}
	
	@Override
	public final boolean onBackPressed()
	{
		// Ignored while a purchase is pending; returning true consumes the back press in every
		// case.
		if (!pending)
		{
			if (listener != null)
			{
				listener.onComplete(false);
			}
			
			dismiss();
		}
		
		return true;
	}
	
	public final int selectProducts()
	{
		// Types 4 to 7 map to offer sets 0, 2, 3 and 1 with their own header texts, 3 gives ticket
		// offers and 1 coin offers; any other type leaves an empty list, which shows the
		// no-packages message.
		if (purchaseType == 4)
		{
			products = ShopOffer.buildOffers(0);
			
			getText(41, true).setText("Out of switch-a-runes,\rpurchase more now!");
		}
		else if (purchaseType == 6)
		{
			products = ShopOffer.buildOffers(2);
			
			getText(41, true).setText("Out of flash bang brews,\rpurchase more now!");
		}
		else if (purchaseType == 7)
		{
			products = ShopOffer.buildOffers(3);
			
			getText(41, true).setText("Out of magic watches,\rpurchase more now!");
		}
		else if (purchaseType == 5)
		{
			products = ShopOffer.buildOffers(1);
			
			getText(41, true).setText("Out of token twisters,\rpurchase more now!");
		}
		else if (purchaseType == 3)
		{
			products = ShopOffer.buildTicketOffers();
			
			getText(41, true).setText("Buy more Tickets!");
		}
		else if (purchaseType == 1)
		{
			products = ShopOffer.buildCoinOffers();
			
			if (coinsNeeded > 0)
			{
				// Drops offers from the front until the first one covers the shortfall; e.g. a
				// need of 250 against 100, 300, 600, 1500 and 5000 removes the 100.
				while (!products.isEmpty() && products.get(0).getPowerCount(1) < coinsNeeded)
				{
					products.removeAt(0);
				}
			}
			
			// Keeps at most three, so the example above ends as 300, 600 and 1500.
			while (products.size() > 3)
			{
				products.removeLast();
			}
			
			getText(41, true).setText("You need " + String.valueOf(coinsNeeded) + "\rmore coins for that.");
		}
		else
		{
			products = new OfferList().init();
		}
		
		return 0;
	}
	
	public final int populateCounts()
	{
		SnapScrollList list = menuLayer.findList(101, true);
		list.clearLayoutInfo();
		// An empty list shows only the no-packages text, but the list is still reset below.
		if (products.isEmpty())
		{
			menuLayer.findText(102, true).setVisible(true);
		}
		else
		{
			int count = products.size();
			// Rows alternate card and spacer, with no spacer before the first card or after the
			// last: three offers give 103, 600, 103, 600, 103.
			list.insertItems(103, 1, -1);
			
			for (int index = 1; index < count; ++index)
			{
				list.insertItems(600, 1, -1);
				list.insertItems(103, 1, -1);
			}
			
			menuLayer.findText(102, true).setVisible(false);
		}
		
		list.reset(false);
		list.reset(true);
		
		return 0;
	}
	
	@Override
	public final int onEvent( int eventType, TouchEvent source, TouchEvent target )
	{
		switch (eventType)
		{
			// Taps on the full-screen button behind the frame fall through to the close button's
			// case.
			case 11:
			{
			}
			case 80:
			{
				onBackPressed();
				
				break;
			}
			case 103:
			{
				// The tapped row's index selects the offer from products.
				int index = source.getIndex();
				
				openProduct(products.get(index), true);
				
				break;
			}
		}
		
		return 0;
	}
	
	public final int dismiss()
	{
		// The state guard makes repeated calls no-ops; the exit fade is what update waits on
		// before removing the screen.
		if (state == 0)
		{
			setInputEnabled(false);
			
			menuLayer.fadeOut("", 0.25f, false, false);
			overlayLayer.fadeOut("", 0.25f, false, false);
			
			IconBarScene.setBadge(80, true);
			IconBarScene.refreshBar();
			
			state = 1;
		}
		
		return 0;
	}
	
	public final int showLoading()
	{
		// Guarded by the loading shade existing; showing it blocks input until hideLoading.
		if (getRect(900, true) != null)
		{
			getRect(900, true).fadeIn("", 0.25f, false);
			getImage(901, true).fadeIn("", 0.25f, false);
			
			setInputEnabled(false);
		}
		
		return 0;
	}
	
	public final int hideLoading()
	{
		if (getRect(900, true) != null)
		{
			getRect(900, true).fadeOut("", 0.25f, false, false);
			getImage(901, true).fadeOut("", 0.25f, false, false);
			
			setInputEnabled(true);
		}
		
		return 0;
	}
	
	@Override
	public final int populateItem( PooledSlotWidget panel, int itemId, int layoutId, boolean selected )
	{
		// Spacer rows and selected redraws are skipped; only an offer card reads the offer at
		// itemId.
		if (!selected && layoutId == 103)
		{
			ShopOffer offer = products.get(itemId);
			
			panel.findSprite(500, true).setTextureName(offer.cardPath);
			panel.findImage(502, true).setImage(offer.iconPath);
			panel.findText(503, true).setText(offer.priceText);
			panel.findText(504, true).setText(offer.title);
			
			// An amount of zero or less leaves the count text empty.
			if (offer.amount > 0)
			{
				panel.findText(505, true).setText("x" + String.valueOf(offer.amount));
			}
			
			if (offer.badge.length() != 0)
			{
				panel.findImage(506, true).setVisible(true);
				panel.findText(506, true).setText(offer.badge);
			}
			
			if (offer.savingsText.length() != 0)
			{
				panel.findImage(507, true).setVisible(true);
				panel.findText(507, true).setText(offer.savingsText);
			}
			
			if (offer.rank > 0)
			{
				panel.findWidget(508, true).setVisible(true);
				
				Widget text = panel.findText(508, true);
				text.setText("x" + String.valueOf(offer.rank));
				
				// stretch the line over the text on both sides of its offset
				Widget actor = panel.findActor(508, true);
				actor.setWidth(text.getTextWidth() + MathUtil.abs(text.getX() - actor.getX()) * 2);
			}
		}

		return 0;
	}
	
	@Override
	public final int stopSounds()
	{
		SoundSettings.stopSound("purchase_powers", 0);
		return 0;
	}
	
	public final int openProduct( ShopOffer offer, boolean confirm )
	{
		// A null offer reuses the stored pendingItem, which is how onComplete retries after a
		// nested coin shop.
		if (offer != null)
		{
			pendingItem = offer;
		}
		
		if (pendingItem != null && state == 0)
		{
			if (pendingItem.isUnaffordable())
			{
				// With confirm, a shortfall opens a nested coin shop for the missing coins and
				// keeps pendingItem for the retry; on the retry itself a still-unaffordable offer
				// is dropped.
				if (confirm)
				{
					new ShopScreen2().setup(store, 1, pendingItem.cost - GameState.getCoinCount(), this);
				}
				else
				{
					pendingItem = null;
				}
			}
			else if (pendingItem.purchase(this))
			{
				showLoading();
				
				pending = true;
			}
			else
			{
				pendingItem = null;
			}
		}
		
		return 0;
	}
	
	@Override
	public final int onItem( int status, StoreProduct product, String receipt )
	{
		if (state == 0 && status == 0 && pendingItem != null)
		{
			// Zero icon bounds are passed, unlike the single-offer screen, which can supply a
			// source point.
			pendingItem.applyPurchase(true, receipt, store, 0, 0, 0, 0);
			
			if (pendingItem.purchaseEvent.length() != 0)
			{
				SoundSettings.playSound(pendingItem.purchaseEvent, 0, 0, false);
			}
			
			if (listener != null)
			{
				listener.onComplete(true);
			}
			
			dismiss();
		}
		else
		{
			// Failures and late replies after dismiss only hide the loading shade; the shop stays
			// open.
			hideLoading();
		}
		
		// Cleared on every path, so the next tap starts fresh.
		pending = false;
		pendingItem = null;
		
		return 0;
	}
	
	@Override
	public final int onComplete( boolean bool )
	{
		// Called by a nested coin shop: on success the stored offer is retried without confirm;
		// otherwise the listener hears of the failure and this shop stays open.
		if (state == 0)
		{
			if (bool && pendingItem != null)
			{
				openProduct((ShopOffer)null, false);
			}
			else if (listener != null)
			{
				listener.onComplete(false);
			}
		}
		
		return 0;
	}
	
	@Override
	public final int update( float delta )
	{
		if (state != 0)
		{
			// After dismiss, the screen is removed only once the frame's fade has finished.
			if (!menuLayer.isAnimating(0))
			{
				ScreenManager.removeScreen(this, true);
			}
		}
		else
		{
			if (pending)
			{
				if (pendingItem != null)
				{
					// Plain offers get no store reply, so the result is polled from GameState;
					// when done, isNotBoost selects the success path through onItem, otherwise a
					// failure dialog shows.
					if (pendingItem.isPlainOffer())
					{
						if (GameState.isBoostDone())
						{
							if (GameState.isNotBoost())
							{
								onItem(0, null, "");
							}
							else
							{
								hideLoading();
								
								new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
							}
							
							// Cleared here as well because the failure branch does not go through
							// onItem.
							pendingItem = null;
							pending = false;
						}
					}
				}
			}
		}
		
		return 0;
	}
}
