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

    /**
     * An unset color is transparent.
     */
    public synchronized int getColor(String name) {
        Integer color = colors.get(name);
        return color == null ? 0 : color;
    }

    public synchronized void setDimension(String name, float dimension) {
        dimensions.put(name, dimension);
    }

    /**
     * In whole pixels; an unset dimension is 0.
     */
    public synchronized int getDimension(String name) {
        Float dimension = dimensions.get(name);
        return dimension == null ? 0 : Math.round(dimension);
    }
}
