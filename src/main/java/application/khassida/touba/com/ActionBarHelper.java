/*
 * Static helpers the screens call to set up their action bar: look up the screen's theme id, set
 * the icon, title and up navigation, and paint the bar with the background named by the theme's
 * action bar style. A screen passes the id from getThemeId into applyTheme, which sets the icon
 * and title and then calls updateActionBar. handleOptionsItem serves the about and home items and
 * asks getParentIntent where home leads. No state is kept, so every call depends only on its
 * arguments and the app's resources.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: their theme id (the theme style the manifest gives the screen), the
 * bar's icon, title, background and home-as-up, the title used in share text, and the default
 * options menu's items. The screens call each member under several names; the first of each
 * group holds the logic and the rest delegate to it.
 */
public final class ActionBarHelper {

	/** Dialog id of the about dialog in the screens' onCreateDialog. */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Asks the package manager for the theme of this exact activity component; for an activity
	 * with no theme of its own, getThemeResource gives the application's theme.
	 */
	public static int getThemeId(Context context) {
		if (context instanceof Activity) {
			try {
				Activity activity = (Activity) context;
				return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Reached for a context that is not an Activity, or when the component lookup throws
		// NameNotFoundException, which is caught above; the application's theme is used instead,
		// and it is 0 when the manifest sets none.
		return context.getApplicationInfo().theme;
	}

	/**
	 * The six methods here return exactly what getThemeId returns, so a change there reaches every
	 * caller.
	 */
	public static int a(Context context) { return getThemeId(context); }
	public static int getThemeStyle(Context context) { return getThemeId(context); }
	public static int getThemeColor(Context context) { return getThemeId(context); }
	public static int resolveThemeId(Context context) { return getThemeId(context); }
	public static int getThemeIndex(Context context) { return getThemeId(context); }
	public static int currentTheme(Context context) { return getThemeId(context); }

	/**
	 * homeAsUp drives both setHomeButtonEnabled and setDisplayHomeAsUpEnabled, so the home button
	 * is clickable exactly when the up caret shows; useLogo only picks the logo over the icon.
	 */
	public static void setHomeIcon(ActionBar bar, boolean useLogo, boolean homeAsUp) {
		bar.setDisplayUseLogoEnabled(useLogo);
		bar.setHomeButtonEnabled(homeAsUp);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * All twelve pass their arguments to setHomeIcon unchanged; none of them touches the bar's
	 * background or icon drawable.
	 */
	public static void a(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void applyBackground(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void applyBar(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void applyStyle(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void applyTheme(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void configure(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setIcon(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setup(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setupHome(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setActionBarBackground(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }
	public static void setBackground(ActionBar bar, boolean useLogo, boolean homeAsUp) { setHomeIcon(bar, useLogo, homeAsUp); }

	/** The screen's icon and title, then the theme's bar background. */
	public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
		// The icon and title are set before the background, and the title is read from
		// activity.getTitle() at the moment of the call.
		bar.setIcon(R.drawable.ic_launcher_icon);
		bar.setTitle(activity.getTitle());
		updateActionBar(bar, themeId);
	}

	/**
	 * These six call applyTheme with the same arguments.
	 */
	public static void a(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }
	public static void applyActivityTheme(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }
	public static void applyThemeColor(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }
	public static void applyThemeId(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }
	public static void applyTitle(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }
	public static void setupActionBar(Activity activity, ActionBar bar, int themeId) { applyTheme(activity, bar, themeId); }

	/** Gives the bar the background of the theme's action bar style. */
	public static void updateActionBar(ActionBar bar, int themeId) {
		// A screen without an action bar passes null, and nothing happens.
		if (bar == null)
			return;
		// Wrapping the bar's themed context in themeId makes the lookup below read that theme's
		// attributes rather than those of the context's own theme.
		Context themed = new ContextThemeWrapper(bar.getThemedContext(), themeId);
		// With no attribute set and no default style resource, the only source is the style that
		// the theme names in actionBarStyle; the one-element array makes index 0 the background.
		TypedArray values = themed.obtainStyledAttributes(null, new int[] { android.R.attr.background }, android.R.attr.actionBarStyle, 0);
		Drawable background = values.getDrawable(0);
		// The drawable is taken out before recycling, so the TypedArray is not touched after it is
		// released.
		values.recycle();
		// A style without a background leaves the bar's current drawable in place rather than
		// clearing it.
		if (background != null)
			bar.setBackgroundDrawable(background);
	}

	/**
	 * All twelve reach updateActionBar, including its null check on the bar.
	 */
	public static void a(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void applyStyle(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void applyBackground(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void applyTheme(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void applyThemeColor(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void applyTitleStyle(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void refresh(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void refreshActionBar(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void refreshTheme(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void setBarTheme(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void styleActionBar(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }
	public static void updateTheme(ActionBar bar, int themeId) { updateActionBar(bar, themeId); }

	/** The app's name, which the share text falls back to. */
	public static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	public static String a(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getAppTitle(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getThemeLabel(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getThemeName(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getTitle(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getTitleText(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getGroupName(Context context, int themeId) { return getAppName(context, themeId); }
	public static String getShareTitle(Context context, int themeId) { return getAppName(context, themeId); }
	public static String themeName(Context context, int themeId) { return getAppName(context, themeId); }

	/** The default options menu: about shows the about dialog, home goes up to the launcher. */
	@SuppressWarnings("deprecation")
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		// Returning true tells the caller that the item is handled, so the screen's own menu
		// handling can stop there.
		if (item.getItemId() == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		// Home returns true only when a parent exists; on MainActivity getParentIntent gives null,
		// and the method falls through to false, which leaves the press to the caller.
		if (item.getItemId() == android.R.id.home) {
			Intent parent = getParentIntent(activity);
			if (parent != null) {
				// FLAG_ACTIVITY_CLEAR_TOP brings back a MainActivity already in the task and
				// closes the screens above it instead of stacking a second copy; finish() then
				// removes this screen.
				parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(parent);
				activity.finish();
				return true;
			}
		}
		return false;
	}

	public static boolean a(Activity activity, MenuItem item) { return handleOptionsItem(activity, item); }
	public static boolean handleMenuItem(Activity activity, MenuItem item) { return handleOptionsItem(activity, item); }
	public static boolean handleHomeItem(Activity activity, MenuItem item) { return handleOptionsItem(activity, item); }
	public static boolean handleOption(Activity activity, MenuItem item) { return handleOptionsItem(activity, item); }
	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) { return handleOptionsItem(activity, item); }

	/** The launcher is every screen's parent; the launcher itself has none. */
	public static Intent getParentIntent(Activity activity) {
		// The check uses the runtime class alone, so any MainActivity, including a subclass, has
		// no parent.
		return activity instanceof MainActivity ? null : new Intent(activity, MainActivity.class);
	}
}
