package com.contrarywind.adapter;

/** Replacement for the wheel view's adapter interface (not served): the items a wheel shows. */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
