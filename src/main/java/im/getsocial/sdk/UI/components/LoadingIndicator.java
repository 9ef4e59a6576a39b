package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while content loads.
 */
public class LoadingIndicator extends ProgressBar {
    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
