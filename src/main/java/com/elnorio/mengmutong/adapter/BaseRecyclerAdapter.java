/*
 * Keeps its own list of models, inflates the same layout for every row, and hands each row with
 * its model to the subclass's three-argument onBindViewHolder. refresh, setData and appendData
 * change the list and then call the matching notify method, which keeps RecyclerView in step with
 * it. getData returns the live list, so edits made through it need their own notify call.
 */
package com.elnorio.mengmutong.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnorio.mengmutong.listener.CheckListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a list of models to rows of one layout through SmartViewHolder. Subclasses fill a row in
 * onBindViewHolder(holder, model, position).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final int layoutId;
    /**
     * Owned by the adapter: the constructor and refresh copy into it rather than keeping the
     * caller's collection, and a null collection leaves it empty.
     */
    private final List<T> list = new ArrayList<>();
    /**
     * -1 marks no selection. The setter only stores the value and notifies nothing, so rows
     * already on screen change only when they are rebound.
     */
    private int selectedPosition = -1;

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId) {
        this.layoutId = layoutId;
        if (collection != null)
            list.addAll(collection);
    }

    /**
     * The callers' rows report checks to the listener and keep the states themselves.
     */
    public BaseRecyclerAdapter(Collection<T> collection, int layoutId, CheckListener checkListener, SparseArray<Integer> checkStates) {
        this(collection, layoutId);
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), null);
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        // A position past the end of the list binds a null model, so subclasses should accept
        // null.
        onBindViewHolder(holder, position < list.size() ? list.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Replaces the rows with a copy of the collection, which may be the list given before.
     */
    public BaseRecyclerAdapter<T> refresh(Collection<T> collection) {
        // Copying before clear keeps refresh(getData()) working; clearing first would empty the
        // very list that is about to be copied.
        List<T> copy = collection == null ? new ArrayList<T>() : new ArrayList<>(collection);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> setData(Collection<T> collection) {
        return refresh(collection);
    }

    public BaseRecyclerAdapter<T> appendData(Collection<T> collection) {
        if (collection != null) {
            int start = list.size();
            list.addAll(new ArrayList<>(collection));
            // Example: with 10 rows, appending 5 reports positions 10 to 14 as inserted. A null
            // collection changes nothing.
            notifyItemRangeInserted(start, collection.size());
        }
        return this;
    }

    public List<T> getData() {
        return list;
    }
}
