package app.drawer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.App;
import com.lge.appcatalog.v2.R;

import app.links.LinkOpener;
import app.support.Analytics;
import app.support.ImageLoader;

import java.util.List;

/**
 * The apps of a category, one row each; a row opens the installed app, or else its store link.
 */
public class AppAdapter extends ArrayAdapter<App> {

    private final Activity activity;
    private final int resource;

    public AppAdapter(Activity activity, int resource, List<App> apps) {
        super(activity, resource, apps);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Every field and the click listener are set again below,
        // so nothing from its previous app survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(resource, parent, false);
        App app = getItem(position);
        ((TextView) view.findViewById(R.id.app_name)).setText(app.getName());
        ((TextView) view.findViewById(R.id.app_author)).setText(app.getAuthor());
        ImageLoader.load(activity, app.getIcon(), (ImageView) view.findViewById(R.id.app_icon),
                (ProgressBar) view.findViewById(R.id.app_progress));
        view.setOnClickListener(v -> open(app));
        return view;
    }

    private void open(App app) {
        // Clicks do nothing unless the language-changed flag is set, the same gate the drawer's
        // navigation button uses.
        if (!MainApplication.isLanguageChanged()) return;
        // An installed app, or one with no store link, opens by package id; openApp itself falls
        // back to a market link built from that id. Only an app that is not installed and has a
        // store link opens that link.
        if (LinkOpener.isPackageInstalled(activity, app.getPlayId()) || TextUtils.isEmpty(app.getGooglePlayLink())) {
            LinkOpener.openApp(activity, app.getPlayId());
        } else {
            LinkOpener.openStore(activity, app.getGooglePlayLink());
        }
        // The activity must be an AppCompatActivity, or this cast throws on every click.
        Analytics.logEvent((AppCompatActivity) activity, Analytics.AnalyticsSource.APP.getLabel(), "app_click", app.getName());
    }
}
