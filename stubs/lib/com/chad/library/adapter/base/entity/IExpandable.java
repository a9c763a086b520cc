// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a row with sub rows.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A row that BaseQuickAdapter.expand/collapse shows or hides the sub rows of. */
public interface IExpandable<T> {
    /**
     * There is no getLevel here, unlike the library.
     */
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
