/*
 * Builds and drives a small ability panel with a header label, a bar frame holding a cropped fill
 * and a threshold mark, a pointer token and a no-turn icon, laid out twice as groups 1000 and
 * 1001. The no-argument init creates a screen-sized group and fills it through buildLayout.
 * init(NodeScene) also stores the bar in the static instance that getRoot and getAltRoot read, so
 * those two fail until it has run. updateAbilityButton picks the gear's first color with a
 * positive amount through findFirstCharged. It hands that color to updateAbilityBar, which fills
 * the bar and reports whether the fill reached its threshold, and then sets the button's ready art
 * and pulsing effect from that answer.
 */
package com.solvelix.adventuresmash;

class AbilityBar extends Widget2
{
    static AbilityBar instance;

	/**
	 * Returns the index of the first colorAmounts entry above zero, or -1 when the gear is null or
	 * no entry is positive; for example, amounts {0,0,10,5} give 2.
	 */
	public static int findFirstCharged(Gear item)
	{
		if(item!=null)
		{
			int[] col = item.colorAmounts;

			int count = StringUtils.arrayLength(col);
			for(int i = 0;i< count; i++)
			{
				int need = col[i];

				if(need>0)
				{
					// This is the first charged color
					return i;
				}
			}
		}

        return -1;
	}

	/**
	 * Returns whether the fill fraction reached the threshold that the gear's amount for the given
	 * color selects. A negative power, together with a color, a character and a slot, asks for the
	 * fill to be computed from the character's stat over the slot's move value.
	 */
	public static boolean updateAbilityBar(Widget rootMenu, Gear item, float power, CharacterState character, PartySlot slot, int color)
	{
		if(rootMenu==null)
		{
			return false;
		}
	
		// These ids are the ones buildLayout assigns: 1010 is the label, 1011 the frame, 1012 and
		// 1014 the fill and the mark inside the frame, and 1013 the pointer.
		Widget name = rootMenu.findText(1010,false);
		Widget bar = rootMenu.findSprite(1011,false);
		Widget bar_inner = bar.findSprite(1012,true);
		Widget bar_hash = bar.findSprite(1014,true);
		Widget bar_pointer = rootMenu.findSprite(1013,false);

		if(item==null)
		{
		    // Hide all ability elements

			if(name!=null) name.setVisible(false);
			if(bar!=null) bar.setVisible(false);
			if(bar_inner!=null) bar_inner.setVisible(false);
			if(bar_hash!=null) bar_hash.setVisible(false);
			if(bar_pointer!=null) bar_pointer.setVisible(false);
			if(name!=null) name.setVisible(false);

			return false;
		}
		
		if(bar!=null) bar.setVisible(true);
		
		// The no-turn icon (1015) is shown only when the gear has a pattern.
		rootMenu.findSprite(1015,false).setVisible(item.pattern!=null);
		
		if(name!=null)
		{
		    // Set the text
			
			name.setVisible(true);
			name.setText(item.displayName);
		}

		// barColor is the gear's amount for the chosen color, or 0 with no color. It selects the
		// threshold below: 5 gives 0.25, 10 gives 0.5, 15 gives 0.75, and any other amount gives
		// 1.0.
		int barColor;
		if(color>=0)
		{
			barColor = item.colorAmounts[color];
		}
		else
		{
			barColor = 0;
		}

		float pw;
		
		if(power<0.0f && color>=0 && character!=null && slot!=null)
		{
			// Auto-fill bar based on charge

			pw = (float) character.getStat(color) / slot.getMove(color);
			if(pw>1.0f) pw=1.0f;
		}
		else pw = power;

		if(bar_inner!=null)
		{
		    // Adjust inner portion of bar
			
			bar_inner.setVisible(true);
		}

		if(bar_hash!=null)
		{
			bar_hash.setVisible(true);
		}

		boolean hasCharged;
		
		// A fill that is still negative falls back to the threshold itself, which counts as
		// charged; for example, power -1 with no character and an amount of 10 gives pw 0.5 and
		// hasCharged true.
		if(barColor==5)
		{
			if(bar_hash!=null) bar_hash.setImage("art/ability_bar_hash25");
			
			if(pw<0.0f) pw=0.25f;
			
			if(pw<0.25f) hasCharged=false;
			else hasCharged=true;
		}
		else if(barColor==10)
		{
			if(bar_hash!=null) bar_hash.setImage("art/ability_bar_hash50");
			
			if(pw<0.0f) pw=0.5f;
			
			if(pw<0.5f) hasCharged=false;
			else hasCharged=true;
		}
		else if(barColor==15)
		{
			if(bar_hash!=null) bar_hash.setImage("art/ability_bar_hash75");
			
			if(pw<0.0f) pw=0.75f;
			
			if(pw<0.75f) hasCharged=false;
			else hasCharged=true;
		}
		else
		{
			// Any other amount clears the mark image and needs a full bar to count as charged.
			if(bar_hash!=null) bar_hash.setImage("");
			
			if(pw<0.0f) pw=1.0f;
			
			if(pw<1.0f) hasCharged=false;
			else hasCharged=true;
		}
	
		if(bar_inner!=null)
		{
			// The crop takes away 1 - pw of the fill, so pw 0.3 crops 0.7.
			bar_inner.setCrop(1.0f-pw,0.0f);
		}

		// Only colors 0 to 3 change the fill and pointer art, and other colors keep the previous
		// images; the pointer's "2" variant marks a charged bar.
		if(bar!=null && bar_inner!=null)
		{
			bar_inner.setVisible(true);
			bar_pointer.setVisible(true);

			// Override inner bar art & pointer based on color

			if(color==0)
			{
				bar_inner.setImage("art/ability_bar_blue");

				if(hasCharged)
				{
					bar_pointer.setImage("art/ability_bluetoken2");
				}
				else
				{
					bar_pointer.setImage("art/ability_bluetoken");
				}
			}
			else if(color==1)
			{
				bar_inner.setImage("art/ability_bar_green");

				if(hasCharged)
				{
					bar_pointer.setImage("art/ability_greentoken2");
				}
				else
				{
					bar_pointer.setImage("art/ability_greentoken");
				}
			}
			else if(color==2)
			{
				bar_inner.setImage("art/ability_bar_red");

				if(hasCharged)
				{
					bar_pointer.setImage("art/ability_redtoken2");
				}
				else
				{
					bar_pointer.setImage("art/ability_redtoken");
				}
			}
			else if(color==3)
			{
				bar_inner.setImage("art/ability_bar_purple");

				if(hasCharged)
				{
					bar_pointer.setImage("art/ability_purpletoken2");
				}
				else
				{
					bar_pointer.setImage("art/ability_purpletoken");
				}
			}
		}
		
		return hasCharged;
	}

