/*
 * Image view that shifts the canvas by half the spare space on each axis before the normal draw,
 * then restores it.
 */
package com.ralrorix.banner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class CenteredImageView extends ImageView {
	final AppIconView appIconView;

	public CenteredImageView(AppIconView appIconView, Context context) {
		super(context);
		this.appIconView = appIconView;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		canvas.save();
		Drawable drawable = getDrawable();
		// A 100-pixel-wide view with a 60-pixel drawable shifts right by 20; a larger drawable
		// gives a negative shift.
		if (drawable != null)
			canvas.translate((getWidth() - drawable.getIntrinsicWidth()) / 2,
					(getHeight() - drawable.getIntrinsicHeight()) / 2);
		super.onDraw(canvas);
		canvas.restore();
	}
}
