package com.prirono.utility;

/**
 * Receives the position of the member row that was tapped.
 */
public interface AdapterItemClickListener {

    void onItemClick(int position);
}
