/*
 * Runnable that starts the given intent from the given context; both are fixed at construction, so
 * every run launches the same intent.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

	private final Context context;
	private final Intent intent;
	
	public StartActivityRunnable(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	public final void run() {
		context.startActivity(intent);
	}
}
