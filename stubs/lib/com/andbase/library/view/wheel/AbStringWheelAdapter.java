// Stand-in for the andbase library (com.andbase.library): the texts a wheel shows.
package com.andbase.library.view.wheel;

import java.util.List;

public class AbStringWheelAdapter {

    private List<String> items;

    public AbStringWheelAdapter(List<String> items) {
        this.items = items;
    }

    /** The text at index, or null outside the list. */
    public String getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getItemsCount() {
        return items.size();
    }
}
