/*
 * A share action view built on ActionBarSherlock's chooser layout. An expand button opens a modal
 * popup list backed by ActivityChooserAdapter, and a default button shows the model's top
 * activity. The adapter's data model is watched through observer k only while the view is
 * attached, and access$2800 redraws both buttons from the model. The popup is made lazily by f(),
 * opened by showPopup and closed by b(), which also drops the global layout listener that
 * showPopup added. Clicks, long clicks, item picks and dismissal all go to one ChooserListener.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: the expand button (f) opens a popup list of the activities of the
 * model; the default button (h) shows the most used one once a choice is recorded, starts it on a
 * click and opens the list for choosing another default on a long click.
 */
final class ActivityChooserView extends FrameLayout
{
	/** Views have an activated state from API 11 on. */
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	ActionProvider a;
	final ActivityChooserAdapter b;
	final View f;
	final View h;
	final DataSetObserver k = new ChooserDataObserver(this);
	PopupWindow.OnDismissListener n;
	/** Set while the list is open for choosing the default activity. */
	boolean o;
	/** Rows the list shows before its "see all" row. */
	final int p = 4;
	final Context s;
	private final ChooserListener listener = new ChooserListener(this, (byte) 0);
	private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context)
	{
		super(context);
		s = context;
		// attachToRoot is true, so the inflated children become this view's children and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		f = findViewById(R.id.abs__expand_activities_button);
		f.setOnClickListener(listener);
		h = findViewById(R.id.abs__default_activity_button);
		h.setOnClickListener(listener);
		h.setOnLongClickListener(listener);
		TypedValue icon = new TypedValue();
		// If the theme has no actionModeShareDrawable, the expand button keeps the image from the
		// layout.
		if (context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, icon, true))
			((ImageView) f.findViewById(R.id.abs__image)).setImageResource(icon.resourceId);
		b = new ActivityChooserAdapter(this);
		b.registerDataSetObserver(new ChooserDataObserver2(this));
	}

	/** Whether the popup list is showing. */
	final boolean c()
	{
		return popup != null && popup.isShowing();
	}

	/** The popup list, made on first use. */
	final IcsListPopupWindow f()
	{
		// The popup is built once and reused, so the adapter, anchor, modality and listeners set
		// here apply to every later show.
		if (popup == null)
		{
			popup = new IcsListPopupWindow(s);
			popup.setAdapter(b);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(listener);
			popup.setOnDismissListener(listener);
		}
		return popup;
	}

	/** Dismisses the popup list. */
	final void b()
	{
		if (c())
		{
			popup.dismiss();
			// The listener is removed only when a popup was showing, which matches showPopup
			// adding it only when it opens a hidden popup.
			getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
	}

	/**
	 * Opens the list with at most maxActivityCount rows and a "see all" row when more are left.
	 * The default activity is left out while its button shows it, unless a default is being chosen.
	 */
	static void showPopup(ActivityChooserView view, int maxActivityCount)
	{
		boolean defaultShown = view.h.getVisibility() == VISIBLE;
		// The default activity is listed as well while a default is being chosen (o set) or when
		// no default button is visible.
		boolean showDefault = view.o || !defaultShown;
		view.b.setShowDefaultActivity(showDefault, showDefault && defaultShown);
		view.b.setMaxActivityCount(maxActivityCount);
		// This counts the rows beyond the limit. With 6 activities, a limit of 4 and the default
		// button visible while not choosing, showDefault is false and 6 - 1 = 5 > 4, so the footer
		// shows. With 5 activities the same case gives 4 > 4, which is false, so all rows fit.
		view.b.setShowFooterView(view.b.getActivityCount() - (showDefault ? 0 : 1) > maxActivityCount);
		IcsListPopupWindow popup = view.f();
		// Calling again while the list is open only updates the adapter settings; the width, the
		// layout listener and the provider notice are handled once per opening.
		if (!popup.isShowing())
		{
			view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
			popup.setContentWidth(view.b.measureContentWidth());
			popup.show();
			// The action provider, when set, is told only when the list goes from hidden to shown.
			if (view.a != null)
				view.a.subUiVisibilityChanged(true);
		}
	}

	/** Follows the model: the expand button needs activities, the default button a history. */
	static void access$2800(ActivityChooserView view)
	{
		ActivityChooserModel model = view.b.getDataModel();
		// With no model, or a model with 0 activities, the expand button is disabled.
		view.f.setEnabled(model != null && model.getActivityCount() > 0);
		// isEnabled() is checked first and is true only with a non-null model, so model is never
		// dereferenced when null; an empty history hides the default button even when activities
		// exist.
		ResolveInfo top = view.f.isEnabled() && !model.mHistoricalRecords.isEmpty() ? model.getDefaultActivity() : null;
		view.h.setVisibility(top != null ? VISIBLE : GONE);
		if (top != null)
			((ImageView) view.h.findViewById(R.id.abs__image)).setImageDrawable(top.loadIcon(view.s.getPackageManager()));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (b.getDataModel() != null)
			b.getDataModel().registerObserver(k);
		// The observer is registered only while the view is attached, so model changes made while
		// detached are missed; this call brings the buttons up to date.
		access$2800(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (b.getDataModel() != null)
			b.getDataModel().unregisterObserver(k);
		// Closing the list here means the popup and its layout listener do not stay behind after
		// the view leaves its window.
		b();
	}
}
