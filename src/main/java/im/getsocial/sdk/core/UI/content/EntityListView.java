package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.UI.ContentView;

import java.util.List;

/**
 * A screen that lists lines of text, or says that there is nothing to list.
 */
abstract class EntityListView extends ContentView {

    private final ListView listView;
    private final TextView emptyView;

    EntityListView(Context context, String emptyText) {
        super(context);
        listView = new ListView(context);
        setContent(listView);
        emptyView = new TextView(context);
        emptyView.setText(emptyText);
        addView(emptyView);
        listView.setEmptyView(emptyView);
        setLoading(true);
    }

    abstract void load();

    void showLines(List<String> lines) {
        setLoading(false);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
    }
}
