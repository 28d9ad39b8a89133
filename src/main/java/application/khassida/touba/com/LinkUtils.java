/*
 * Supplies a LinkMovementMethod that first checks whether any app can open the tapped URL and
 * shows a toast instead when none can. getInstance returns one shared instance of a class with no
 * fields.
 */
package application.khassida.touba.com;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Clickable links in text views.
 */
public final class LinkUtils {

	private static final LinkUtils INSTANCE = new LinkUtils();

	public static LinkUtils getInstance() {
		return INSTANCE;
	}

	/** A link movement method that shows errorMessage when no app opens the tapped link. */
	public static MovementMethod createMovementMethod(final String errorMessage) {
		return new LinkMovementMethod() {
			@Override
			public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
				Layout layout = widget.getLayout();
				// Only the finger lifting is checked, and only once the view has a layout; every
				// other event goes straight to the superclass.
				if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
					// Touch coordinates become text-layout coordinates: x 50 with 10 px left
					// padding and no scroll gives 40.
					int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
					int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
					int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
					// An empty range at the tapped offset finds the links covering that character;
					// only the first is checked.
					URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
					if (links.length > 0 && new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL()))
							.resolveActivity(widget.getContext().getPackageManager()) == null) {
						Toast.makeText(widget.getContext(), errorMessage, Toast.LENGTH_LONG).show();
						// Returning true consumes the tap, so the superclass never tries to open
						// the link.
						return true;
					}
				}
				// Resolvable links and taps on plain text keep the normal link behaviour.
				return super.onTouchEvent(widget, buffer, event);
			}
		};
	}
}
