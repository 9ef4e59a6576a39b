package im.getsocial.sdk.core.configuration;

import android.graphics.Color;
import android.graphics.Typeface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads a JSON design description and pushes each recognised value into the shared GetSocial
 * configuration.
 */
public class JsonConfigurationParser {
  private static Configuration configuration = GetSocial.getConfiguration();

  public static void parse(JsonObject json) {
    // Every setter call below runs between beginTransaction and endTransaction.
    configuration.beginTransaction();
    if (!GsonHelper.isNull(json.c("base-design"))) {
      parseBaseDesign(json.e("base-design"));
    }

    if (!GsonHelper.isNull(json.c("assets-base-path"))) {
      final String basePath = json.c("assets-base-path").c();
      configuration.setBasePath(basePath);
    }

    if (!GsonHelper.isNull(json.c("elements"))) {
      // The whole root object is passed on, not just the element, because text styles and
      // base-design are looked up from the root.
      for (Map.Entry<String, JsonElement> entry : json.e("elements").a()) {
        parseElement(entry.getKey(), json);
      }
    }

    configuration.endTransaction();
  }

  private static void parseBaseDesign(JsonObject json) {
    final String scaleMode = json.c("scale-mode").c();
    final int width = json.c("width").f();
    final int height = json.c("height").f();
    final int ppi = json.c("ppi").f();

    configuration.setBaseDesign(width, height, ppi, scaleMode);
  }

  private static void parseElement(String elementName, JsonObject json) {
    JsonObject elementJson = json.e("elements").e(elementName);

    for (Map.Entry<String, JsonElement> entry : elementJson.a()) {
      String property = entry.getKey();
      // Keys take the form "element.property", e.g. "window" and "width" give "window.width".
      // Properties that match none of the checks below are skipped silently.
      String key = elementName + "." + property;

      if (configuration.isTextStyle(key)) {
        parseTextStyle(json, key, elementJson.c(property).c());
      } else if (configuration.isDrawable(key)) {
        String imagePath = elementJson.c(property).c();
        configuration.setImagePath(key, imagePath);
      } else if (configuration.isColor(key)) {
        String value = elementJson.c(property).c();
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so "0xFF0000" becomes "#FF0000". An
        // unknown format throws IllegalArgumentException.
        configuration.setColor(key, Color.parseColor(value.replace("0x", "#")));
      } else if (configuration.isAnimationStyle(key)) {
        parseAnimationStyle(key, elementJson.c(property).c());
      } else if (configuration.isAspectRatio(key)) {
        parseAspectRatio(elementName, key, elementJson.c(property));
      } else if (configuration.isDimension(key)) {
        parseDimension(elementName, json, key, (float) elementJson.c(property).d());
      } else if (configuration.isInsets(key) || configuration.isPaddings(key)) {
        parseInsetsAndPaddings(elementName, key, elementJson.c(property).c());
      }
    }
  }

  private static void parseDimension(String elementName, JsonObject json, String property, float value) {
    // Fractional window sizes are relative to the base design size
    if (elementName.equals("window") && value > 0 && value < 1) {
      // Values of exactly 0 or 1 are kept as they are. With a base width of 1080, 0.5 becomes 540.
      if (property.equals("window.width")) {
        value = value * json.e("base-design").c("width").f();
      } else if (property.equals("window.height")) {
        value = value * json.e("base-design").c("height").f();
      }
    }
    // The old title.margin-top is stored under header.padding-top instead.
    if (elementName.equals("title") && property.split(Pattern.quote("."))[1].equals("margin-top")) {
      Log.w("This property is deprecated, use header.padding-top instead");
      property = "header.padding-top";
    }
    configuration.setDimension(property, value);
  }

  private static void parseInsetsAndPaddings(String elementName, String key, String values) {
    // Expects exactly four integers separated by single spaces, e.g. "10 20 10 20". A double space
    // produces an empty token and fails the check. A non-numeric token throws
    // NumberFormatException.
    String[] tokens = values.split(" ");
    if (tokens.length != 4) {
      throw new RuntimeException(String.format("Insets for %s cannot be parsed", elementName));
    }
    configuration.setInsets(key, Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
  }

  private static void parseAspectRatio(String elementName, String key, Object value) {
    JsonElement aspectRatio = (JsonElement) value;
    if (GsonHelper.isTextual(aspectRatio)) {
      String ratio = aspectRatio.getAsString();
      // "16:9" gives 16 / 9 = 1.777. A plain number is used as the ratio directly.
      String[] tokens = ratio.split(":");
      if (tokens.length != 2) {
        throw new RuntimeException(String.format("Aspect ratio for %s cannot be parsed", elementName));
      }

      float ar = Float.parseFloat(tokens[0]) / Float.parseFloat(tokens[1]);
      configuration.setAspectRatio(key, ar);
    } else {
      configuration.setAspectRatio(key, (float) aspectRatio.d());
    }
  }

  private static void parseAnimationStyle(String key, String style) {
    // 0: none, 1: scale, 2: fade, 3: fade and scale
    int animationStyle = 1;
    // Any unrecognised style keeps the default of 1 (scale).
    switch (style) {
      case "scale":
        animationStyle = 1;
        break;
      case "fade":
        animationStyle = 2;
        break;
      case "none":
        animationStyle = 0;
        break;
      case "fade-and-scale":
        animationStyle = 3;
        break;
    }
    configuration.setAnimationStyle(key, animationStyle);
  }

  /**
   * name is the configuration key. key is the style's name inside the root "text-styles" object.
   */
  private static void parseTextStyle(JsonObject json, String name, String key) {
    final JsonObject textStyle = json.e("text-styles").e(key);

    final String font = textStyle.c("font").c();
    final float fontSize = (float) textStyle.c("font-size").d();

    // Missing colors and stroke values default to 0.
    int fontColor = 0;
    if (!GsonHelper.isNull(textStyle.c("font-color"))) {
      fontColor = Color.parseColor(textStyle.c("font-color").c().replace("0x", "#"));
    }

    final int strokeSize = GsonHelper.optInt(textStyle, "stroke-size", 0);

    int strokeColor = 0;
    if (!GsonHelper.isNull(textStyle.c("stroke-color"))) {
      strokeColor = Color.parseColor(textStyle.c("stroke-color").c().replace("0x", "#"));
    }

    final int strokeOffsetX = GsonHelper.optInt(textStyle, "stroke-offset-x", 0);
    final int strokeOffsetY = GsonHelper.optInt(textStyle, "stroke-offset-y", 0);

    // A font containing a dot is passed on as a file path, e.g. "fonts/a.ttf". Any other font is
    // treated as a family name for Typeface.create.
    if (font.lastIndexOf(".") != -1) {
      configuration.setTextStyle(name, font, fontSize, fontColor, strokeColor, strokeSize, strokeOffsetX, strokeOffsetY);
    } else {
      configuration.setTextStyle(name, Typeface.create(font, Typeface.NORMAL), fontSize, fontColor, strokeColor, strokeSize, strokeOffsetX, strokeOffsetY);
    }
  }
}
