package app.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.appcatalog.activity.MainActivity;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import app.model.DrawerItemType;
import app.support.ImageLoader;

import java.util.ArrayList;

/**
 * The drawer's rows: home, the categories (or a loading or no-connection row), separators and
 * settings. Separators and the loading row can't be clicked.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final MainActivity activity;

    public DrawerAdapter(MainActivity activity, ArrayList<DrawerItem> items) {
        super(activity, R.layout.drawer_item, items);
        this.activity = activity;
    }

    /**
     * The type string must be the exact name of a DrawerItemType constant. valueOf throws on
     * anything else, and on null.
     */
    private DrawerItemType typeOf(int position) {
        return DrawerItemType.valueOf(getItem(position).getType());
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, indexed by ordinal, so a recycled view only
        // ever comes from a row of the same type. That is why getView reuses convertView without
        // checking its layout.
        return DrawerItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return typeOf(position).ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false, or the ListView does not ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DrawerItemType type = typeOf(position);
        return type != DrawerItemType.SEPARATOR && type != DrawerItemType.LOADING;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        DrawerItemType type = typeOf(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (type == DrawerItemType.SEPARATOR) {
            // Separators carry no name or icon, so a recycled one is returned untouched.
            return convertView != null ? convertView : inflater.inflate(R.layout.drawer_separator, parent, false);
        }
        View view = convertView != null ? convertView
                : inflater.inflate(type == DrawerItemType.LOADING ? R.layout.drawer_loading : R.layout.drawer_item, parent, false);
        ((TextView) view.findViewById(R.id.drawer_item_name)).setText(item.getName());
        ImageView icon = view.findViewById(R.id.drawer_item_icon);
        // This guards layouts without an icon view and items without an icon; a recycled row in
        // that case keeps whatever image it had.
        if (icon != null && item.getIcon() != null) {
            ImageLoader.load(activity, item.getIcon(), icon, (ProgressBar) view.findViewById(R.id.drawer_item_progress));
        }
        return view;
    }
}
