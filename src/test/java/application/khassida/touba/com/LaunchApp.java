/*
 * Launches the app's LAUNCHER activity in Robolectric and clicks its way through the screens. For
 * each text in app.click it finds a visible view or an adapter item showing that text and clicks
 * it. If the click started a different activity, that activity becomes the current one, and the
 * ServiceHost runs after every step. At the end it prints the last activity's view tree and every
 * started activity and service intent. If app.png is set, it also draws the decor view into a PNG
 * at that path.
 */
package application.khassida.touba.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: launches the LAUNCHER activity, prints its views, clicks views by their text
 * (-Dapp.click="Text;Other text"), prints what was started and can write a PNG (-Dapp.png=file).
 * Run with: mvn -q test -Dtest=LaunchApp -Dapp.click="Audio 49827"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class named in the launch intent is loaded by reflection; setup() drives it through
		// create, start and resume.
		Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		ServiceHost host = new ServiceHost();
		host.run();
		String clicks = System.getProperty("app.click", "");
		// Empty entries, such as from a trailing ";", are skipped.
		for (String text : clicks.split(";")) {
			if (text.trim().isEmpty()) {
				continue;
			}
			View view = find(activity.getWindow().getDecorView(), text.trim());
			// When no view shows the text, clickItem searches adapter data and clicks the item
			// itself, so "done" covers both paths.
			boolean clicked = view != null || clickItem(activity.getWindow().getDecorView(), text.trim());
			System.out.println("click \"" + text.trim() + "\": " + (clicked ? "done" : "not found"));
			// A found view whose performClick returns false and whose parent is an AdapterView is
			// clicked as a list row, at the position the list gives for it.
			if (view != null && !view.performClick() && view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
			}
			host.run();
			// peekNextStartedActivity leaves the intent queued. Only an activity of a different
			// class replaces the current one, so a screen restarting itself is ignored.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() != null && !next.getComponent().getClassName().equals(activity.getClass().getName())) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				host.run();
			}
		}
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			System.out.println("started activity: " + i);
		}
		for (Intent i : app.getAllStartedServices()) {
			System.out.println("started service: " + i);
		}
		String png = System.getProperty("app.png", "");
		if (!png.isEmpty()) {
			View root = activity.getWindow().getDecorView();
			// Math.max(1, ...) keeps the bitmap at least 1x1, since createBitmap rejects a zero
			// width or height from an unlaid view.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wrote " + png);
		}
	}

	private static View find(View view, String text) {
		// contentEquals compares characters with the CharSequence, so styled text still matches
		// plain text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					// A match found in a child is returned if it is clickable or has no View
					// parent. Otherwise clickable() climbs to an ancestor that takes the click.
					return found.isClickable() || !(found.getParent() instanceof View) ? found : clickable(found);
				}
			}
		}
		return null;
	}

	/** Clicks an adapter item by its text when its row is scrolled out of sight. */
	private static boolean clickItem(View view, String text) {
		if (view instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
			// The adapter is rechecked on every pass. Items match when String.valueOf(item) equals
			// the text, which covers rows scrolled out of sight that have no view.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					// The cast limits this to ListView, whose shadow can click a row by position
					// alone.
					shadowOf((android.widget.ListView) list).performItemClick(i);
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickItem(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View clickable(View view) {
		// Climbs while the parent is a View, returning the first clickable ancestor or the direct
		// child of an AdapterView (a row). If neither is found, the original view is returned.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.isClickable() || v.getParent() instanceof android.widget.AdapterView) {
				return v;
			}
		}
		return view;
	}

	private static void print(View view, String indent) {
		// Ids of 0 or below, such as View.NO_ID, print no id.
		String id = view.getId() > 0 ? idName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views that are not visible are left out, but their children are still walked and printed
		// if they are visible.
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View view) {
		try {
			// An id with no resource entry throws a RuntimeException, and the number is printed
			// instead.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}
}
