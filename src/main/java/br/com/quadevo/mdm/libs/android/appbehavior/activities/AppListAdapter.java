package br.com.quadevo.mdm.libs.android.appbehavior.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.behavior.apps.ResourceIds;
import lib.mdm.android.app.behavior.internal.res.ResourceLayouts;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows AppItem rows. It holds the list passed in rather than a copy, so it sees the activity's
 * in-place sorts.
 */
class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private Context context;
    private List<AppItem> apps;

    public AppListAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.appListItem, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        holder.iconView.setImageDrawable(apps.get(position).getIcon());
        holder.nameView.setText(apps.get(position).getLabel());
        holder.packageNameView.setText(apps.get(position).getApp().getPackageName());
        holder.versionView.setText(apps.get(position).getApp().getVersionName());
        // Bytes are converted to MiB, for example 5,242,880 bytes shows as "5.00 MB" (the decimal
        // separator follows the locale).
        holder.sizeView.setText(String.format(Locale.getDefault(),"%.2f MB", apps.get(position).getApp().getTotalSizeBytes() / 1024.0 / 1024.0));
        holder.storeView.setText(apps.get(position).getApp().isStore() ? "Yes": "No");
        // The pattern puts the date and the time on separate lines in the view.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy\nHH:mm", Locale.getDefault());
        holder.installedView.setText(sdf.format(apps.get(position).getApp().getFirstInstall()));
        holder.updatedView.setText(sdf.format(apps.get(position).getApp().getLastUpdate()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the click happens, not captured at bind time, so
                // the click follows the row's current item.
                String packageName = apps.get(holder.getAdapterPosition()).getApp().getPackageName();

                // Crie uma instância da Intent
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI selects which app's system details screen opens.
                intent.setData(Uri.fromParts("package", packageName, null));

                // Abre em uma nova tarefa, fora da lista de recentes
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Caches the row's views so binding does not repeat findViewById calls.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView iconView;
        private TextView nameView;
        private TextView packageNameView;
        private TextView versionView;
        private TextView sizeView;
        private TextView storeView;
        private TextView installedView;
        private TextView updatedView;

        public AppViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(ResourceIds.appCard);
            iconView = itemView.findViewById(ResourceIds.appIcon);
            nameView = itemView.findViewById(ResourceIds.appName);
            packageNameView = itemView.findViewById(ResourceIds.appPackage);
            versionView = itemView.findViewById(ResourceIds.appVersion);
            sizeView = itemView.findViewById(ResourceIds.appSize);
            storeView = itemView.findViewById(ResourceIds.appStore);
            installedView = itemView.findViewById(ResourceIds.appInstalled);
            updatedView = itemView.findViewById(ResourceIds.appUpdated);
        }
    }
}
