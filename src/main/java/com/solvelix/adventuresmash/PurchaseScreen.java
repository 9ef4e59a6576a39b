/*
 * Shows one shop offer as a card, lets the player buy it, and removes itself after its exit
 * animation. setup fills the card from the ShopOffer and pushes the screen. The buy button goes
 * through tryPurchase, which either opens a ShopScreen2 for the coin shortfall or starts the
 * purchase with this screen as the ItemCallback. The result arrives through onItem, or through
 * polling in update for plain offers, and the nested shop reports back through onComplete. dismiss
 * moves state from 0 to 1, and update then removes the screen once the card stops animating.
 */
package com.solvelix.adventuresmash;

class PurchaseScreen extends BaseScreen implements BoolCallbackAlt, ItemCallback
{
	BattleScreen store = null;
	BoolCallbackAlt listener = null;
	/**
	 * Rectangle the card grows out of in setup and, while animated is set, shrinks back into in
	 * dismiss; a negative targetWidth selects the pop-in entrance instead.
	 */
	float startX = 0;
	float startY = 0;
	float targetWidth = 0;
	float targetHeight = 0;
	boolean animated = false;
	/**
	 * Screen bounds passed to applyPurchase; when left and top are both zero and store is null,
	 * onItem fills them from widget 120 before applying.
	 */
	float iconLeft = 0;
	float iconTop = 0;
	float iconWidth = 0;
	float iconHeight = 0;
	NineSliceSprite view = null;
	Widget overlayLayer = null;
	ShopOffer product = null;
	/**
	 * 0 while open and 1 once dismiss has run; back, buy and dismiss act only at 0.
	 */
	int state = 0;
	/**
	 * Set while a purchase is outstanding; it blocks back and buy until onItem or update clears
	 * it.
	 */
	boolean pending = false;
	
	static ChainedSubtractorF screenType;
	
	public final PurchaseScreen setup( ShopOffer product, float startX, float startY, float targetWidth, float targetHeight, BattleScreen store, BoolCallbackAlt listener, float iconLeft, float iconTop, float iconWidth, float iconHeight, boolean animated )
	{
		super.initScreen("Buy Product");
		
		this.store = store;
		this.listener = listener;
		this.startX = startX;
		this.startY = startY;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.animated = animated;
		this.iconLeft = iconLeft;
		this.iconTop = iconTop;
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		
		// The widgets must exist and be attached before the lookups by id below.
		createWidgets();
		
		attachWidgets();
		
		// Id 12 is the card and id 10 the dimming rect, as declared in buildLayout.
		view = getSprite(12, false);
		overlayLayer = getRect(10, false);
		
		if (targetWidth >= 0)
		{
			float left = view.getX();
			float top = view.getY();
			float endWidth = view.getWidth();
			float endHeight = view.getHeight();
			
			view.fadeIn("", 0.25f, false);
			
			// grow the card out of the given bounds into its own place and size
			view.setPosition(startX, startY);
			// The card starts scaled to the source size, e.g. a 188-wide source over the 376-wide
			// card gives 0.5, then eases to scale 1 at its laid-out position over 0.4 seconds.
			view.setScale(targetWidth / endWidth, targetHeight / endHeight);
			
			Tweener.moveTo(view, left, top, 0.4f, 128);
			MoveAction.createFor(view, 1, 1, 0.4f, 128);
		}
		else
		{
			view.fadeIn("", 0.25f, false);
			view.popIn("", 0.25f, 1.25f);
		}
		
		view.setTextureName(product.cardPath);
		
		overlayLayer.fadeIn("", 0.25f, false);
		
		view.setActive(true);
		
		// The spinner turns from now on but stays hidden until showLoading fades it in.
		WheelSpinTween.obtain(getImage(301, false), 1f, -1);
		
		// An empty shopEvent falls back to the generic menu sound.
		if (product.shopEvent.length() != 0)
		{
			SoundSettings.playSound(product.shopEvent, 0, 0, false);
		}
		else
		{
			SoundSettings.playSound("open_options_menu", 0, 0, false);
		}
		
		ScreenManager.pushScreen(this);
		
		onStart();
		
		IconBarScene.showButton(80, true);
		IconBarScene.hideBadge(getDepth() + 1);
		
		StoreManager.requestRefresh();
		
		// The field is set only here, after the texture and sound lines that read the parameter;
		// the text lookups and updateCostBar below read the field.
		this.product = product;
		
		view.findText(104, true).setText(this.product.title);
		view.findText(105, true).setText("Buy for " + this.product.priceText);
		view.findText(107, true).setText(this.product.description);
		view.findText(106, true).setText(this.product.subtitle);
		view.findImage(101, true).setImage(this.product.iconPath);
		
		// A badge pushes the title down by the given offset so the banner under it fits.
		if (this.product.badge.length() != 0)
		{
			view.findText(104, true).setOffset(0, 0.2f);
			view.findImage(108, true).setVisible(true);
			view.findText(108, true).setText(this.product.badge);
		}
		
		if (this.product.savingsText.length() != 0)
		{
			view.findImage(110, true).setVisible(true);
			view.findText(110, true).setText(this.product.savingsText);
		}
		
		updateCostBar();
		
		return this;
	}
	
