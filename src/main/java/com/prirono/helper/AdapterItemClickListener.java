package com.prirono.helper;

/**
 * Receives the position of the menu tile, or list row, that was tapped.
 */
public interface AdapterItemClickListener {

    void onItemClick(int position);
}
