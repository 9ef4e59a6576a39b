/*
 * Carries one event value in three forms: an int index, a float number and a text, with flags for
 * which form was supplied. The static factories fill the fields and flags. The many getters are
 * aliases that read index, number or text, and the has- methods test the flags. fromState and
 * fromText add the pressed and confirmed flags on top of fromIndex and wrap(String).
 */
package com.solvelix.adventuresmash;

/**
 * Boxed argument of the screen and action event hooks: an index, a number or a text, and whether
 * the input it reports was confirmed or pressed.
 */
class TouchEvent
{
    /**
     * Filled by every numeric factory; for a float it is the truncated value.
     */
    int index = 0;
    float number = 0.0f;
    /**
     * null means no text was given; isValid and hasString both test this.
     */
    String text = null;
    String stringTag = "";
    /**
     * Set only by fromIndex and the factories built on it.
     */
    boolean hasIndex = false;
    /**
     * Set only by wrap(float).
     */
    boolean hasNumber = false;
    boolean confirmed = false;
    boolean pressed = false;

    public static TouchEvent fromIndex(int index)
    {
        TouchEvent e = new TouchEvent();
        e.index = index;
        // The index is mirrored into number so getValue and getFloat work too. hasNumber stays
        // false, but hasValue() and hasNumber() still report true through hasIndex.
        e.number = index;
        e.hasIndex = true;
        return e;
    }

    public static TouchEvent ofNumber(int value)
    {
        // Same as fromIndex: the int is kept as an index, not as a float number.
        return fromIndex(value);
    }

    public static TouchEvent wrap(float value)
    {
        TouchEvent e = new TouchEvent();
        e.number = value;
        // The cast truncates toward zero: 2.7 gives index 2, and -2.7 gives -2.
        e.index = (int)value;
        e.hasNumber = true;
        return e;
    }

    public static TouchEvent wrap(String value)
    {
        TouchEvent e = new TouchEvent();
        // No flag is set, so hasValue is false; a null value also makes isValid false.
        e.text = value;
        return e;
    }

    /**
     * A button reports its state: 1 while pressed.
     */
    public static TouchEvent fromState(int state)
    {
        TouchEvent e = fromIndex(state);
        // Example: state 1 is pressed, while 0 or 2 are not; index keeps the state either way.
        e.pressed = state == 1;
        return e;
    }

    /**
     * The answer of a text prompt: the text, and whether it was confirmed rather than cancelled.
     */
    public static TouchEvent fromText(String value, boolean confirmed)
    {
        TouchEvent e = wrap(value);
        // Built on wrap(String), so the event carries no index or number.
        e.confirmed = confirmed;
        return e;
    }

    public final TouchEvent setConfirmed(boolean confirmed)
    {
        this.confirmed = confirmed;
        return this;
    }

    public final int getIndex()
    {
        return this.index;
    }

    public final int getInt()
    {
        return this.index;
    }

    public final int getId()
    {
        return this.index;
    }

    public final int getTag()
    {
        return this.index;
    }

    public final int getIntTag()
    {
        return this.index;
    }

    public final int getItemIndex()
    {
        return this.index;
    }

    public final float getValue()
    {
        return this.number;
    }

    public final int getNumber()
    {
        // Returns the truncated index, not the float: for wrap(2.7f), getNumber is 2 while
        // getValue is 2.7.
        return this.index;
    }

    public final float getFloat()
    {
        return this.number;
    }

    public final String getText()
    {
        return this.text;
    }

    public final String getString()
    {
        return this.text;
    }

    public final String getStringTag()
    {
        return this.stringTag;
    }

    public final boolean hasText()
    {
        // An empty string gives false here but true for hasString.
        return this.text != null && this.text.length() != 0;
    }

    public final boolean hasString()
    {
        return this.text != null;
    }

    public final boolean hasInt()
    {
        return this.hasIndex;
    }

    public final boolean hasId()
    {
        return this.hasIndex;
    }

    public final boolean hasValue()
    {
        return this.hasIndex || this.hasNumber;
    }

    public final boolean hasNumber()
    {
        // Also true for pure index events, because fromIndex mirrors the index into number.
        return this.hasIndex || this.hasNumber;
    }

    public final boolean hasFloat()
    {
        // True only for events built by wrap(float).
        return this.hasNumber;
    }

    public final boolean isConfirmed()
    {
        return this.confirmed;
    }

    public final boolean isPressed()
    {
        return this.pressed;
    }

    public final boolean isValid()
    {
        // False only for an event with no index, no number and null text, such as wrap(null).
        return this.hasIndex || this.hasNumber || this.text != null;
    }
}
