/*
 * Places the child cells on a grid of fixed square slots and turns each touch gesture into a tap,
 * a plain move or a long-press drag. onMeasure sets the column count that onLayout and
 * getIndexFromCoor both rely on. A delayed runnable starts the drag; moving past the touch slop or
 * lifting first cancels it. On drop the child list itself is reordered, so the child index always
 * matches the cell's place in the grid.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderia.parser.VSApplication;

import java.util.ArrayList;

/**
 * The portal's app grid: square cells laid out in rows, as many columns as fit the width. A tap on
 * a cell reports its index to the item click listener. A long press picks the cell up; it follows
 * the finger and, dropped on another cell, takes that cell's place: the cells between shift by
 * one and the rearrange listener is told the old and the new index.
 */
public class DraggableGridView extends ViewGroup {

	/**
	 * The constructor turns this into pixels with the display density, e.g. 110 dp at density 2
	 * gives 220 px.
	 */
	private static final int CELL_SIZE_DP = 110;

	private final int cellSize;
	private final int touchSlop;
	private int columns = 1;

	/**
	 * Cell under the finger at touch down, or -1; draggedIndex is the cell being dragged, -1 when
	 * none.
	 */
	private int touchedIndex = -1;
	private int draggedIndex = -1;
	private int downX, downY, lastX, lastY;
	private boolean moved;

	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			// The gesture may have ended or been cancelled before the timeout, which resets
			// touchedIndex to -1.
			if (touchedIndex != -1) {
				draggedIndex = touchedIndex;
				getChildAt(draggedIndex).setAlpha(0.6f);
				layoutDraggedCell();
			}
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellSize = (int) (CELL_SIZE_DP * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Replaces the cells with one cell per application (logo above name), in list order, so cell
	 * index and list index stay the same.
	 */
	public void createApplicationBoxes(ArrayList<VSApplication> applications, Context context) {
		removeAllViews();
		for (VSApplication application : applications) {
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);

			ImageView logo = new ImageView(context);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			box.addView(logo, new LinearLayout.LayoutParams(cellSize * 2 / 3, cellSize / 2));

			TextView name = new TextView(context);
			name.setText(application.getName());
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
			box.addView(name, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			addView(box);
			ImageLoader.getInstance().displayImage(application.getLogoUrl(), logo);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// At least one column even when the width is smaller than a cell; e.g. 700 px width with
		// 220 px cells gives 3 columns.
		columns = Math.max(1, width / cellSize);
		// Rounds up: 7 cells in 3 columns need 3 rows.
		int rows = (getChildCount() + columns - 1) / columns;
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		setMeasuredDimension(width, resolveSize(rows * cellSize, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// The dragged cell is centred under the finger rather than placed in its grid slot.
			if (i == draggedIndex) {
				layoutDraggedCell();
			} else {
				int x = (i % columns) * cellSize;
				int y = (i / columns) * cellSize;
				getChildAt(i).layout(x, y, x + cellSize, y + cellSize);
			}
		}
	}

	private void layoutDraggedCell() {
		int half = cellSize / 2;
		getChildAt(draggedIndex).layout(lastX - half, lastY - half, lastX + half, lastY + half);
	}

	/** The index of the cell under x,y or -1. */
	private int getIndexFromCoor(int x, int y) {
		// A point right of the last full column is outside, since a partial column holds no cell.
		if (x < 0 || y < 0 || x / cellSize >= columns) {
			return -1;
		}
		// Row by row: with 3 columns, a point in row 1, column 2 is index 5; an index past the
		// last child gives -1.
		int index = (y / cellSize) * columns + x / cellSize;
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastX = (int) event.getX();
		lastY = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX;
			downY = lastY;
			moved = false;
			touchedIndex = getIndexFromCoor(lastX, lastY);
			if (touchedIndex != -1) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (draggedIndex != -1) {
				layoutDraggedCell();
			} else if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop) {
				moved = true;
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (draggedIndex != -1) {
				int from = draggedIndex;
				draggedIndex = -1;
				View cell = getChildAt(from);
				cell.setAlpha(1f);
				int to = getIndexFromCoor(lastX, lastY);
				if (to != -1 && to != from) {
					// Removing and re-inserting shifts the cells between by one; e.g. moving 1 to
					// 4 turns old cells 2, 3, 4 into 1, 2, 3.
					removeViewAt(from);
					addView(cell, to);
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(from, to);
					}
				}
				// Also needed when nothing moved, so the dropped cell goes back into its slot.
				requestLayout();
			} else if (!moved && touchedIndex != -1 && onItemClickListener != null) {
				// No AdapterView is passed; position and id are both the cell index.
				onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
			}
			touchedIndex = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (draggedIndex != -1) {
				getChildAt(draggedIndex).setAlpha(1f);
				draggedIndex = -1;
				requestLayout();
			}
			touchedIndex = -1;
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
