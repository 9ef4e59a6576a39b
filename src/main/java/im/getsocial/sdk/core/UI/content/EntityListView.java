package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;

import java.util.List;

/**
 * A screen that lists lines of text, or says that there is nothing to list, in the text colours of
 * the SDK's configuration (the app's theme may give white on the screen's white ground).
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
        emptyView.setTextColor(GetSocial.getConfiguration().getTextStyle("placeholderContent").getTextColor());
        addView(emptyView);
        listView.setEmptyView(emptyView);
        setLoading(true);
    }

    abstract void load();

    void showLines(List<String> lines) {
        setLoading(false);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(GetSocial.getConfiguration().getTextStyle("content").getTextColor());
                return row;
            }
        });
    }
}
