/*
 * Pooled push button that shows its text either as a plain child widget's text or, in alt style,
 * as the texture name of a nine-slice child. refresh() builds the child lazily and applies text,
 * highlight variant, bold, italic and dimming. Press, hover, click and cancel handlers keep the
 * highlight in step and test hits against a scaled box. init registers the key packed from 100 and
 * the widget id with the callback set, onClick plays that key, and reset removes it before the
 * instance returns to pool 2.
 */
package com.solvelix.adventuresmash;

class LabelButton extends Widget
{
    Widget       label = null;
    NineSliceSprite     altLabel = null;
    boolean    bold = false;
    boolean    italic = false;
    boolean    toggleable=false;
    boolean    active=false;
    String     text = "";
    String     clickSound = "";
    EffectSet  callback = null;
    boolean    altStyle = false;
    /**
     * The hit box given to isInside is hitBase + hitScale × bounds per axis; for example, base 10,
     * scale 1.2 and width 100 give 130.
     */
    float      hitBase = 0;
    float      hitScale = 0;
    boolean    highlighted = false;
    boolean    disabled = false;
    /**
     * When set, containsPoint accepts any point while the button is enabled and visible.
     */
    boolean    hitAll = false;

    @Override
    public final float getWidth()
    {
        return super.getWidth();
    }

    @Override
    public final float getHeight()
    {
        return super.getHeight();
    }

    @Override
    public final int step(float delta)
    {
        super.step(delta);

        if(label!=null)
            label.step(delta);

        if(altLabel!=null)
            altLabel.step(delta);
        return 0;
    }

    @Override
    public final int stepLate(float parentY)
    {
        super.stepLate(parentY);

        if(label!=null)
            label.stepLate(parentY);

        if(altLabel !=null)
            altLabel.stepLate(parentY);
        return 0;
    }