	@Override
	public final int buildLayout()
	{
		// Landscape layout at 960x640: id 10 dims, id 11 is a full-screen tap target, id 301 the
		// spinner, id 300 the loading shade and id 12 the card.
		Widget2 root = getLandscapeLayout();
		Widget2.addRect(root, 0, 0, 960, 640, 0, 10, 0).alpha(0.4f).visible(false);
		Widget2.addButton(root, 0, 0, 960, 640, 0, 11, "", "", false, 0, false);
		Widget2.addImage(root, 0, 0, 64, 64, 126, 301, "art/spinner2", -1, 0.5f, 0.5f, 1, 1).visible(false);
		Widget2.addRect(root, 0, 0, 960, 640, 0, 300, 0).alpha(0.4f).visible(false);
		
		Widget2 card = Widget2.addSprite(root, 0, 20, 376, 454, 126, 12, "art/store_card_blue", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).visible(false);
		Widget2.addSprite(card, 6, 6, 376, 454, 0, 13, "art/shop_frame_shadow", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).depth(-1);
		
		// Close button; its id 200 is handled in onEvent like a back press.
		Widget2.addButton(card, -10, -10, 60, 60, 18, 200, "art/redx", "button_1", true, 0.25f, false).handle(0.5f, 0.5f);
		
		Widget2.addImage(card, 0, 0, 376, 454, 30, 100, "art/store_texture", -1, 0, 0, 1, 1);
		
		Widget2.addText(card, 0, 22, 340, 30, 26, 104, "Name", "hdr", 26, 0xFFFFFF, 9, 3, true);
		
		{
			Widget2 banner = Widget2.addImage(card, 0, 51, 382, 37, 26, 108, "art/store_banner", -1, 0, 0, 1, 1).visible(false);
			Widget2.addText(banner, 0, 2, 300, 28, 30, 108, "", "hdr", 28, 0xFFFFFF, 9, 0, false);
		}
		
		{
			Widget2 priceRow = Widget2.addSprite(card, 0, 100, 300, 80, 28, 107, "art/price_window", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).handle(0.5f, 1);
			Widget2.addText(priceRow, 0, 0, 280, 80, 30, 107, "", "hdr", 22, 0xFFFFFF, 9, 0, true).handle(0.5f, 0.5f);
			
			Widget2.addImage(priceRow, 0, -240, 220, 266, 26, 101, "", -1, 0, 0, 1, 1);
			Widget2.addImage(priceRow, 0, -200, 220, 266, 26, 102, "", -1, 0, 0, 1, 1);
			Widget2.addGroup(priceRow, 0, 0, 80, 80, 26, 120).handle(0.5f, 0.5f);
			
			Widget2.addText(priceRow, 0, -32, 366, 28, 26, 106, "", "hdr", 20, 0xFFFFFF, 9, 0, true);
		}
		
		{
			// Buy button; its id 105 routes to tryPurchase.
			Widget2 buyButton = Widget2.addButton(card, 0, 14, 320, 80, 28, 105, "art/button_green", "button_1", true, 0, true).handle(0.5f, 0.5f);
			Widget2.addText(buyButton, 0, 0, 300, 80, 0, 105, "Cost", "hdr", 28, 0xFFFFFF, 9, 0, false);
		}
		
		{
			Widget2 banner = Widget2.addImage(card, 0, -1, 119, 135, 20, 110, "art/shop_bonus_banner", -1, 0, 0, 1, 1).visible(false);
			Widget2.addText(banner, 0, -42, 166, 42, 12, 110, "", "hdr", 24, 0xFFFFFF, 9, 0, false).rotation(50);
		}
		
		Widget2.addGroup(card, 0, 0, 100, 100, 26, 109);
		
		// The portrait layout repeats the background layers at 640x960 and links its card to the
		// landscape card.
		Widget2 altRoot = getPortraitLayout();
		Widget2.addRect(altRoot, 0, 0, 640, 960, 0, 10, 0).alpha(0.4f).visible(false);
		Widget2.addButton(altRoot, 0, 0, 640, 960, 0, 11, "", "", false, 0, false);
		Widget2.addImage(altRoot, 0, 0, 64, 64, 126, 301, "art/spinner2", -1, 0.5f, 0.5f, 1, 1).visible(false);
		Widget2.addRect(altRoot, 0, 0, 640, 960, 0, 300, 0).alpha(0.4f).visible(false);
		Widget2.addSprite(altRoot, 0, 0, 376, 454, 126, 12, "art/shop_frame", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF).visible(false).linkTo(card, true);
		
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
		// Ignored while a purchase is pending or the exit has started; returning true consumes the
		// back press in every case.
		if (!pending && state == 0)
		{
			if (listener != null)
			{
				listener.onComplete(false);
			}
			
			dismiss();
		}
		
		return true;
	}
	
