/*
 * Turns RecyclerView touch events into item click and long-click callbacks. Both touch methods
 * feed each event to a gesture detector. Tap-up and long-press find the child view under the touch
 * point and pass its ViewHolder to the abstract methods that subclasses implement.
 */
package com.android.tiku.architect.activity.editsubject;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetectorCompat mGestureDetector;
	private RecyclerView mRecyclerView;

	public OnRecyclerItemClickListener(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
				new ItemTouchHelperGestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returns false so the RecyclerView keeps scrolling and its children still get the touch,
		// while the detector sees the whole event stream.
		return false;
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
	}

	public abstract void onItemClick(RecyclerView.ViewHolder vh);

	public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

	private class ItemTouchHelperGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap that falls between items finds no child, so no callback fires.
			View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null) {
				RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
				onItemClick(vh);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null) {
				RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
				onItemLongClick(vh);
			}
		}

	}

}
