/*
 * Subclasses supply the scrollable child and report when it shows its top. A touch listener on
 * that child runs a state machine from IDLE through PULLING or RELEASE to REFRESHING. Moving down
 * past the start point shows the header, padded by a third of the drag, with a 60 dp threshold
 * choosing the pull or release text. Lifting in RELEASE calls the refresh listener and holds
 * REFRESHING until onRefreshComplete; lifting in PULLING resets at once.
 */
package com.veldania.souyue.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * A view holding a scrollable view that a downward pull from its top refreshes: the refresh header
 * shows "pull"/"release"/"refreshing" and the OnRefreshListener runs on release.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Asked when a pull starts, so the header can show the last update time (see onUpdateTime). */
	public interface OnTimeRefreshListener {
		void onTimeRefresh();
	}

	/**
	 * Touch states: IDLE has no pull, PULLING is below the threshold, RELEASE is past it, and
	 * REFRESHING is waiting for onRefreshComplete.
	 */
	private static final int IDLE = 0, PULLING = 1, RELEASE = 2, REFRESHING = 3;

	private final T refreshableView;
	/** The header row: empty (no height) while idle. */
	protected final FrameLayout headerView;
	private final LinearLayout headerContent;
	private final TextView headerText;
	private final TextView headerTime;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> onRefreshListener;
	private OnTimeRefreshListener onTimeRefreshListener;
	private int state = IDLE;
	/**
	 * -1 means no start point, because the child was not at its top.
	 */
	private float startY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerView = new FrameLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerTime = new TextView(context);
		headerContent.addView(headerText);
		headerContent.addView(headerTime);
		headerContent.setVisibility(GONE);
		headerView.addView(headerContent);
		// createRefreshableView runs inside this constructor, before a subclass's own field
		// initializers have run.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Returning true consumes the event, so the child does not scroll during a pull; false
		// lets it scroll as usual.
		refreshableView.setOnTouchListener((v, event) -> onPullTouch(event));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its top, so a downward pull refreshes. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnTimeRefreshListener(OnTimeRefreshListener listener) {
		onTimeRefreshListener = listener;
	}

	/** Shows the last update time in the header. */
	public void onUpdateTime(String time) {
		// A null time clears the line instead of formatting it.
		headerTime.setText(time == null ? "" : getContext().getString(R.string.pull_to_refresh_update_time, time));
	}

	/** Hides the header after a refresh. */
	public void onRefreshComplete() {
		state = IDLE;
		headerContent.setVisibility(GONE);
	}

	private boolean onPullTouch(MotionEvent event) {
		// While refreshing, or with the mode disabled, every touch goes straight to the child.
		if (mode == Mode.DISABLED || state == REFRESHING)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the child is at its top.
			startY = isReadyForPull() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			// If the child reaches its top partway through a gesture, the pull starts from that
			// point.
			if (startY < 0) {
				if (!isReadyForPull())
					return false;
				startY = event.getY();
			}
			float dy = event.getY() - startY;
			// Dragging back above the start point cancels any pull and hands events back to the
			// child.
			if (dy <= 0) {
				if (state != IDLE)
					onRefreshComplete();
				return false;
			}
			// The time listener is asked once per pull, on the first downward move from IDLE.
			if (state == IDLE && onTimeRefreshListener != null)
				onTimeRefreshListener.onTimeRefresh();
			// Example at density 2.0, where the threshold is 120 px: dy 90 gives PULLING with
			// padding 30, and dy 150 gives RELEASE with padding 50.
			state = dy > 60 * getResources().getDisplayMetrics().density ? RELEASE : PULLING;
			headerText.setText(state == RELEASE ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
			headerContent.setVisibility(VISIBLE);
			headerContent.setPadding(0, (int) (dy / 3), 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A release past the threshold keeps the header visible, unpadded and showing the
			// refreshing text, until onRefreshComplete.
			if (state == RELEASE) {
				state = REFRESHING;
				headerContent.setPadding(0, 0, 0, 0);
				headerText.setText(R.string.pull_to_refresh_refreshing);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh(this);
				return true;
			}
			// A short pull is simply reset, and the event is still consumed.
			if (state == PULLING) {
				onRefreshComplete();
				return true;
			}
			return false;
		}
		return false;
	}
}
