package application.khassida.touba.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
    /**
     * Callers must still show the returned dialog. The same themed wrapper inflates the view and
     * builds the dialog, so both use the AboutDialog style.
     */
    static AlertDialog create(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(contextThemeWrapper, R.layout.about_dialog, null);
        TextView appVersion = (TextView) dialogView.findViewById(R.id.app_version);
        // The version string is formatted into the resource and parsed as HTML. If the package
        // lookup fails, it is formatted with an empty string.
        if (appVersion != null) {
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView appDeveloper = (TextView) dialogView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            // Visibility 0 is View.VISIBLE. It makes the developer line visible even if the layout
            // starts with it hidden.
            appDeveloper.setVisibility(0);
        }
        TextView buildVersion = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.5.0/328"));
        }
        TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));
        }
        View separator = dialogView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(0);
        }
        View aboutAndromo = dialogView.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            // Visibility 8 is View.GONE, so these hidden views also take up no space in the
            // layout.
            aboutAndromo.setVisibility(8);
        }
        View andromoLogo = dialogView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(8);
        }
        View andromoBanner = dialogView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(8);
        }
        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setText(Html.fromHtml(context.getString(R.string.about_dialog_custom_text)));
            String errorMessage = context.getString(R.string.failed_to_open_url);
            LinkUtils.getInstance();
            // The custom movement method makes links in the HTML text clickable. It receives the
            // failed_to_open_url message, which it can show when a link cannot be opened.
            customText.setMovementMethod(LinkUtils.createMovementMethod(errorMessage));
            customText.setVisibility(0);
        }
        Analytics.getInstance();
        // The analytics notice is hidden unconditionally. The Analytics.getInstance() return value
        // above is not used.
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(8);
        }
        // A null listener on the OK button means it just dismisses the dialog.
        return new AlertDialog.Builder(contextThemeWrapper).setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Delegates to create, so both entry points produce the same dialog.
     */
    static AlertDialog create2(Context context) {
        return create(context);
    }

    /**
     * Reads versionName for this app's own package and returns it directly.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is turned into an empty string, so the about text still
            // renders without a version.
            return "";
        }
    }
}