	/**
	 * Returns the bar's charged result. The button glows only when it is ready, the slot's state
	 * is 0, game is non-null, the phase is not 3, the board mode is 2 and no moves are pending.
	 */
	public static boolean updateAbilityButton(Widget abilityButton, Gear item, float percent, CharacterState character, PartySlot currentChar, BattleScreen game)
	{
		if(abilityButton==null)
		{
			return false;
		}
	
		boolean glowing = false;
		// With no charged color this is -1, so the bar sees an amount of 0 and needs a full fill.
		int color = findFirstCharged(item);

		boolean showReady  = AbilityBar.updateAbilityBar(abilityButton, item, percent, character, currentChar, color);
	
		if(showReady)
		{
			if(color==0)
			{
				abilityButton.setImage("art/ability_blue_ready");
			}
			else if(color==1)
			{
				abilityButton.setImage("art/ability_green_ready");
			}
			else if(color==2)
			{
			    abilityButton.setImage("art/ability_red_ready");
			}
			else if(color==3)
			{
			    abilityButton.setImage("art/ability_purple_ready");
			}
			else
			{
			    // Colors outside 0 to 3, including -1, fall back to the blue art.
			    abilityButton.setImage("art/ability_blue_ready");
			}
	
			// Because game != null sits in the same conjunction, this holds only for a non-null
			// game whose phase is not 3.
			if(currentChar.getState()==0 &&
			   ((game==null || game.getPhase()!=3) && game!=null && game.getBoard().getMode()==2 && game.getBoard().getPendingMoves().size()==0))
			{
                glowing=true;
			}
		}
		else
		{
			if(color==0)
			{
				abilityButton.setImage("art/ability_blue");
			}
			else if(color==1)
			{
				abilityButton.setImage("art/ability_green");
			}
			else if(color==2)
			{
			    abilityButton.setImage("art/ability_red");
			}
			else if(color==3)
			{
			    abilityButton.setImage("art/ability_purple");
			}
			else
			{
				abilityButton.setImage("art/ability_blue");
			}
		}
		
		// Apply glow if needed

		if(glowing)
		{
			// The orbit is created only while the button lacks effect 65544, and that effect is
			// removed once the button stops glowing.
			boolean isFlashing = abilityButton.hasEffect(65544);
		
			if(!isFlashing)
			{
			    PulsingSprite.createOrbit(abilityButton,0.02f,1.0f,0.0f);
			}
		}
		else
		{
			if(abilityButton.hasEffect(65544))
			{
			    abilityButton.removeEffect(65544);
			}
		}
		
		return showReady;
	}

