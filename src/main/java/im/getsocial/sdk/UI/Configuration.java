/*
 * Stores the SDK's UI styling as name-keyed maps (flags, aspect ratios, dimensions, colors and
 * images, animation styles, text styles, insets) plus scalar layout settings such as layer type,
 * scale mode and preferred window size. clear creates every map, assigns defaults and then hands
 * the object to DefaultConfiguration.load to fill it, so it must run before any map setter or
 * getter. Setters that write a map call onConfigurationChanged, which notifies registered
 * listeners unless a beginTransaction/endTransaction pair is open; scalar setters notify nobody.
 * Most getters fall back to neutral values for unset names, and the is* helpers classify an
 * "element.property" key by its property part.
 */
package im.getsocial.sdk.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Configuration
{
    private static final int LAYER_TYPE_PAGE = 1;

    private static final int SCALE_MODE_UNSCALED = 0;

    private static final String BASE_PATH_FOR_IMAGES = "/assets/getsocial/";

    /**
     * Listeners are kept in registration order with no duplicate check, so a listener added twice
     * is called twice per change.
     */
    private ArrayList<OnConfigurationChangedListener> onConfigurationChangedListeners = new ArrayList<OnConfigurationChangedListener>();
    private Map<String, Boolean> flags;
    private Map<String, Float> aspectRatios;
    private int layerType;
    private int baseDesignWidth;
    private int scaleMode;
    private float scaleFactor;

    private int preferredWindowWidth;
    private int preferredWindowHeight;
    private Map<String, Dimension> dimensions;

    private Path basePathForImages;
    /**
     * Each value is an Integer color from setColor, a ResourceId from setImageResource or a Path
     * from setImagePath; a later setter for the same name replaces the earlier kind, e.g. setColor
     * after setImagePath makes getDrawable return a ColorDrawable instead of the image.
     */
    private Map<String, Object> drawables;
    private Map<String, Integer> animationStyles;

    private Map<String, TextStyle> textStyles;
    private Map<String, Rect> insets;
    private boolean inputTextSuggestionsEnabled = true;

    /**
     * Depth of nested transactions; listeners are notified only while it is zero.
     */
    private int transactionCounter;


    /**
     * Resets every map and scalar to its default; listeners, the transaction depth and the
     * input-suggestion setting are left as they are, and the assignments here notify no listener.
     */
    public void clear()
    {
        this.animationStyles = new HashMap<String, Integer>();
        this.flags = new HashMap<String, Boolean>();
        this.aspectRatios = new HashMap<String, Float>();
        this.layerType = LAYER_TYPE_PAGE;
        this.baseDesignWidth = 294;
        this.scaleMode = SCALE_MODE_UNSCALED;
        this.scaleFactor = 1.0f;
        this.preferredWindowWidth = 0;
        this.preferredWindowHeight = 0;
        this.dimensions = new HashMap<String, Dimension>();
        // Default images are looked up as APK assets under this folder until setBasePathForImages
        // replaces it.
        this.basePathForImages = new Path(BASE_PATH_FOR_IMAGES, true);
        this.drawables = new HashMap<String, Object>();
        this.textStyles = new HashMap<String, TextStyle>();
        this.insets = new HashMap<String, Rect>();

        // Defaults are assigned first so that values written by DefaultConfiguration.load replace
        // them.
        DefaultConfiguration.load(this);
    }

    public void setFlag(String name, boolean value)
    {
        this.flags.put(name, value);
        onConfigurationChanged();
    }

    public boolean getFlag(String name)
    {
        // An unset flag reads as false.
        return flags.get(name) == null ? false : flags.get(name);
    }

    public void setLayerType(int layerType)
    {
        this.layerType = layerType;
    }

    public int getLayerType()
    {
        return layerType;
    }

    public void setBaseDesignWidth(int baseDesignWidth)
    {
        this.baseDesignWidth = baseDesignWidth;
    }

    public int getBaseDesignWidth()
    {
        return this.baseDesignWidth;
    }

    public void setScaleMode(int scaleMode)
    {
        this.scaleMode = scaleMode;
    }

    public int getScaleMode()
    {
        return scaleMode;
    }

    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor()
    {
        return this.scaleFactor;
    }

    public void setAspectRatio(String imageName, float aspectRatio)
    {
        aspectRatios.put(imageName, aspectRatio);
        onConfigurationChanged();
    }

    public float getAspectRatio(String type)
    {
        // Unset names give a ratio of 1.0.
        return aspectRatios.get(type) == null ? 1.0f : aspectRatios.get(type);
    }

    public void setPreferredWindowWidth(int preferredWindowWidth)
    {
        this.preferredWindowWidth = preferredWindowWidth;
    }

    public void setPreferredWindowHeight(int preferredWindowHeight)
    {
        this.preferredWindowHeight = preferredWindowHeight;
    }

    public void setDimension(String name, float dimension)
    {
        // Plain dimensions are stored unscaled, so getDimension scales them on each read.
        setDimension(name, dimension, false);
    }

    public void setDimension(String name, float dimension, boolean prescaled)
    {
        dimensions.put(name, new Dimension(dimension, prescaled));
        onConfigurationChanged();
    }

    public int getPreferredWindowWidth()
    {
        return this.preferredWindowWidth;
    }

    public int getPreferredWindowHeight()
    {
        return this.preferredWindowHeight;
    }

    /**
     * Unset names give 0. A prescaled value is only truncated to int, e.g. 12.7 becomes 12; any
     * other value goes through the scaler, so the same stored number can yield different pixel
     * sizes on different scalers.
     */
    public int getDimension(String name, Utilities.Scaler scaler)
    {
        Dimension dimension = dimensions.get(name);

        if (dimension == null)
        {
            return 0;
        }
        else
        {
            return dimension.prescaled ? (int)dimension.dimension : scaler.scale(dimension.dimension);
        }
    }

    public void setBasePathForImages(String basePathForImages)
    {
        setBasePathForImages(basePathForImages, true);
    }

    public void setBasePathForImages(String basePathForImages, boolean pathResidesInApk)
    {
        // A trailing slash is appended when missing, e.g. "skins/dark" becomes "skins/dark/",
        // because getBitmap builds file names by plain concatenation onto this path; listeners are
        // not notified.
        if (!basePathForImages.endsWith("/"))
        {
            basePathForImages += "/";
        }

        this.basePathForImages = new Path(basePathForImages, pathResidesInApk);
    }

    public void setColor(String name, int color)
    {
        drawables.put(name, color);
        onConfigurationChanged();
    }

    public void setImageResource(String name, int resourceId)
    {
        drawables.put(name, new ResourceId(resourceId));
        onConfigurationChanged();
    }

    public void setImagePath(String name, String imagePath)
    {
        setImagePath(name, imagePath, true);
    }

    public void setImagePath(String name, String imagePath, boolean residesInApk)
    {
        drawables.put(name, new Path(imagePath, residesInApk));
        onConfigurationChanged();
    }

    public int getColor(String name)
    {
        Object drawable = drawables.get(name);

        // Only entries set through setColor count; an unset name or one holding an image yields 0.
        return drawable == null || !(drawable instanceof Integer) ? 0 : (Integer)drawable;
    }

    public Drawable getDrawable(String name)
    {
        Object drawable = drawables.get(name);

        // Colors become a ColorDrawable directly; every other case goes through getBitmap, and a
        // null bitmap becomes a transparent ColorDrawable so this method never returns null.
        if (drawable instanceof Integer)
        {
            return new ColorDrawable((Integer)drawable);
        }

        Bitmap bitmap = getBitmap(name);

        return bitmap == null ? new ColorDrawable(Color.TRANSPARENT) : new BitmapDrawable(Utilities.getApplicationContext().getResources(), bitmap);
    }

    public Bitmap getBitmap(String name)
    {
        // Resolution order is resource id, explicit path, then the default image folder; for a
        // name with no entry and the default base path, the file tried is "/assets/getsocial/" +
        // name + ".png".
        Object drawable = drawables.get(name);
        Bitmap bitmap = null;

        if (drawable instanceof ResourceId)
        {
            // Needs GetSocial's controller to already have an activity; a failed decode is
            // returned as is, without the 1x1 fallback below.
            bitmap = BitmapFactory.decodeResource(GetSocial.getController().getActivity().getResources(), ((ResourceId)drawable).resourceId);
        }
        else
        {
            if (drawable instanceof Path)
            {
                Path path = (Path)drawable;

                if (path.pathResidesInApk)
                {
                    bitmap = Utilities.getBitmapFromAsset(path.path);
                }
                else
                {
                    bitmap = Utilities.getBitmapFromPath(path.path, 0, 0, false);
                }
            }
            else // drawable was not specified. Let's try getting it from the default path
            {
                String defaultImagePath = basePathForImages.path + name + ".png";

                if (basePathForImages.pathResidesInApk)
                {
                    bitmap = Utilities.getBitmapFromAsset(defaultImagePath);
                }
                else
                {
                    bitmap = Utilities.getBitmapFromPath(defaultImagePath, 0, 0, false);
                }
            }

            // Failed path lookups yield a 1x1 ARGB_8888 bitmap whose only pixel is 0, i.e. fully
            // transparent, so these branches never return null.
            if (bitmap == null)
            {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, 0);
            }
        }

        return bitmap;
    }

    public void setAnimationStyle(String name, int animationStyle)
    {
        animationStyles.put(name, animationStyle);
        onConfigurationChanged();
    }

    public int getAnimationStyle(String name)
    {
        return animationStyles.get(name) == null ? 0 : animationStyles.get(name);
    }

    /*
     * Text Style
     */

    public void setTextStyle(String name, Typeface typeface, float size, int color)
    {
        // Short form with no shadow: shadow color, offsets and radius are all 0.
        setTextStyle(name, typeface, size, color, 0, 0, 0, 0);
    }

    public void setTextStyle(String name, Typeface typeface, float size, int color, int shadowColor, float shadowDx, float shadowDy, float shadowRadius)
    {
        textStyles.put(name, new TextStyle(typeface, size, color, shadowColor, shadowDx, shadowDy, shadowRadius));
        onConfigurationChanged();
    }

    public void setTextStyle(String name, String fileName, float size, int color)
    {
        // Same as the Typeface form, but the font is given by file name.
        setTextStyle(name, fileName, size, color, 0, 0, 0, 0);
    }

    public void setTextStyle(String name, String fileName, float size, int color, int shadowColor, float shadowDx, float shadowDy, float shadowRadius)
    {
        textStyles.put(name, new TextStyle(fileName, size, color, shadowColor, shadowDx, shadowDy, shadowRadius));
        onConfigurationChanged();
    }

    public TextStyle getTextStyle(String name)
    {
        // Returns null for an unset name, unlike the other getters.
        return textStyles.get(name);
    }

    /*
     * Listeners
     */

    public static interface OnConfigurationChangedListener
    {
        public void onConfigurationChanged(Configuration configuration);
    }

    public void addOnConfigurationChangedListener(OnConfigurationChangedListener listener)
    {
        onConfigurationChangedListeners.add(listener);
    }

    public void removeOnConfigurationChangedListener(OnConfigurationChangedListener listener)
    {
        onConfigurationChangedListeners.remove(listener);
    }

    public void beginTransaction()
    {
        // Calls must be paired with endTransaction; for begin, begin, three setters, end, end,
        // only the last end sees a depth of 0 and notifies listeners once.
        transactionCounter++;
    }

    public void endTransaction()
    {
        transactionCounter--;
        // Notifies even when no setter ran inside the transaction.
        onConfigurationChanged();
    }

    private void onConfigurationChanged()
    {
        // Inside a transaction changes are only stored; the notification is sent by the
        // endTransaction that brings the depth back to 0.
        if (transactionCounter == 0)
        {
            for (OnConfigurationChangedListener onConfigurationChangedListener : onConfigurationChangedListeners)
            {
                onConfigurationChangedListener.onConfigurationChanged(this);
            }
        }
    }


    /*
     * Internal types
     */

    private class ResourceId
    {
        private int resourceId;

        private ResourceId(int resourceId)
        {
            this.resourceId = resourceId;
        }
    }

    private class Path
    {
        private String path;
        private boolean pathResidesInApk;

        public Path(String path, boolean pathResidesInApk)
        {
            this.path = path;
            this.pathResidesInApk = pathResidesInApk;
        }
    }

    private class Dimension
    {
        private float dimension;
        private boolean prescaled;

        private Dimension(float dimension, boolean prescaled)
        {
            this.dimension = dimension;
            this.prescaled = prescaled;
        }
    }

    public int getDimension(String name)
    {
        // A new scaler is built from the application context on each call.
        return getDimension(name, new Utilities.Scaler(Utilities.getApplicationContext()));
    }

    public int scaleHardcodedValue(float value)
    {
        // For sizes with no named entry, scaled the same way as unprescaled dimensions.
        return new Utilities.Scaler(Utilities.getApplicationContext()).scale(value);
    }

    public void setInputTextSuggestionsEnabled(boolean inputTextSuggestionsEnabled)
    {
        this.inputTextSuggestionsEnabled = inputTextSuggestionsEnabled;
    }

    public boolean getInputTextSuggestionsEnabled()
    {
        return inputTextSuggestionsEnabled;
    }

    /**
     * scaleMode is "pixel-perfect" (design pixels at ppi), "fixed-ratio" (design width fills the
     * window) or anything else for density scaling.
     */
    public void setBaseDesign(int width, int height, int ppi, String scaleMode)
    {
        this.baseDesignWidth = width;
        if ("pixel-perfect".equals(scaleMode))
        {
            this.scaleMode = GetSocial.SCALE_MODE_PIXEL_PERFECT;
            // For example a 480 dpi device with a 320 ppi design gives a factor of 1.5; only
            // pixel-perfect mode changes the factor, other modes keep the current one.
            this.scaleFactor = (float)Resources.getSystem().getDisplayMetrics().densityDpi / ppi;
        }
        else
        {
            // Any value other than "fixed-ratio" falls back to unscaled mode; this method notifies
            // no listener.
            this.scaleMode = "fixed-ratio".equals(scaleMode) ? GetSocial.SCALE_MODE_FIXED_RATIO : SCALE_MODE_UNSCALED;
        }
    }

    public void setInsets(String name, int top, int right, int bottom, int left)
    {
        // Arguments arrive in CSS order but Rect takes left, top, right, bottom, so they are
        // reordered here.
        insets.put(name, new Rect(left, top, right, bottom));
        onConfigurationChanged();
    }

    /**
     * In image pixels, given as in CSS: top, right, bottom, left. An unset name has no insets.
     */
    public Rect getInsets(String name)
    {
        // An unset name gives a new all-zero Rect, a fresh object on each call.
        return insets.get(name) == null ? new Rect() : insets.get(name);
    }

    /*
     * The kind of a key "element.property" follows from its property, e.g. "bg-image-normal" is
     * a drawable, "bg-image-normal-insets" insets and "text-y-offset-normal" a dimension.
     */

    private static String property(String key)
    {
        // Returns the text after the first dot, e.g. "button.bg-image-normal" gives
        // "bg-image-normal"; a key with no dot is returned whole since indexOf gives -1.
        return key.substring(key.indexOf('.') + 1);
    }

    public boolean isTextStyle(String key)
    {
        return property(key).endsWith("text-style");
    }

    public boolean isInsets(String key)
    {
        return property(key).endsWith("insets");
    }

    public boolean isPaddings(String key)
    {
        return property(key).endsWith("paddings");
    }

    public boolean isDrawable(String key)
    {
        // "bg-image-normal-insets" also matches the image pattern, so insets keys are excluded
        // explicitly; "image" must be a whole hyphen-separated word, so "thumbimage" is not a
        // drawable.
        return property(key).matches("(.*-)?image(-.*)?") && !isInsets(key);
    }

    public boolean isColor(String key)
    {
        // Same whole-word rule, e.g. "text-color" and "bg-color-pressed" match.
        return property(key).matches("(.*-)?color(-.*)?");
    }

    public boolean isAnimationStyle(String key)
    {
        return property(key).endsWith("animation-style");
    }

    public boolean isAspectRatio(String key)
    {
        return property(key).endsWith("aspect-ratio");
    }

    public boolean isDimension(String key)
    {
        // The size word must end the property or be followed only by "-normal" or "-pressed", e.g.
        // "text-y-offset-normal" matches but "width-disabled" does not.
        return property(key).matches("(.*-)?(width|height|size|radius|top|bottom|left|right|offset|spacing)(-normal|-pressed)?");
    }
}
