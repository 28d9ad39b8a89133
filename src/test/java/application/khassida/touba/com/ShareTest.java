/*
 * Robolectric tests of the share chooser: ActivityChooserModel ordering by choice history and
 * keeping it in an XML file, the provider's action view with its list and default button, a long
 * click that changes the default, and the provider's submenu. Before each test, five ResolveInfos
 * for one ACTION_SEND text/plain intent are registered with the shadow package manager in TARGETS
 * order. That order is what a model shows before any history exists. History is written and read
 * off the main thread, so those steps poll with await while idling the main looper. Started
 * activities are read back from the shadow activity.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Share targets in the package manager's order. */
	private static final String[] TARGETS = {"org.example.mail", "org.example.chat", "org.example.notes",
			"org.example.sms", "org.example.social"};

	private Application app;

	/**
	 * Builds an equal intent on every call, so the intent a model or provider queries resolves to
	 * the five registered targets, and every chosen or started intent carries this text.
	 */
	private static Intent shareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "listening to a track");
		return intent;
	}

	@Before
	public void installShareTargets() {
		app = RuntimeEnvironment.getApplication();
		for (String target : TARGETS) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = target;
			// Each target resolves to activity target + ".Send", so for org.example.notes the
			// chosen component is org.example.notes/org.example.notes.Send.
			info.activityInfo.name = target + ".Send";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = target;
			// The label is the package name, which the submenu test reads back as the item title.
			info.nonLocalizedLabel = target;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(shareIntent(), info);
		}
	}

	/**
	 * Returns the model's current order, with index 0 as the entry shown first.
	 */
	private static String[] order(ActivityChooserModel model) {
		String[] packages = new String[model.getActivityCount()];
		for (int i = 0; i < packages.length; i++)
			packages[i] = model.getActivity(i).activityInfo.packageName;
		return packages;
	}

	/** Idles the main looper until the history tasks on the model's thread have done their part. */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 rounds of 20 ms, about five seconds. Each round runs what the
		// background work posted to the main thread, and the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void modelOrdersByHistoryWritesItAndReadsItBack() throws Exception {
		// The test expects the file order_history.xml, so a bare name gets .xml added, while
		// copy_history.xml below is used as given.
		ActivityChooserModel model = ActivityChooserModel.get(app, "order_history");
		model.setIntent(shareIntent());
		// With no history, the package manager's order stands.
		assertEquals(TARGETS[0], order(model)[0]);

		// The index is into the current order: choosing notes returns the share intent aimed at
		// its component with the text kept, and moves notes to the front.
		Intent chosen = model.chooseActivity(2);
		assertEquals(new ComponentName(TARGETS[2], TARGETS[2] + ".Send"), chosen.getComponent());
		assertEquals("listening to a track", chosen.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(TARGETS[2], order(model)[0]);
		// Two earlier choices outweigh one later choice.
		model.chooseActivity(0);
		// The order is now notes, mail, chat, sms, social, so index 3 is sms; after it is chosen,
		// sms has one newer record and notes two older ones, and notes stays first.
		assertEquals(TARGETS[3], order(model)[3]);
		model.chooseActivity(3);
		assertEquals(TARGETS[2], order(model)[0]);
		assertEquals(TARGETS[3], order(model)[1]);

		File written = new File(app.getFilesDir(), "order_history.xml");
		// Splitting on the notes key into three pieces means it appears twice, once per choice.
		// While the file can't be read, readBytes gives an empty array, so polling goes on instead
		// of throwing.
		await(() -> written.exists() && new String(readBytes(written)).split("org.example.notes/").length == 3
				&& new String(readBytes(written)).contains("org.example.sms/"));
		// Under a new name, the second model has no history but the copied file, so its order
		// shows the file was read back.
		Files.copy(written.toPath(), new File(app.getFilesDir(), "copy_history.xml").toPath());
		ActivityChooserModel copy = ActivityChooserModel.get(app, "copy_history.xml");
		copy.setIntent(shareIntent());
		// Reading is asynchronous too, so the test waits until notes leads before comparing the
		// whole order.
		await(() -> TARGETS[2].equals(order(copy)[0]));
		assertEquals(java.util.Arrays.asList(order(model)), java.util.Arrays.asList(order(copy)));
	}

	private static byte[] readBytes(File file) {
		// BooleanSupplier can't throw IOException, so a failed read turns into an empty array.
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			return new byte[0];
		}
	}

	/** The provider's action view on a screen, as the action bar shows it. */
	private static ActivityChooserView attachedChooser(MainActivity activity, ShareActionProvider provider) {
		// Adding the view to the activity's content attaches it to a window, as an action bar item
		// would be; idling then runs what was posted to the main looper meanwhile.
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void choosingInTheChooserStartsTheTargetWithTheShareIntent() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.a("chooser_history.xml");
		provider.a(shareIntent());
		ActivityChooserView view = attachedChooser(activity, provider);
		// Before any choice, field h is hidden.
		assertEquals(View.GONE, view.h.getVisibility());

		// Four rows and "see all"; "see all" shows the fifth.
		view.f.performClick();
		ListView list = view.f().getListView();
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 4, 4);
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 4, 4);
		assertFalse(view.c());

		// getNextStartedActivity pops the recorded start, so each check sees only the latest one.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(TARGETS[4], TARGETS[4] + ".Send"), started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("listening to a track", started.getStringExtra(Intent.EXTRA_TEXT));

		// The choice is now the default: its button starts it again, and the list leaves it out.
		assertEquals(View.VISIBLE, view.h.getVisibility());
		view.h.performClick();
		assertEquals(new ComponentName(TARGETS[4], TARGETS[4] + ".Send"), shadowOf(activity).getNextStartedActivity().getComponent());
		view.f.performClick();
		assertEquals(TARGETS[0], ((ResolveInfo) view.f().getListView().getAdapter().getItem(0)).activityInfo.packageName);
	}

	@Test
	public void longClickOnTheDefaultChoosesAnotherDefaultWithoutStartingIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName("default_history.xml");
		provider.setShareIntent(shareIntent());
		ActivityChooserView view = attachedChooser(activity, provider);
		ActivityChooserModel model = view.b.getDataModel();
		// With no history, index 0 is mail, which becomes the default; the next line drops any
		// start this may have caused, so the null check below concerns only the long-click flow.
		model.chooseActivity(0);
		shadowOf(activity).getNextStartedActivity();

		view.h.performLongClick();
		ListView list = view.f().getListView();
		// This list keeps the default in it, so row 0 is mail and row 2, picked next, is notes.
		assertEquals(TARGETS[0], ((ResolveInfo) list.getAdapter().getItem(0)).activityInfo.packageName);
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(TARGETS[2], model.getDefaultActivity().activityInfo.packageName);
	}

	@Test
	public void subMenuListsTheTargetsAndStartsTheChosenOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.a("menu_history.xml");
		provider.a(shareIntent());
		SubMenu subMenu = new MenuBuilder(activity).addSubMenu("Share");
		provider.onPrepareSubMenu(subMenu);
		// One item per target in package manager order, each titled with the label set in
		// installShareTargets.
		assertEquals(TARGETS.length, subMenu.size());
		assertEquals(TARGETS[1], subMenu.getItem(1).getTitle().toString());
		((MenuItemImpl) subMenu.getItem(1)).invoke();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(TARGETS[1], TARGETS[1] + ".Send"), started.getComponent());
		assertEquals("listening to a track", started.getStringExtra(Intent.EXTRA_TEXT));
	}
}
