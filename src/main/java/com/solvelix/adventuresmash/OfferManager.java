/*
 * Holds the eleven offers read from remote string config and chooses which one to show. Slots 0 to
 * 3 come from the offer keys and are used by showFirstOffer, showOffer and isOfferReady after
 * refreshIfReady succeeds. Slots 4 to 10 come from the eog keys and are searched by findOffer for
 * a battle screen. A chosen offer has runActions called before it is shown or returned.
 */
package com.solvelix.adventuresmash;

class OfferManager
{
	static RewardRule[] offers = null;

	public static int refreshOffers()
	{
		// The first call creates the rules; later calls reparse the same objects, so references
		// already handed out see the new config.
		if (StringUtils.arrayLength(offers) == 0) {
			offers = (RewardRule[]) StringUtils.resizeArray(offers, 11, RewardRule.class);
			offers[0] = new RewardRule().setup(0, AnalyticsManager.getStringConfig( "offer1", "" ));
			offers[1] = new RewardRule().setup(1, AnalyticsManager.getStringConfig( "offer2", "" ));
			offers[2] = new RewardRule().setup(2, AnalyticsManager.getStringConfig( "offer3", "" ));
			offers[3] = new RewardRule().setup(3, AnalyticsManager.getStringConfig( "offer4", "" ));
			offers[4] = new RewardRule().setup(4, AnalyticsManager.getStringConfig( "eog_offer1", "" ));
			offers[5] = new RewardRule().setup(5, AnalyticsManager.getStringConfig( "eog_offer2", "" ));
			offers[6] = new RewardRule().setup(6, AnalyticsManager.getStringConfig( "eog_offer3", "" ));
			offers[7] = new RewardRule().setup(7, AnalyticsManager.getStringConfig( "eog_offer4", "" ));
			offers[8] = new RewardRule().setup(8, AnalyticsManager.getStringConfig( "eog_offer5", "" ));
			offers[9] = new RewardRule().setup(9, AnalyticsManager.getStringConfig( "eog_offer6", "" ));
			offers[10] = new RewardRule().setup(10, AnalyticsManager.getStringConfig( "eog_offer7", "" ));
		}
		else
		{
			offers[0].parseSpec( AnalyticsManager.getStringConfig( "offer1", "" ) );
			offers[1].parseSpec( AnalyticsManager.getStringConfig( "offer2", "" ) );
			offers[2].parseSpec( AnalyticsManager.getStringConfig( "offer3", "" ) );
			offers[3].parseSpec( AnalyticsManager.getStringConfig( "offer4", "" ) );
			offers[4].parseSpec( AnalyticsManager.getStringConfig( "eog_offer1", "" ) );
			offers[5].parseSpec( AnalyticsManager.getStringConfig( "eog_offer2", "" ) );
			offers[6].parseSpec( AnalyticsManager.getStringConfig( "eog_offer3", "" ) );
			offers[7].parseSpec( AnalyticsManager.getStringConfig( "eog_offer4", "" ) );
			offers[8].parseSpec( AnalyticsManager.getStringConfig( "eog_offer5", "" ) );
			offers[9].parseSpec( AnalyticsManager.getStringConfig( "eog_offer6", "" ) );
			offers[10].parseSpec( AnalyticsManager.getStringConfig( "eog_offer7", "" ) );
		}

		return 0;
	}

	public static RewardRule findOffer(BattleScreen screen)
	{
		String config;
		String[] parts;
		RewardRule found;
		int index;
		int slotValue;
		int slotShortfall;
		int ticketShortfall;
		int slotLimit;
		int ticketLimit;

		// The defaults apply unless the "more" config has at least two comma-separated parts; a
		// part that is not an integer makes parseInt throw NumberFormatException.
		ticketLimit = 2;
		slotLimit = 10;
		config = AnalyticsManager.getStringConfig("more" , "");
		if (config.length() != 0) {
			parts = StringUtils.split(config, ",");
			if (1 < StringUtils.arrayLength(parts)) {
				ticketLimit = Integer.parseInt((parts[0]).trim());
				slotLimit = Integer.parseInt((parts[1]).trim());
			}
		}

		slotShortfall = 0;
		// The shortfall is how far counter 0's health falls below slotLimit, floored at 0.
		if (screen.getLevelData().combatMode) {
			slotValue = screen.getEngine().getCounters()[0].getHealth();
			slotShortfall = slotLimit - slotValue;
			if (slotShortfall < 0) {
				slotShortfall = 0;
			}
		}

		ticketShortfall = 0;
		if (screen.getLevelData().turnLimit != -1) {
			ticketShortfall = ticketLimit - screen.getEngine().getRemainingMoves2();
			if (ticketShortfall < 0) {
				ticketShortfall = 0;
			}
		}

		found = null;

		// When both shortfalls are positive, no offer is returned; e.g. config "2,10" with health
		// 4 and 1 move left gives 6 and 1, so the result is null.
		if ((slotShortfall > 0) && (ticketShortfall > 0))
		return found;
		refreshOffers();
		index = 4;
		do
		{
			// Returns null after slot 10 when no end-of-game offer is both valid and passing its
			// conditions.
			if (10 < index)
			{
				return found;
			}

			if ((offers[index].isValid() != false) && (offers[index].applyAll(screen) != false))
			{
				break;
			}

			index = index + 1;
		}while( true );

		offers[index].runActions();
		found = offers[index];

		return found;
	}

	/**
	 * Refreshes the offers when connected and the store is not busy
	 */
	public static boolean refreshIfReady()
	{
		boolean refreshed;

		refreshed = false;
		if (ConnectionManager.isReady() != false)
		{
			// Products are requested when missing, but the offers refresh only when the store is
			// not busy.
			if (StoreManager.hasProducts() == false) {
				StoreManager.requestRefresh();
			}

			if (StoreManager.isBusy() == false) 
			{
				refreshOffers();
				refreshed = true;
			}
		}

		return refreshed;
	}

	/**
	 * Checks whether the offer at the given index is available
	 * @param index
	 * @return 1 if available, otherwise 0
	 */
	public static int isOfferReady( int index )
	{
		int ready;

		if ((index < 0) || (3 < index)) {
			ready = 0;
		}
		else {
			ready = 0;
			// Refreshes the config as a side effect before checking validity.
			if ((refreshIfReady() != false) && (offers[index].isValid() != false))
			{
				ready = 1;
			}
		}

		return ready;
	}

	/**
	 * Check for any offers to show. If found, displays it.
	 * @return 0
	 */
	public static int showFirstOffer()
	{
		int index;

		if (refreshIfReady() != false)
		{
			index = 0;
			do
			{
				if (3 < index)
				{
					return 0;
				}

				// Passes no screen; validity is left to OfferDialog.showOffer, which pops an
				// invalid offer.
				if (offers[index].applyAll( null ) != false)
				{
					offers[index].runActions();
					(new OfferDialog()).showOffer(offers[index]);

					return 0;
				}

				index = index + 1;

			}while( true );
		}

		return 0;
	}

	/**
	 * Shows a specific offer
	 * @param index
	 * @return 0
	 */
	public static int showOffer(int index)
	{
		// Does nothing outside 0..3 or when refreshIfReady fails.
		if ( (-1 < index) && (index < 4) && ( refreshIfReady() != false) ) 
		{
			offers[index].runActions();
			(new OfferDialog()).showOffer(offers[index]);
		}

		return 0;
	}
}