    /**
     * Puts "2" after the first dot-separated piece and rejoins the rest; for example, pieces btn
     * and png give btn2.png, and text without a dot, such as go, gives go2.
     */
    public final String getSecondaryText() //name of the "2" variant of the texture
    {
        String next="";
        if(text.indexOf(".")!=-1)
        {
            String[] pair = StringUtils.split(text, ".");
            if(StringUtils.arrayLength(pair)>0)
            {
                next = pair[0] + "2";
                for(int i = 1; i<StringUtils.arrayLength(pair); i++)
                    next += "." + pair[i];
            }
            else
                next = "";
        }
        else
            next = text + "2";

        return next;
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Only the child for the current style is created; alt style takes the screen's widget scale,
     * or 1 when the button has no screen yet.
     */
    public final int refresh()
    {
        if(text.length()!=0)
        {
            //base color is white
            if(this.altStyle)
            {
                if(altLabel ==null)
                {
                    if(getScreen()!=null)
                    {
                        altLabel = NineSliceSprite.create(this, 0, 0, 0, getWidth(), getHeight(), "", 0, 0.5f, 0.5f, getScreen().getWidgets().getScaleX(), getScreen().getWidgets().getScaleY(), 0xFFFFFF);
                        addChild(altLabel);
                    }
                    else
                    {
                        altLabel = NineSliceSprite.create(this, 0, 0, 0, getWidth(), getHeight(), "", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xFFFFFF);
                        addChild(altLabel);
                    }
                }

                if(highlighted==true)
                {
                    altLabel.setTextureName(getSecondaryText());
                    // Falls back to the plain name when the "2" variant gives no sprite, so a
                    // missing highlight asset still shows the normal image.
                    if(altLabel.getSprite()==null || altLabel.getSprite().isEmpty())
                        altLabel.setTextureName(text);
                }
                else
                {
                    altLabel.setTextureName(text);
                }
            }
            else
            {
                if(label==null)
                {
                    label = Widget.create(this, 0, 0, 0, getWidth(), getHeight(), "", 0xFFFFFF, 0, 0, 1f, 1f, false);
                    addChild(label);
                }

                if(highlighted==true)
                {
                    label.setText(getSecondaryText());
                    // Same fallback for the label: an empty image size after loading the variant
                    // means it did not resolve.
                    if(label.getImageSize()==null || label.getImageSize().isEmpty())
                        label.setText(text);
                }
                else
                {
                    label.setText(text);
                }
            }
        }
        else
        {
            // Empty text blanks whichever children exist and leaves them in place for reuse.
            if(label!=null) label.setText("");
            if(altLabel!=null) altLabel.setTextureName("");
        }

        if(label!=null)
        {
            label.setBold(bold);
            label.setItalic(italic);
            // Dims to half alpha only when the button is both disabled and active.
            if (isDisabled() == true && isActive())
                label.setAlpha(0.5f);
            else
                label.setAlpha(1.0f);
        }
        if(altLabel !=null)
        {
            if (isDisabled() == true && isActive())
                altLabel.setAlpha(0.5f);
            else
                altLabel.setAlpha(1.0f);
        }
        return 0;
    }

    public final int setText(String newText)
    {
        // Refreshes only on change; a null argument would throw at compareTo.
        if(newText.compareTo(text)!=0)
        {
            text = newText;
            refresh();
        }
        return 0;
    }

    public final int setClickSound(String newClickSound)
    {
        this.clickSound = newClickSound;
        return 0;
    }

    public final int setToggleable(boolean newToggleable)
    {
        if(newToggleable!=this.toggleable)
        {
            // Flags 65544 are cleared only when toggling is turned off.
            if(this.toggleable==true)
                clearFlags(65544);
            this.toggleable = newToggleable;
        }
        return 0;
    }

    public final int init(Widget parent, int layer, Widget2 loc, String text, String clickSound, boolean toggleable, boolean altStyle, EffectSet callback)
    {
        setupFromLayout(parent, layer, loc, 0, 0, 1, 1, 0, 0, 1, 0xFFFFFF);
        // altStyle must be set before setText, since setText's refresh picks which child to build
        // from it.
        this.altStyle = altStyle;
        setText(text);
        setClickSound(clickSound);
        this.callback = callback;
        // The same packed key is removed in reset and played in onClick.
        if(callback!=null) callback.add(ShortPacker.pack(100, getId()));
        setInputEnabled(true);
        setToggleable(toggleable);
        return 0;
    }

    @Override
    public final int reset()
    {
        this.text = "";
        this.clickSound = "";
        this.altStyle = false;
        this.label = null;
        this.altLabel = null;
        this.hitBase = 0;
        this.hitScale = 0;
        this.hitAll = false;
        this.highlighted=false;
        this.disabled = false;
        this.bold = false;
        this.italic=false;
        this.active=false;
        this.toggleable=false;
        if(callback!=null)
        {
            // Unregisters before the callback reference is dropped, so the pooled button no longer
            // answers that key.
            callback.remove(ShortPacker.pack(100, getId()));
        }
        this.callback = null;
        return 0;
    }

    public final int pulse()
    {
        PulsingSprite.createOrbit(this, 0.02f, 1.0f, 0.0f);
        return 0;
    }

    @Override
    public final int update(float delta)
    {
        super.update(delta);
        // Starts a pulse orbit on each update in which the button is toggleable, enabled and
        // visible, and channel 0 is not playing.
        if(this.toggleable && this.disabled==false && isPlaying(0)==false)
        {
            if(this.isVisible())
            {
                pulse();
            }
        }

        return 0;
    }

    @Override
    public final int relayout(Widget2 loc, Widget topLevel, BaseScreen newScreen)
    {
        super.relayout(loc, topLevel, newScreen);
        if(getScreen()!=null)
        {
            // Re-applies the nine-slice insets, since a new layout can change the screen's widget
            // scale.
            if(this.altLabel!=null) this.altLabel.setInsets(0.5f, 0.5f, getScreen().getWidgets().getScaleX(), getScreen().getWidgets().getScaleY());
        }
        return 0;
    }

    @Override
    public final int reposition()
    {
        super.reposition();
        if(getScreen()!=null)
        {
            if(this.altLabel!=null) this.altLabel.setInsets(0.5f, 0.5f, getScreen().getWidgets().getScaleX(), getScreen().getWidgets().getScaleY());
        }
        return 0;
    }

    public final int setItalic(boolean yes)
    {
        this.italic = yes;
        refresh();
        return 0;
    }

    public final int setBold(boolean yes)
    {
        this.bold = yes;
        refresh();
        return 0;
    }

    public final boolean isHitAll()
    {
        return hitAll;
    }

    public final int setHitScale(float newHitScale)
    {
        this.hitScale = newHitScale;
        return 0;
    }

    public final boolean isDisabled()
    {
        return disabled;
    }

    public final int setDisabled(boolean newDisable)
    {
        if(this.disabled!=newDisable)
        {
            if(newDisable)
            {
                // Disabling cancels any input in progress and clears the toggle flags; enabling
                // only refreshes.
                cancelInput();
                if(this.toggleable)
                    clearFlags(65544);
            }

            this.disabled = newDisable;

            refresh();
        }
        return 0;
    }

    @Override
    public final int setAlpha(float newAlpha)
    {
        super.setAlpha(newAlpha);
        if(label!=null) label.setAlpha(newAlpha);
        if(altLabel!=null) altLabel.setAlpha(newAlpha);
        return 0;
    }

    @Override
    public final float getTint()
    {
        return super.getTint();
    }

    @Override
    public final int setTint(int newTint)
    {
        super.setTint(newTint);
        if(label!=null) label.setTint(newTint);
        if(altLabel !=null) altLabel.setTint(newTint);
        return 0;
    }

    @Override
    public final int getFlags()
    {
        return super.getFlags();
    }

    @Override
    public final int onActivate()
    {
        super.onActivate();
        return 0;
    }

    @Override
    public final boolean containsPoint(float x, float y)
    {
        boolean withinx = false;
        // A disabled or hidden button never reports a hit.
        if(!isDisabled() &&
            this.isVisible())
        {
            if(isHitAll())
            {
                return true;
            }
            else if(isInside(x, y, hitBase+hitScale*getBoundsWidth(), hitBase+hitScale*getBoundsHeight()))
            {
                withinx = true;
            }
        }
        return withinx;
    }

    @Override
    public final int setFocused(boolean newFocused)
    {
        // Only losing focus acts; gaining focus changes nothing.
        if(newFocused==false)
        {
            cancelInput();
            if(this.toggleable)
                clearFlags(65544);
        }
        return 0;
    }

    public final int setHighlighted(boolean newHighlighted)
    {
        if(this.highlighted!=newHighlighted)
        {
            this.highlighted = newHighlighted;
            // Plays the packed 305 effect with 1 or 0 for the new state only while the button is
            // on the stage.
            if(isAttachedToStage())
            {
                EffectPlayer.play(ShortPacker.pack(305, getId()), TouchEvent.ofNumber(this.highlighted ? 1 : 0), null, null);
            }
        }
        return 0;
    }

    @Override
    public final int onPress(float x, float y)
    {
        // A press outside the hit box is ignored: it is neither pressed nor highlighted.
        if(isInside(x, y, hitBase+hitScale*getBoundsWidth(), hitBase+hitScale*getBoundsHeight()))
        {
            setPressed(true);
            setHighlighted(true);
            refresh();
        }
        return 0;
    }

    @Override
    public final int onHover(float x, float y)
    {
        if(isInside(x, y, hitBase+hitScale*getBoundsWidth(), hitBase+hitScale*getBoundsHeight()))
        {
            if(highlighted==false)
            {
                setHighlighted(true);
                refresh();
            }
        }
        else
        {
            if(highlighted==true)
            {
                setHighlighted(false);
                refresh();
            }
        }
        return 0;
    }

    public final int flash()
    {
        TimedSprite.spawn(this, 1, 1.3f, 0.3f, 0xFFFFFF, 131072);
        return 0;
    }

    @Override
    public final int onClick(float x, float y)
    {
        // The highlight clears before the hit test, so a release outside the box still clears it.
        if(highlighted==true)
        {
            setHighlighted(false);
            refresh();
        }

        boolean clicked = false;
        if(isInside(x, y, hitBase+hitScale*getBoundsWidth(), hitBase+hitScale*getBoundsHeight()))
        {
            if (clickSound.length()!=0)
                SoundManager.playNamed(clickSound, 0, 1.0f, 2, false, false);

            if (toggleable)
                flash();

            if(callback!=null)
            {
                TouchEvent touch = TouchEvent.wrap(this.value);
                // The touch built from the inherited value field is passed twice, together with
                // the current state, to the key registered in init.
                EffectPlayer.play(ShortPacker.pack(100, getId()), TouchEvent.fromState(getState()), touch, touch);
            }
            clicked=true;
        }
        // 1 means the release landed inside the hit box.
        return clicked?1:0;
    }

    @Override
    public final int onCancel()
    {
        super.onCancel();
        if(highlighted==true)
        {
            setHighlighted(false);
            refresh();
        }
        return 0;
    }

    public final LabelButton setLayer(int newLayer)
    {
        super.assignLayer(newLayer);
        return this;
    }

    public static LabelButton create(Widget parent, int layer, Widget2 loc, String text, String clickSound, boolean toggleable, boolean altStyle, EffectSet callback)
    {
        LabelButton f = StringUtils.cast(LabelButton.class, LabelButton.acquire());
        f.init(parent, layer, loc, text, clickSound, toggleable, altStyle, callback);
        return f;
    }

    /**
     * A new instance is tagged with layer 2, the same pool it is taken from.
     */
    public static Object acquire()
    {
        ObjectPool pool = PooledObject.poolAt(2);
        if(pool.size()<=0)
            return (new LabelButton()).setLayer(2);
        else
            return pool.take();
    }
}
