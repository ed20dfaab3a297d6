package com.milatia.core.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView whose rows can be dragged to another position. The drag gesture is read by a
 * DragSortController set as the list's touch listener (and float view manager); when a row is
 * dropped, the drop listener is told where it came from and where it went, and moves the item in
 * its adapter. moveCheckState/removeCheckState keep the ListView's check marks on the same items
 * after such a move or removal.
 */
public class DragSortListView extends ListView {

	/** Told when a dragged row is dropped: the item at from goes to to. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Told when a row is removed by a gesture (remove mode). */
	public interface RemoveListener {
		void remove(int which);
	}

	/** What draws the dragged row while it floats; DragSortController is one. */
	public interface FloatViewManager {
	}

	private FloatViewManager floatViewManager;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;
	private int dragPosition = -1;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	/** Picks up the row at position; false when dragging is off or no float view manager is set. */
	boolean startDrag(int position) {
		if (!dragEnabled || floatViewManager == null || position < 0) {
			return false;
		}
		dragPosition = position;
		return true;
	}

	boolean isDragging() {
		return dragPosition != -1;
	}

	/** Drops the dragged row at position to (-1: nowhere, the drag is dropped). */
	void stopDrag(int to) {
		int from = dragPosition;
		dragPosition = -1;
		if (to >= 0 && dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	/**
	 * The item at from has moved to to: the check marks of the rows between shift by one and the
	 * mark of from goes to to.
	 */
	public void moveCheckState(int from, int to) {
		ArrayList<Integer> checked = getCheckedPositions();
		if (checked == null) {
			return;
		}
		clearChoices();
		for (int position : checked) {
			if (position == from) {
				position = to;
			} else if (from < to && position > from && position <= to) {
				position--;
			} else if (to < from && position >= to && position < from) {
				position++;
			}
			setItemChecked(position, true);
		}
	}

	/** The item at position was removed: the check marks below it move up by one. */
	public void removeCheckState(int position) {
		ArrayList<Integer> checked = getCheckedPositions();
		if (checked == null) {
			return;
		}
		clearChoices();
		for (int p : checked) {
			if (p < position) {
				setItemChecked(p, true);
			} else if (p > position) {
				setItemChecked(p - 1, true);
			}
		}
	}

	private ArrayList<Integer> getCheckedPositions() {
		SparseBooleanArray states = getCheckedItemPositions();
		if (states == null) {
			return null;
		}
		ArrayList<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < states.size(); i++) {
			if (states.valueAt(i)) {
				checked.add(states.keyAt(i));
			}
		}
		return checked;
	}
}
