package com.milatia.core.ui;

/**
 * Told when a cell of a DraggableGridView is dropped at another place: the cell at oldIndex was
 * taken out and put back at newIndex.
 */
public interface OnRearrangeListener {
	void onRearrange(int oldIndex, int newIndex);
}
