package com.elnorio.mengmutong.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * Wraps a list. getItemsCount() gives its size, or 0 when the list is null, and getItem(index) gives the element.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null? 0: items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }
}
