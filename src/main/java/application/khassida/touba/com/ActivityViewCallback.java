/*
 * Contract for binding to an activity and view, then releasing both.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
	abstract void attach(Activity activity, View view);

	abstract void release();
}
