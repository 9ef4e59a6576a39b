/*
 * Shows a modal quit confirmation over a BattleScreen. attachGame must be called first: it stores
 * the game, locks its animations, builds and shows the layout, pops in panel 10 and fades overlay
 * 1 to 0.66 alpha before pushing the screen. The QUIT and CANCEL events, and the back key, unlock
 * the game, disable input, fade the overlay and panel to 0 and set quitting. update then removes
 * the screen once the overlay no longer has effect 0.
 */
package com.solvelix.adventuresmash;

class QuitDialog extends BaseScreen
{
    BattleScreen game = null;

    boolean quitting = false;

    // Use a shared screen type for all quit dialogs
    static ChainedSubtractorF screenType;

    @Override
    public final int update(float elapsed)
	{
	// Removal waits until the overlay box no longer reports effect 0.
	if(this.quitting && !this.findBox(1,false).hasEffect(0))
	{
        ScreenManager.removeScreen(this,true);
	}
	
	return 0;
}

    @Override
    public final int onMessage(int event, TouchEvent touches, TouchEvent touches0)
    {
        // Every other event is ignored and leaves the dialog open.
        if(event != /*QUIT button*/0x1f &&
           event != /*CANCEL button*/0x20)
        {
            return 0;
        }

        this.game.setAnimationLock(false);

        this.setInputEnabled(false);

        AnimUtil.tweenProperty(this.findBox(1,false),0.0f,0.25f, 2);
        AnimUtil.tweenProperty(this.findWidget(10,false),0.0f,0.25f, 2);

        if(event == /*QUIT button*/0x1f)
        {
            // quitGame runs only for QUIT, after the fade has started; both buttons set quitting.
            this.game.quitGame();
        }

        this.quitting = true;

        return 0;
    }

    public final QuitDialog attachGame(BattleScreen g)
    {
        super.setName("GameQuit");
        this.game = g;

        this.game.setAnimationLock(true);

        this.initLayout();

        this.show();

        Animations.popIn(this.findWidget(10,false),0.25f, 0x10002);

        // The overlay starts transparent and is tweened up to 0.66.
        Widget gui_overlay = this.findBox(1,false);
        gui_overlay.setAlpha(0.0f);

        AnimUtil.tweenProperty(gui_overlay,0.66f,0.25f, 2);

        ScreenManager.pushScreen(this);

        return this;
    }

    @Override
    public final int build()
    {
        Widget2 panel = this.getLandscapeRoot();
        Widget2.addBox(panel,0.0f,0.0f,960.0f,640.0f,0,1,0);

        // build reads game.getSpeed() for the panel's y, so game must be set before the layout is
        // built.
        Widget2 content_root = Widget2.addTintedImage(panel,0.0f,this.game.getSpeed(),500.0f,220.0f,126,10,"art/panel",0,0.5f,0.5f,1.0f,1.0f,0x00ffffff).setInteractive(false);

        Widget2.addTintedImage(content_root,6.0f,6.0f,500.0f,220.0f,0,11,"art/panel_shadow",0,0.5f,0.5f,1.0f,1.0f,0x00ffffff).setDepth(-1);

        Widget2.addLabel(content_root,0.0f,21.0f,500.0f,100.0f,0,20,"QUIT THIS LEVEL?","hdr",40.0f,0,4,0,false);

        Widget2 sprite;

        sprite = Widget2.addButton(content_root,-98.0f,30.0f,175.0f,80.0f,28,31,"art/button_2","button_1",true,0.0f,true).setAnchor(0.5f,0.5f);
        Widget2.addLabel(sprite,0.0f,0.0f,175.0f,80.0f,0,31,"QUIT","hdr",32.0f,0x00ffffff,9,0,false);

        sprite = Widget2.addButton(content_root,98.0f,30.0f,175.0f,80.0f,28,32,"art/button_2","button_1",true,0.0f,true).setAnchor(0.5f,0.5f);

        Widget2.addLabel(sprite,0.0f,0.0f,175.0f,80.0f,0,32,"CANCEL","hdr",32.0f,0x00ffffff,9,0,false);

        // The portrait root gets its own overlay box and a panel that copies the landscape panel's
        // layout; only the landscape panel holds the title and buttons.
        Widget2 altPanel = this.getPortraitRoot();
        Widget2.addBox(altPanel,0.0f,0.0f,640.0f,960.0f,0,1,0);

        Widget2.addTintedImage(altPanel,0.0f,this.game.getSpeed(),500.0f,220.0f,126,10,"art/panel",0,0.5f,0.5f,1.0f,1.0f,0x00ffffff).copyLayoutFrom(content_root,true).setInteractive(false);

        this.setAlpha(0.0f);

        return 0;
    }

    @Override
    public final ChainedSubtractorF getScreenType()
	{
		return QuitDialog.screenType;
	}

    @Override
    public final boolean onBackPressed()
    {
        // The back key acts as CANCEL and reports the press as handled.
        this.onMessage(/*CANCEL button*/0x20, null, null);

        return true;
    }
}