	/**
	 * Both root getters read the static instance that init(NodeScene) sets, and return the group
	 * built with id 1001 or 1000.
	 */
	public static Widget2 getAltRoot()
	{
		return AbilityBar.instance.panel.findChild(1001,false);
	}

	public static Widget2 getRoot()
	{
		return AbilityBar.instance.panel.findChild(1000,false);
	}
	
	Widget2 panel = null;

	/**
	 * Both groups reuse the same child ids so that updateAbilityBar works on either one. The
	 * alternate group moves the pointer to the right (x 124 instead of 6) and shifts the label and
	 * bar left.
	 */
	public final int buildLayout()
	{
        Widget2 panel = this.panel.addGroup(0.0f, 0.0f, 178.0f, 86.0f, 0, 1000, null);
        Widget2.addLabel(panel, 48.0f, 22.0f, 106.0f, 19.0f, 0, 1010, "", "hdr", 21.0f, 0x00ffffff, 9, 1, false).setInteractive(false);

        Widget2 barArt = Widget2.addImage(panel, 57.0f, 51.0f, 99.0f, 19.0f, 0, 1011, "art/ability_bar", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false).setClipChildren(true);
        Widget2 bar = Widget2.addBox(barArt, 2.0f, 2.0f, 95.0f, 15.0f, 0, 1012, 0).setTint(-1).setClipChildren(true);

        Widget2.addImage(bar, 0.0f, -1.0f, 95.0f, 17.0f, 0, 1012, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);
        Widget2.addImage(bar, -2.0f, -2.0f, 99.0f, 19.0f, 0, 1014, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);
        Widget2.addImage(panel, 6.0f, 19.0f, 48.0f, 49.0f, 96, 1013, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);


        Widget2.addImage(panel, 18.0f, 17.0f, 25.0f, 26.0f, 18, 1015, "art/icon_noturn", -1, 0.0f, 0.0f, 1.0f, 1.0f);

        Widget2 altPanel = this.panel.addGroup(0.0f, 0.0f, 178.0f, 86.0f, 0, 1001, null);
        Widget2.addLabel(altPanel, 21.0f, 22.0f, 106.0f, 19.0f, 0, 1010, "", "hdr", 21.0f, 0x00ffffff, 9, 2, false).setInteractive(false);

        Widget2 altBarArt = Widget2.addImage(altPanel, 22.0f, 51.0f, 99.0f, 19.0f, 0, 1011, "art/ability_bar", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);
        Widget2 altBar = Widget2.addBox(altBarArt, 2.0f, 2.0f, 95.0f, 15.0f, 0, 1012, 0).setTint(-1).setClipChildren(true);

        Widget2.addImage(altBar, 0.0f, -1.0f, 95.0f, 17.0f, 0, 1012, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);
        Widget2.addImage(altBar, -2.0f, -2.0f, 99.0f, 19.0f, 0, 1014, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);

        Widget2.addImage(altPanel, 124.0f, 19.0f, 48.0f, 49.0f, 96, 1013, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setInteractive(false);
        Widget2.addImage(altPanel, 18.0f, 17.0f, 25.0f, 26.0f,10, 1015, "art/icon_noturn", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		return 0;
	}

	public final AbilityBar init()
	{
	    super.setSize(960.0f, 640.0f);
		
		// The content group takes the screen size, while the widget itself is sized 960 by 640.
		this.panel=this.addGroup(0.0f,0.0f, ScreenManager.getWidth(), ScreenManager.getHeight(), 0x00020000, 0, null);
		
	    this.buildLayout();

		return this;
	}

	/**
	 * The icon bar builds the shared bar as one of its panels.
	 */
	public final AbilityBar init(NodeScene scene)
	{
		// The no-argument init returns this, so instance ends up holding this bar.
		instance = this.init();
		return this;
	}
}
