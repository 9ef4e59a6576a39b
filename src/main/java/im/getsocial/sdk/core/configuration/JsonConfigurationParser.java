/*
 * Reads a JSON UI theme and writes it into the shared SDK Configuration inside one transaction.
 * parse handles the top-level "base-design", "assets-base-path" and "elements" sections. Each
 * element property is joined into an "element.property" key, and the Configuration's own type
 * checks decide whether it is parsed as a text style, image, color, animation, aspect ratio,
 * dimension or inset set. Text styles and fractional window sizes are resolved by looking back
 * into the whole document, so the root object is passed down rather than just the element.
 * Malformed values surface as runtime exceptions from Gson, number parsing or the explicit checks.
 */
package im.getsocial.sdk.core.configuration;

import android.graphics.Color;
import android.graphics.Typeface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;
import java.util.regex.Pattern;

public class JsonConfigurationParser {
  /**
   * Captured once when the class loads, so every parse writes into the same Configuration
   * instance.
   */
  private static Configuration configuration = GetSocial.getConfiguration();

  public static void parse(JsonObject json) {
    // endTransaction sits in the finally block so the transaction is closed even when a malformed
    // value throws midway through the elements.
    configuration.beginTransaction();
    try {
    if (!GsonHelper.isNull(json.get("base-design"))) {
      parseBaseDesign(json.getAsJsonObject("base-design"));
    }

    if (!GsonHelper.isNull(json.get("assets-base-path"))) {
      final String basePath = json.get("assets-base-path").getAsString();
      configuration.setBasePathForImages(basePath);
    }

    if (!GsonHelper.isNull(json.get("elements"))) {
      for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("elements").entrySet()) {
        // The root object, not the element, is passed so later steps can reach "text-styles" and
        // "base-design".
        parseElement(entry.getKey(), json);
      }
    }

    } finally {
      configuration.endTransaction();
    }
  }

  private static void parseBaseDesign(JsonObject json) {
    // All four fields are required; a missing one makes get return null and the following getAs
    // call throws.
    final String scaleMode = json.get("scale-mode").getAsString();
    final int width = json.get("width").getAsInt();
    final int height = json.get("height").getAsInt();
    final int ppi = json.get("ppi").getAsInt();

    configuration.setBaseDesign(width, height, ppi, scaleMode);
  }

  private static void parseElement(String elementName, JsonObject json) {
    JsonObject elementJson = json.getAsJsonObject("elements").getAsJsonObject(elementName);

    for (Map.Entry<String, JsonElement> entry : elementJson.entrySet()) {
      String property = entry.getKey();
      // For example, element "window" with property "width" gives the key "window.width", which
      // Configuration uses to decide the property's type.
      String key = elementName + "." + property;

      // The checks run in this order and the first match wins; a key that matches none of them is
      // silently skipped.
      if (configuration.isTextStyle(key)) {
        parseTextStyle(json, key, elementJson.get(property).getAsString());
      } else if (configuration.isDrawable(key)) {
        String imagePath = elementJson.get(property).getAsString();
        configuration.setImagePath(key, imagePath);
      } else if (configuration.isColor(key)) {
        String value = elementJson.get(property).getAsString();
        // Colors may be written as "0xAARRGGBB"; swapping the prefix gives "#AARRGGBB", a form
        // Color.parseColor accepts.
        configuration.setColor(key, Color.parseColor(value.replace("0x", "#")));
      } else if (configuration.isAnimationStyle(key)) {
        parseAnimationStyle(key, elementJson.get(property).getAsString());
      } else if (configuration.isAspectRatio(key)) {
        parseAspectRatio(elementName, key, elementJson.get(property));
      } else if (configuration.isDimension(key)) {
        parseDimension(elementName, json, key, (float) elementJson.get(property).getAsDouble());
      } else if (configuration.isInsets(key) || configuration.isPaddings(key)) {
        parseInsetsAndPaddings(elementName, key, elementJson.get(property).getAsString());
      }
    }
  }

  private static void parseDimension(String elementName, JsonObject json, String property, float value) {
    // Fractional window sizes are relative to the base design size
    if (elementName.equals("window") && value > 0 && value < 1) {
      if (property.equals("window.width")) {
        value = value * json.getAsJsonObject("base-design").get("width").getAsInt();
      } else if (property.equals("window.height")) {
        value = value * json.getAsJsonObject("base-design").get("height").getAsInt();
      }
    }
    // "title.margin-top" is stored under "header.padding-top", with a warning, instead of under
    // its own key.
    if (elementName.equals("title") && property.split(Pattern.quote("."))[1].equals("margin-top")) {
      Log.w("This property is deprecated, use header.padding-top instead");
      property = "header.padding-top";
    }
    configuration.setDimension(property, value);
  }

  private static void parseInsetsAndPaddings(String elementName, String key, String values) {
    // Splitting on a single space means repeated spaces create empty tokens, which either fail the
    // count check or fail in Integer.parseInt. Example: "10 20 10 20" passes four ints in token
    // order.
    String[] tokens = values.split(" ");
    if (tokens.length != 4) {
      throw new RuntimeException(String.format("Insets for %s cannot be parsed", elementName));
    }
    configuration.setInsets(key, Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
  }

  private static void parseAspectRatio(String elementName, String key, Object value) {
    JsonElement aspectRatio = (JsonElement) value;
    // A string such as "16:9" becomes 16 / 9 ≈ 1.78; a plain number such as 1.5 is stored as is.
    if (GsonHelper.isTextual(aspectRatio)) {
      String ratio = aspectRatio.getAsString();
      String[] tokens = ratio.split(":");
      if (tokens.length != 2) {
        throw new RuntimeException(String.format("Aspect ratio for %s cannot be parsed", elementName));
      }

      float ar = Float.parseFloat(tokens[0]) / Float.parseFloat(tokens[1]);
      configuration.setAspectRatio(key, ar);
    } else {
      configuration.setAspectRatio(key, (float) aspectRatio.getAsDouble());
    }
  }

  private static void parseAnimationStyle(String key, String style) {
    // 0: none, 1: scale, 2: fade, 3: fade and scale
    int animationStyle = 1;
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

  private static void parseTextStyle(JsonObject json, String name, String key) {
    // The element's property value names an entry in the root "text-styles" object; here name is
    // the element key and key is that style's name.
    final JsonObject textStyle = json.getAsJsonObject("text-styles").getAsJsonObject(key);

    final String font = textStyle.get("font").getAsString();
    final float fontSize = (float) textStyle.get("font-size").getAsDouble();

    int fontColor = 0;
    if (!GsonHelper.isNull(textStyle.get("font-color"))) {
      fontColor = Color.parseColor(textStyle.get("font-color").getAsString().replace("0x", "#"));
    }

    // Missing stroke size and offsets default to 0, as do missing font and stroke colors.
    final int strokeSize = GsonHelper.optInt(textStyle, "stroke-size", 0);

    int strokeColor = 0;
    if (!GsonHelper.isNull(textStyle.get("stroke-color"))) {
      strokeColor = Color.parseColor(textStyle.get("stroke-color").getAsString().replace("0x", "#"));
    }

    final int strokeOffsetX = GsonHelper.optInt(textStyle, "stroke-offset-x", 0);
    final int strokeOffsetY = GsonHelper.optInt(textStyle, "stroke-offset-y", 0);

    // A font name containing a dot is passed on as the raw string; one without a dot is turned
    // into a Typeface by family name at normal weight.
    if (font.lastIndexOf(".") != -1) {
      configuration.setTextStyle(name, font, fontSize, fontColor, strokeColor, strokeOffsetX, strokeOffsetY, strokeSize);
    } else {
      configuration.setTextStyle(name, Typeface.create(font, Typeface.NORMAL), fontSize, fontColor, strokeColor, strokeOffsetX, strokeOffsetY, strokeSize);
    }
  }
}
