/*
 * Feeds a wheel picker the consecutive integers from start to end inclusive, built once and stored
 * as boxed Integers.
 */
package com.yc.video.ui.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter implements WheelAdapter {
    private List<Integer> timeList = new ArrayList<>();

    /**
     * Example: start 0, end 59 gives 60 items; start above end leaves the list empty.
     */
    public ArrayWheelAdapter(int start, int end) {
        for (int i = start; i <= end; i++) {
            timeList.add(i);
        }
    }

    @Override
    public int getItemsCount() {
        return timeList.size();
    }

    @Override
    public Object getItem(int i) {
        return timeList.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return timeList.indexOf(o);
    }
}
