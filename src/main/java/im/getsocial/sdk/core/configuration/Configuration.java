package im.getsocial.sdk.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The look the game gives the SDK's views: named colors and dimensions. clear() returns to the
 * defaults.
 */
public class Configuration {

    private final Map<String, Integer> colors = new HashMap<>();
    private final Map<String, Float> dimensions = new HashMap<>();

    public synchronized void clear() {
        colors.clear();
        dimensions.clear();
    }

    public synchronized void setColor(String name, int color) {
        colors.put(name, color);
    }

    public synchronized int getColor(String name, int defaultColor) {
        Integer color = colors.get(name);
        return color == null ? defaultColor : color;
    }

    public synchronized void setDimension(String name, float dimension) {
        dimensions.put(name, dimension);
    }

    public synchronized float getDimension(String name, float defaultDimension) {
        Float dimension = dimensions.get(name);
        return dimension == null ? defaultDimension : dimension;
    }
}
