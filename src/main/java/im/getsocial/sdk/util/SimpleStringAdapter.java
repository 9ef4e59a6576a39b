package im.getsocial.sdk.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists plain strings, one a row, e.g. the choices of an AlertDialog.
 */
public class SimpleStringAdapter extends ArrayAdapter<String> {
    public SimpleStringAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
