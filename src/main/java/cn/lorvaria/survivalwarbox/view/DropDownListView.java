/*
 * Watches raw touch events so that a downward drag starting with the first row visible becomes a
 * refresh. The header's top padding grows by half the drag distance, and releasing past a
 * density-scaled threshold calls onDropDown. The flags isDropDownLoading and isBottomLoading block
 * repeat requests until the owner calls onDropDownComplete or onBottomComplete. hasMore decides
 * whether the footer offers more rows or shows the all-loaded text.
 */
package cn.lorvaria.survivalwarbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header (refresh) and a "load more" footer button. Header and footer
 * are built in code and added or removed by setDropDownStyle / setOnBottomStyle, before or after
 * setAdapter.
 */
public class DropDownListView extends ListView {

	private static final String HEADER_IDLE_TEXT = "下拉刷新";
	private static final String HEADER_RELEASE_TEXT = "松开刷新";
	private static final String LOADING_TEXT = "加载中...";
	private static final String FOOTER_DEFAULT_TEXT = "更多";
	private static final String FOOTER_NO_MORE_TEXT = "已全部加载";

	public interface OnDropDownListener {
		void onDropDown();
	}

	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;

	private LinearLayout headerLayout;
	private TextView headerText;
	private TextView headerSecondText;
	private Button footerButton;

	private boolean isDropDownStyle = false;
	private boolean isOnBottomStyle = false;
	/**
	 * Starts true, so the footer offers more rows before any page has been loaded.
	 */
	private boolean hasMore = true;
	private boolean isDropDownLoading = false;
	private boolean isBottomLoading = false;

	/**
	 * Set on ACTION_DOWN only when the first row is showing; a drag that starts further down never
	 * pulls the header.
	 */
	private boolean isTracking = false;
	private float downY;
	private int headerBasePadding;
	/**
	 * Release distance for a refresh: 60dp, for example 120 px at density 2.
	 */
	private float pullThreshold;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		pullThreshold = 60 * density;
		headerBasePadding = (int) (10 * density);

		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The resting padding, the same value resetHeader restores.
		headerLayout.setPadding(0, headerBasePadding, 0, headerBasePadding);

		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		headerText.setText(HEADER_IDLE_TEXT);
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		headerSecondText = new TextView(context);
		headerSecondText.setGravity(Gravity.CENTER);
		headerSecondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Stays hidden until onDropDownComplete receives a non-empty second line.
		headerSecondText.setVisibility(View.GONE);
		headerLayout.addView(headerSecondText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		footerButton = new Button(context);
		footerButton.setText(FOOTER_DEFAULT_TEXT);
		footerButton.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick reaches here even when the button is disabled.
				if (!hasMore || isBottomLoading) {
					return;
				}
				// The flag is set before the listener runs, so further taps are ignored until
				// onBottomComplete.
				isBottomLoading = true;
				footerButton.setText(LOADING_TEXT);
				footerButton.setEnabled(false);
				if (onBottomListener != null) {
					onBottomListener.onClick(v);
				}
			}
		});
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public void setDropDownStyle(boolean isDropDownStyle) {
		if (isDropDownStyle) {
			if (!this.isDropDownStyle) {
				// Added only when switching from off to on and never selectable, so repeated calls
				// do not add the header twice.
				addHeaderView(headerLayout, null, false);
			}
		} else if (this.isDropDownStyle) {
			removeHeaderView(headerLayout);
			// Removing the header mid-refresh clears the loading and tracking state, so
			// re-enabling starts idle.
			isDropDownLoading = false;
			isTracking = false;
			resetHeader();
		}
		this.isDropDownStyle = isDropDownStyle;
	}

	public void setOnBottomStyle(boolean isOnBottomStyle) {
		if (isOnBottomStyle) {
			if (!this.isOnBottomStyle) {
				// Added only on the off-to-on switch, so the footer is never added twice.
				addFooterView(footerButton, null, false);
			}
		} else if (this.isOnBottomStyle) {
			removeFooterView(footerButton);
		}
		this.isOnBottomStyle = isOnBottomStyle;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// While a bottom load runs, the footer keeps its loading text; onBottomComplete applies
		// hasMore afterwards.
		if (!isBottomLoading) {
			updateFooter();
		}
	}

	/**
	 * Starts a pull-down refresh: header shows the loading text and the listener is called.
	 */
	public void onDropDown() {
		// Ignored without a header or while a refresh already runs, so the listener fires once per
		// refresh.
		if (!isDropDownStyle || isDropDownLoading) {
			return;
		}
		isDropDownLoading = true;
		// Drops any pull padding back to the resting height while loading.
		headerLayout.setPadding(0, headerBasePadding, 0, headerBasePadding);
		headerText.setText(LOADING_TEXT);
		if (onDropDownListener != null) {
			onDropDownListener.onDropDown();
		}
	}

	public void onDropDownComplete(String secondText) {
		if (secondText != null && secondText.length() > 0) {
			headerSecondText.setText(secondText);
			headerSecondText.setVisibility(View.VISIBLE);
		} else {
			headerSecondText.setVisibility(View.GONE);
		}
		onDropDownComplete();
	}

	/** Ends a pull-down refresh that brought no new list; the header's second line stays. */
	public void onDropDownComplete() {
		// Cleared before resetHeader, which picks the idle or loading text from this flag.
		isDropDownLoading = false;
		resetHeader();
	}

	public void onBottomComplete() {
		isBottomLoading = false;
		updateFooter();
	}

	/**
	 * Enabled only while hasMore is true; the click handler checks hasMore as well.
	 */
	private void updateFooter() {
		if (hasMore) {
			footerButton.setText(FOOTER_DEFAULT_TEXT);
			footerButton.setEnabled(true);
		} else {
			footerButton.setText(FOOTER_NO_MORE_TEXT);
			footerButton.setEnabled(false);
		}
	}

	private void resetHeader() {
		headerLayout.setPadding(0, headerBasePadding, 0, headerBasePadding);
		headerText.setText(isDropDownLoading ? LOADING_TEXT : HEADER_IDLE_TEXT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masking strips the pointer index, so events from extra pointers reduce to their base
		// action.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isTracking = getFirstVisiblePosition() == 0;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTracking && isDropDownStyle && !isDropDownLoading) {
				float pulled = ev.getY() - downY;
				if (pulled > 0) {
					// Half the drag becomes extra top padding; for example, a 100 px pull adds 50
					// px.
					headerLayout.setPadding(0, headerBasePadding + (int) (pulled / 2), 0,
							headerBasePadding);
					// The text switches at the same distance ACTION_UP tests, so the label tells
					// whether releasing now would refresh.
					headerText.setText(pulled >= pullThreshold ? HEADER_RELEASE_TEXT : HEADER_IDLE_TEXT);
				} else {
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is treated like a release and can also start a refresh.
		case MotionEvent.ACTION_CANCEL:
			if (isTracking && isDropDownStyle && !isDropDownLoading) {
				if (ev.getY() - downY >= pullThreshold) {
					onDropDown();
				} else {
					resetHeader();
				}
			}
			isTracking = false;
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}
}
