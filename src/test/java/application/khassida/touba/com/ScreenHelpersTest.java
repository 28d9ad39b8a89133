/*
 * Checks the shared screen helpers one at a time under Robolectric: ActionBarHelper's options
 * handling and parent lookup, ThemeHelper's home-as-up answer, LinkUtils' movement method,
 * ColorParser, TimeFormatter and PlaylistAdapter. Most tests build the small Screen activity
 * below, so the helpers have a real activity to start intents from, show dialogs on and finish. No
 * test here needs services or ServiceHost.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {

	/** Answers dialog 0 with the about dialog, as the screens' onCreateDialog does. */
	public static class Screen extends Activity {
		@Override
		protected Dialog onCreateDialog(int id) {
			// Any other id gives null, so the about item is the only one that can open a dialog
			// through this screen.
			return id == 0 ? AboutDialog.create(this) : null;
		}
	}

	@Test
	public void aboutItemShowsTheAboutDialogWithTheVersion() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The about item must be reported as handled, and the handler opens dialog 0, which Screen
		// answers with AboutDialog.
		assertTrue(ActionBarHelper.handleOptionsItem(screen, new MenuItemWrapper(new RoboMenuItem(R.id.about))));

		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		TextView custom = (TextView) about.findViewById(R.id.custom_text);
		assertEquals(View.VISIBLE, custom.getVisibility());
		// A movement method on the custom text is what lets its links react to taps.
		assertTrue(custom.getMovementMethod() != null);
	}

	@Test
	public void homeGoesUpToTheLauncherWhichHasNoParent() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The up intent must name the launcher and clear what lies above it, and the current
		// screen must finish rather than stay stacked.
		assertTrue(ActionBarHelper.handleOptionsItem(screen, new MenuItemWrapper(new RoboMenuItem(android.R.id.home))));
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());

		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher has no parent intent, so home is not handled there and returns false, as
		// does an item the helper does not know, such as refresh.
		assertNull(ActionBarHelper.getParentIntent(launcher));
		assertFalse(ActionBarHelper.handleOptionsItem(launcher, new MenuItemWrapper(new RoboMenuItem(android.R.id.home))));
		assertFalse(ActionBarHelper.handleOptionsItem(screen, new MenuItemWrapper(new RoboMenuItem(R.id.refresh))));
	}

	@Test
	public void homeAsUpIsOffOnlyForNoneWithoutParentAndKeepsItsFirstAnswer() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// Each fresh helper answers true on its own, for the launcher with "gallery" and for a
		// child screen with "none".
		assertTrue(new ThemeHelper().shouldUseHomeAsUp(launcher, "gallery"));
		assertTrue(new ThemeHelper().shouldUseHomeAsUp(screen, "none"));
		ThemeHelper helper = new ThemeHelper();
		// The launcher with "none" gives false. The same helper then still answers false for a
		// case that gives true on its own, so its first answer sticks.
		assertFalse(helper.shouldUseHomeAsUp(launcher, "none"));
		assertFalse(helper.shouldUseHomeAsUp(screen, "gallery"));
	}

	@Test
	public void linkThatNoAppOpensShowsTheMessage() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		TextView text = new TextView(screen);
		SpannableString link = new SpannableString("link");
		link.setSpan(new URLSpan("nothing-opens-this:x"), 0, 4, 0);
		text.setText(link);
		text.setMovementMethod(LinkUtils.createMovementMethod("no app"));
		// Measuring and laying out the view gives the text a layout, so the touch at (2, 2) maps
		// to an offset inside "link" and reaches its span.
		text.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
		text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		text.layout(0, 0, 400, 100);
		long now = SystemClock.uptimeMillis();
		// A DOWN then an UP on the span make a click. No activity handles the scheme, so the
		// movement method shows its message instead of starting anything.
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
		assertEquals("no app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void colourParsingAndItsError() {
		// Six hex digits get an opaque alpha of ff, while eight digits keep their own alpha, here
		// 7f.
		assertEquals(0xffbebebe, ColorParser.parse("#bebebe"));
		assertEquals(0x7f333333, ColorParser.parseColor("#7f333333"));
		try {
			ColorParser.parse("bebebe");
			// AssertionError is not an IllegalArgumentException, so reaching this line fails the
			// test when a string without "#" parses.
			throw new AssertionError("no error");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void timeTextIsMinutesAndSeconds() {
		// Milliseconds are cut down to whole seconds. 999 gives 0 s, 65000 gives 1 min 5 s, and
		// 3661000 gives 61 min 1 s, because minutes never roll over into hours.
		assertEquals("0:00", TimeFormatter.format(999));
		assertEquals("1:05", TimeFormatter.format(65000));
		assertEquals("61:01", TimeFormatter.format(3661000));
	}

	@Test
	public void trackListShowsEachTrackAndMarksThePlayingRow() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Playlist playlist = new PlaylistBuilder("p", Arrays.asList(
				new AudioItem("One", "one.mp3", "First", SourceType.ASSET, null, null, null),
				new AudioItem("Two", "two.mp3", "Second", SourceType.ASSET, null, null, null))).build();
		PlaylistAdapter adapter = new PlaylistAdapter(screen, null, android.R.layout.simple_list_item_2);
		// Before setPlaylist the adapter has no rows.
		assertEquals(0, adapter.getCount());
		adapter.setPlaylist(playlist);
		assertEquals(2, adapter.getCount());

		playlist.setCurrentIndex(1);
		View second = adapter.getView(1, null, new ListView(screen));
		assertEquals("Two", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Second", ((TextView) second.findViewById(android.R.id.text2)).getText().toString());
		// Being the current index is not enough: while the player is not playing, the row is not
		// bold.
		assertFalse(bold((TextView) second.findViewById(android.R.id.text1)));

		playlist.setPlayerState(PlayerState.Playing);
		// Passing the old view back checks that a recycled row is restyled once the state turns
		// Playing.
		second = adapter.getView(1, second, new ListView(screen));
		assertTrue(bold((TextView) second.findViewById(android.R.id.text1)));
		assertTrue(((ColorDrawable) second.getBackground()).getColor() != 0);
		View first = adapter.getView(0, null, new ListView(screen));
		// Rows other than the playing one get colour 0, which is fully transparent.
		assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
	}

	/**
	 * Bold can come either from fake bold on the paint or from a bold typeface, so both are
	 * checked.
	 */
	private static boolean bold(TextView text) {
		return text.getPaint().isFakeBoldText() || (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0);
	}
}
