// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a row with a type.
package com.chad.library.adapter.base.entity;

/** A row of a BaseMultiItemQuickAdapter; its type picks the row's layout. */
public interface MultiItemEntity {
    int getItemType();
}