	@Override
	public final int onEvent( int eventType, TouchEvent source, TouchEvent target )
	{
		switch (eventType)
		{
			// A tap on the full-screen button behind the card falls through to the same handling
			// as the close button.
			case 11:
			case 200:
			{
				onBackPressed();
				
				break;
			}
			case 105:
			{
				tryPurchase(true);
				
				break;
			}
		}
		
		return 0;
	}
	
	/**
	 * With openShop true, a shortfall opens a coin shop for exactly the missing amount, e.g. cost
	 * 500 and 320 coins asks for 180; the card and dim fade out but state stays 0 so the nested
	 * shop's onComplete can retry.
	 */
	public final int tryPurchase( boolean openShop )
	{
		if (state == 0 && !pending)
		{
			if (product.isUnaffordable())
			{
				if (openShop)
				{
					new ShopScreen2().setup(store, 1, product.cost - GameState.getCoinCount(), this);
					
					view.fadeOut("", 0.25f, false, false);
					overlayLayer.fadeOut("", 0.25f, false, false);
				}
				else
				{
					// Reached on the retry from onComplete, so a still-unaffordable offer closes
					// the screen instead of opening a second shop.
					dismiss();
				}
			}
			else if (product.purchase(this))
			{
				showLoading();
				pending = true;
			}
			else
			{
				dismiss();
			}
		}
		
		return 0;
	}
	
	public final int hideLoading()
	{
		// Guarded by the loading shade existing; hiding it re-enables input, which dismiss then
		// turns off again.
		if (getRect(300, true) != null)
		{
			getRect(300, true).fadeOut("", 0.25f, false, false);
			getImage(301, true).fadeOut("", 0.25f, false, false);
			
			setInputEnabled(true);
		}
		
		return 0;
	}
	
