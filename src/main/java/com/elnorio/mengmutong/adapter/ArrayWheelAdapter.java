package com.elnorio.mengmutong.adapter;

import com.contrarywind.a.a;

import java.util.List;

/**
 * Wraps a list. a() gives its size, or 0 when the list is null, and a(index) gives the element.
 */
public class ArrayWheelAdapter<T> implements a {
    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int a() {
        return items == null? 0: items.size();
    }

    @Override
    public Object a(int index) {
        return items.get(index);
    }
}
