package im.getsocial.sdk.strings;

/**
 * English: the texts Strings holds.
 */
public class en extends Strings {
}
