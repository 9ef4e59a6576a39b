/*
 * Declares no overrides, so all its texts stay the English defaults.
 */
package im.getsocial.sdk.core.strings;

public class fr extends LanguageStrings {
}
