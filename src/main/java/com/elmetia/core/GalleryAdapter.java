package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list of GalleryItems; each item builds its own row. The list given to the
 * constructor is kept as is, so items appended to it later show after notifyDataSetChanged.
 */
public class GalleryAdapter extends BaseAdapter {
    private ArrayList<GalleryItem> items;

    /**
     * The context and the list view are not needed here: the items inflate their own rows.
     */
    public GalleryAdapter(Context context, AdapterView<?> adapterView, ArrayList<GalleryItem> items) {
        // A null list is replaced by a new empty list that the caller cannot reach.
        this.items = items != null ? items : new ArrayList<GalleryItem>();
        // Only the items present now are attached. Items appended later keep a null adapter until
        // attachAdapter is called for them.
        for (GalleryItem item : this.items) {
            item.attachAdapter(this);
        }
    }

    /**
     * The adapter set on the list view, unwrapped from a header/footer wrapper; null if the list
     * has no GalleryAdapter.
     */
    public static GalleryAdapter fromListView(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof GalleryAdapter ? (GalleryAdapter) adapter : null;
    }

    public void removeItem(GalleryItem item) {
        // Does not refresh the list; call notifyDataSetChanged afterwards.
        items.remove(item);
    }

    /**
     * Rebinds every row; a bind that is not scrolling loads the row's images.
     */
    public void loadItemImages() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter does not follow the list's scroll state, so rows always load their images.
        return items.get(position).getView(convertView, false);
    }
}