	@Override
	public final int onItem( int status, StoreProduct product, String receipt )
	{
		// Status 0 is success; any other status notifies the listener of failure and leaves the
		// card open for another attempt.
		if (status == 0)
		{
			// Without a store or given icon bounds, the global bounds of group 120 in the price
			// row become the point applyPurchase works from.
			if (state == 0 && store == null && iconLeft == 0 && iconTop == 0)
			{
				Widget icon = view.findWidget(120, true);
				if (icon != null)
				{
					iconLeft = icon.getGlobalX();
					iconTop = icon.getGlobalY();
					iconWidth = icon.getGlobalWidth();
					iconHeight = icon.getGlobalHeight();
				}
			}
			
			this.product.applyPurchase(true, receipt, store, iconLeft, iconTop, iconWidth, iconHeight);
			
			if (this.product.purchaseEvent.length() != 0)
			{
				SoundSettings.playSound(this.product.purchaseEvent, 0, 0, false);
			}
			
			if (listener != null)
			{
				listener.onComplete(true);
			}
			
			// Clearing animated makes the dismiss below fade the card in place instead of
			// shrinking it back to the source rectangle.
			animated = false;
			
			dismiss();
		}
		else
		{
			if (listener != null)
			{
				listener.onComplete(false);
			}
			
			hideLoading();
		}
		
		// Cleared on both paths so back and buy work again.
		pending = false;
		
		return 0;
	}
	
	@Override
	public final int onComplete( boolean bool )
	{
		if (bool)
		{
			tryPurchase(false);
		}
		else
		{
			if (listener != null)
			{
				listener.onComplete(false);
			}
			
			dismiss();
		}
		
		return 0;
	}
	
	public final int dismiss()
	{
		// The state guard makes repeated calls no-ops, so the listener paths that call dismiss
		// more than once are harmless.
		if (state == 0)
		{
			setInputEnabled(false);
			
			if (animated)
			{
				Tweener.moveTo(view, startX, startY, 0.25f, 2);
				// Scale targets use the same ratio as the entrance, returning the card to the
				// source size over 0.25 seconds.
				MoveAction.createFor(view, targetWidth / view.getWidth(), targetHeight / view.getHeight(), 0.25f, 2);
				
				view.fadeOut("", 0.3f, false, false);
				overlayLayer.fadeOut("", 0.25f, false, false);
			}
			else
			{
				view.fadeOut("", 0.25f, false, false);
				overlayLayer.fadeOut("", 0.25f, false, false);
			}
			
			hideLoading();
			// Input is turned off again because hideLoading above turns it back on.
			setInputEnabled(false);
			
			IconBarScene.setBadge(80, true);
			IconBarScene.refreshBar();
			
			state = 1;
		}
		
		return 0;
	}
	
	public final int showLoading()
	{
		if (getRect(300, true) != null)
		{
			getRect(300, true).fadeIn("", 0.25f, false);
			getImage(301, true).fadeIn("", 0.25f, false);
			
			setInputEnabled(false);
		}
		
		return 0;
	}
	
	@Override
	public final int update( float delta )
	{
		// After dismiss, the screen is removed only once the card's fade has finished.
		if (state != 0)
		{
			if (!view.isAnimating(0))
			{
				ScreenManager.removeScreen(this, true);
			}
		}
		else
		{
			if (pending)
			{
				// Plain offers get no store reply, so the result is polled from GameState; when
				// done, isNotBoost selects the success path through onItem, otherwise a failure
				// dialog shows and the card stays open.
				if (product.isPlainOffer())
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
						
						pending = false;
					}
				}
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
	
	@Override
	public final int updateCostBar()
	{
		NineSliceSprite costSprite = view.findSprite(107, true);
		Widget costText = costSprite.findText(107, true);

		float textHeight = costText.getTextHeight();
		costText.setWordWrap(true);
		costText.setAlignment(1);
		
		// Text taller than 96% of the price window grows the window so the text fills 95% of it,
		// e.g. 90 over 80 becomes 94.7 high; the text is re-centred and the icon moves from slot
		// 101 to slot 102.
		if (textHeight > costSprite.getHeight() * 0.96f)
		{
			costSprite.setHeight(textHeight / 0.95f);
			costText.setPosition(costSprite.getWidth() / 2, costSprite.getHeight() / 2);
			
			view.findImage(101, true).setImage("");
			view.findImage(102, true).setImage(product.iconPath);
		}
		
		return 0;
	}
}
