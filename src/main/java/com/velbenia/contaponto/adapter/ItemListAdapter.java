/*
 * Base RecyclerView adapter over a replaceable list: subclasses only create view holders and
 * implement bind, which receives the item at each position. A null list counts as empty, and each
 * setItems call triggers a full rebind.
 */
package com.velbenia.contaponto.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class ItemListAdapter<E, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    private List<E> items;

    public void setItems(List<E> items) {
        // The list is kept as given, so later changes to it appear only after another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public abstract void bind(V holder, E item);

    @Override
    public void onBindViewHolder(V holder, int position) {
        bind(holder, getItem(position));
    }

    public E getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        throw new NotImplementedException("Not Implemented! Use getItem instead.");
    }

}
