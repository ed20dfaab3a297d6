package com.milatia.core.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Reads the drag gestures of a DragSortListView (set it as the list's touch listener and float
 * view manager). With drag init mode ON_DOWN, touching a row's drag handle picks the row up; the
 * row follows the finger and is dropped on the row under the finger when it is lifted. Removing by
 * gesture is not done (every caller turns it off); its settings are only kept.
 */
public class DragSortController implements DragSortListView.FloatViewManager, View.OnTouchListener {

	public static final int ON_DOWN = 0;

	private final DragSortListView dslv;
	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode;

	private View draggedRow;
	private float downY;

	public DragSortController(DragSortListView dslv) {
		this.dslv = dslv;
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int position = dslv.pointToPosition(x, y);
			if (position == AdapterView.INVALID_POSITION) {
				return false;
			}
			View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
			if (sortEnabled && dragInitMode == ON_DOWN && isOnView(row, dragHandleId, x, y)
					&& dslv.startDrag(position)) {
				draggedRow = row;
				downY = y;
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dslv.isDragging()) {
				draggedRow.setTranslationY(y - downY);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dslv.isDragging()) {
				draggedRow.setTranslationY(0);
				draggedRow = null;
				dslv.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP ? dslv.pointToPosition(x, y)
						: AdapterView.INVALID_POSITION);
				return true;
			}
			return false;
		}
		return false;
	}

	/** Whether x,y (list coordinates) lie on the view with this id inside row. */
	private boolean isOnView(View row, int id, int x, int y) {
		View view = row == null || id == 0 ? null : row.findViewById(id);
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] viewLocation = new int[2];
		int[] listLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		dslv.getLocationInWindow(listLocation);
		int left = viewLocation[0] - listLocation[0];
		int top = viewLocation[1] - listLocation[1];
		return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
	}
}
