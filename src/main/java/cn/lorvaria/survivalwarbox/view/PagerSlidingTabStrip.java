/*
 * Draws a horizontally scrolling row of text tabs for a ViewPager and keeps it in step with the
 * pager. setViewPager builds one TextView per adapter page inside an inner horizontal LinearLayout
 * and registers a page-change listener. That listener records the current page and scroll
 * fraction, scrolls the strip so the active tab stays in view, and requests a redraw. onDraw then
 * paints a faint full-width underline, an indicator bar blended between the current tab and the
 * next, and dividers between tabs. Style setters store a value and then either restyle the tabs or
 * only invalidate.
 */
package cn.lorvaria.survivalwarbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle), with an
 * indicator under the current tab that follows the scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds the tab TextViews in adapter order, so a child's index equals its page position; only
	 * setViewPager fills it.
	 */
	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * Taken from the adapter; it is zero when the pager has no adapter, and then scrolling and
	 * drawing do nothing.
	 */
	private int tabCount;
	/**
	 * The page the pager is scrolling from, and the fraction from 0 up to 1 towards the next page;
	 * onDraw blends the indicator with these.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The tab at this position gets selectedTextColor in updateTabStyles.
	 */
	private int selectedPosition = 0;
	/**
	 * The last x passed to scrollTo, kept so a repeat scroll to the same spot is skipped.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	/**
	 * ARGB colours; indicatorColor is also drawn at alpha 0x33 as the full-width underline.
	 */
	private int indicatorColor = 0xff666666;
	private int dividerColor = 0x1a000000;
	private int textColor = 0xff666666;
	private int selectedTextColor = 0xff666666;
	private boolean shouldExpand = false;

	/**
	 * Pixel sizes converted from dp or sp in init; the setters take raw pixels.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;
	private int tabTextSize;
	private int tabBackgroundResId = 0;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Guards the getChildAt call below, which gives null for a position that has no tab.
			if (position < 0 || position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Scrolls by the same fraction of this tab's width: halfway to the next page on a 200
			// px tab gives an extra 100 px.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// A settled selection resets the fraction, so the indicator sits exactly under the new
			// tab and the selected text colour moves to it.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			scrollToChild(position, 0);
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the scroll comes to rest, the strip snaps to the pager's actual current item,
			// in case the last onPageScrolled left it part way.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// fillViewport stretches the tab row to at least the strip's width, so weighted tabs can
		// spread out; setWillNotDraw(false) is needed because otherwise onDraw is skipped for this
		// ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// At density 2.0, 52 dp is 104 px: the gap kept to the left of the tab being scrolled to.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		// Converted with the SP unit so the size follows the font scale; updateTabStyles applies
		// it as plain pixels.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * Removes any earlier tabs, so calling it again rebuilds the row. The adapter must already be
	 * set on the pager; otherwise no tabs are made.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(pageListener);

		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab, so child indexes still match page positions.
			addTab(i, title == null ? "" : title.toString());
		}
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	/**
	 * position is final so that each tab's click selects its own page; the pager's onPageSelected
	 * then restyles the tabs and scrolls the strip.
	 */
	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	/**
	 * Reapplies every style field to every tab, so a setter's new value also reaches tabs that
	 * already exist.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand each tab gets zero width and weight 1, so the strip is split
			// equally; otherwise each tab is as wide as its text plus padding.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// A resource id of 0 clears the background.
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position < 0 || position >= tabCount) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only the first tab at rest scrolls to exactly its left edge; every other target is moved
		// back by scrollOffset. Example: tab 3 with left 600, offset 0 and scrollOffset 104 gives
		// scrollX 496, which HorizontalScrollView's scrollTo then clamps to the scrollable range.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before any tabs exist, which also avoids
		// reading children of an empty row.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// Underline across the whole strip.
		rectPaint.setColor(Color.argb(0x33, Color.red(indicatorColor), Color.green(indicatorColor),
				Color.blue(indicatorColor)));
		// Spans the tab row's width, which can be wider than the visible strip when the tabs
		// overflow.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// Indicator under the current tab, moving towards the next one while scrolling.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		// Null when currentPosition has no tab.
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			// Moves linearly towards the next tab. Example: with offset 0.25, the current tab at 0
			// to 200 and the next at 200 to 350, the bar runs from 50 to 237.5.
			if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
				View nextTab = tabsContainer.getChildAt(currentPosition + 1);
				lineLeft = currentPositionOffset * nextTab.getLeft()
						+ (1f - currentPositionOffset) * lineLeft;
				lineRight = currentPositionOffset * nextTab.getRight()
						+ (1f - currentPositionOffset) * lineRight;
			}
			rectPaint.setColor(indicatorColor);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		}

		// Dividers between the tabs.
		dividerPaint.setColor(dividerColor);
		// Draws one divider at the right edge of each tab except the last, inset by dividerPadding
		// at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
					dividerPaint);
		}
	}

	/**
	 * Tab widths change, so a new layout pass is needed as well as a restyle.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		requestLayout();
	}

	/**
	 * Values used only by onDraw just invalidate; text values go through updateTabStyles.
	 */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
