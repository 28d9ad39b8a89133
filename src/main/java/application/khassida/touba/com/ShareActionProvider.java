/*
 * Every method looks up the ActivityChooserModel by context and history file name each time,
 * instead of holding one. A later call to setShareHistoryFileName therefore sends every following
 * call to the model for the new name. setShareIntent feeds the model, onCreateActionView hands it
 * to an ActivityChooserView, and onPrepareSubMenu lists its activities. onMenuItemClick asks the
 * model to choose one and starts the intent it returns.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's action provider: an ActivityChooserView on the action bar, or a sub-menu in
 * the overflow, over the activities that take the share intent, ordered by the choices recorded in
 * the share history file.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener
{
	private final Context context;
	/**
	 * The default history file name, used until setShareHistoryFileName or a(String) replaces it.
	 */
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String fileName)
	{
		historyFileName = fileName;
	}

	public void a(String fileName)
	{
		setShareHistoryFileName(fileName);
	}

	public void setShareIntent(Intent intent)
	{
		ActivityChooserModel.get(context, historyFileName).setIntent(intent);
	}

	public void a(Intent intent)
	{
		setShareIntent(intent);
	}

	@Override
	public View onCreateActionView()
	{
		ActivityChooserView view = new ActivityChooserView(context);
		view.a = this;
		view.b.setDataModel(ActivityChooserModel.get(context, historyFileName));
		return view;
	}

	@Override
	public boolean hasSubMenu()
	{
		// Always true, so the overflow shows the activities as the sub-menu that onPrepareSubMenu
		// builds.
		return true;
	}

	/** One item an activity, its id the activity's index in the model. */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu)
	{
		// Cleared first so that preparing the menu again does not add duplicate entries.
		subMenu.clear();
		ActivityChooserModel model = ActivityChooserModel.get(context, historyFileName);
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++)
		{
			ResolveInfo info = model.getActivity(i);
			// Both the id and the order are i, and onMenuItemClick hands the id back to
			// chooseActivity as the activity's index.
			subMenu.add(0, i, i, info.loadLabel(packageManager)).setIcon(info.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		Intent intent = ActivityChooserModel.get(context, historyFileName).chooseActivity(item.getItemId());
		// When chooseActivity returns null nothing starts, yet the click is still reported as
		// handled.
		if (intent != null)
			context.startActivity(intent);
		return true;
	}
}
