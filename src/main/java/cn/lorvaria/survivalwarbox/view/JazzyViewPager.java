package cn.lorvaria.survivalwarbox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a selectable page transition; Tablet turns the pages around their Y axis.
 */
public class JazzyViewPager extends ViewPager {

	private static final float TABLET_MAX_ANGLE = 30f;

	public enum TransitionEffect {
		Standard, Tablet
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		if (effect == TransitionEffect.Tablet) {
			setPageTransformer(false, new ViewPager.PageTransformer() {

				@Override
				public void transformPage(View page, float position) {
					if (position < -1 || position > 1) {
						page.setRotationY(0);
						return;
					}
					// Pivot on the edge that touches the neighbouring page.
					page.setPivotX(position < 0 ? page.getWidth() : 0);
					page.setPivotY(page.getHeight() * 0.5f);
					page.setRotationY(TABLET_MAX_ANGLE * position);
				}
			});
		} else {
			setPageTransformer(false, null);
		}
	}
}
