package br.com.quadevo.mdm.libs.android.appbehavior.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.behavior.apps.ResourceIds;
import lib.mdm.android.app.behavior.internal.res.ResourceLayouts;
import app.storage.FileStore;

import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMApp;
import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMInstalledApps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the apps recorded in the stored installed-apps file that are still installed on the
 * device, with a storage summary and a sheet for picking the sort order.
 */
public class MDMAppbehaviorActivity extends AppCompatActivity {

    private List<AppItem> appItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activityAppBehavior);
        // Returns null when the stored file is empty. In that case the list, the storage summary
        // and the sort button are never set up.
        MDMInstalledApps mdmInstalledApps = loadInstalledApps(getApplicationContext());
        if (mdmInstalledApps != null) {
            for(MDMApp app: mdmInstalledApps.getApps()) {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(app.getPackageName(),PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // Pacote não instalado: applicationInfo fica nulo e o app é ignorado
                }
                // Apps from the stored list that are no longer installed are dropped here, so
                // appItems holds only packages the PackageManager can resolve.
                if (applicationInfo != null) {
                    final AppItem appItem = new AppItem(
                            applicationInfo.loadLabel(packageManager).toString(),
                            applicationInfo.loadIcon(packageManager),
                            app
                    );
                    appItems.add(appItem);
                }
            }

            // Runs only after appItems is filled, because sortApps also attaches the adapter that
            // shows the list.
            updateStorageInfo();
            // Alphabetical order by label is the initial view.
            sortApps(SortMode.ALL);
            setupSortButton();
        }
    }

    /**
     * Builds a new bottom sheet on every tap. Each option re-sorts the shared appItems list and
     * closes the sheet.
     */
    private void setupSortButton() {
        View btnSort = findViewById(ResourceIds.sortButton);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MDMAppbehaviorActivity.this);
                View sheetContent = getLayoutInflater().inflate(ResourceLayouts.sortSheet, null);

                sheetContent.findViewById(ResourceIds.sortAll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.ALL);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortSizeMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.SIZE_MORE);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortSizeLess).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.SIZE_LESS);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortUpdateMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.UPDATE_MORE);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortUpdateLess).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.UPDATE_LESS);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortInstallMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.INSTALL_MORE);
                        bottomSheetDialog.dismiss();
                    }
                });

                sheetContent.findViewById(ResourceIds.sortInstallLess).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortApps(SortMode.INSTALL_LESS);
                        bottomSheetDialog.dismiss();
                    }
                });

                bottomSheetDialog.setContentView(sheetContent);
                bottomSheetDialog.show();
            }
        });
    }

    /**
     * An empty file yields null. Unparseable JSON is logged and replaced by an empty JSONObject,
     * so a model is still built from it.
     */
    private static MDMInstalledApps loadInstalledApps(final Context context) {
        String jsonData = FileStore.readJsonFile(context.getApplicationContext(), MDMInstalledApps.class);
        if (jsonData.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MDMInstalledApps(json);
    }

    /**
     * Sorts appItems in place, then attaches a new adapter over the same list so the RecyclerView
     * reflects the new order.
     */
    private void sortApps(final SortMode sortMode) {
        Collections.sort(appItems, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                // The title is set from inside the comparator, so it only changes when the sort
                // makes at least one comparison. With fewer than two items, it keeps its previous
                // text.
                TextView sortText = findViewById(ResourceIds.sortTitle);
                switch (sortMode) {
                    case SIZE_MORE:
                        sortText.setText("Aplicativos mais pesados");
                        return (int) (o2.getApp().getTotalSizeBytes() - o1.getApp().getTotalSizeBytes());  // Maiores tamanhos primeiro
                    case SIZE_LESS:
                        sortText.setText("Aplicativos mais leves");
                        return (int) (o1.getApp().getTotalSizeBytes() - o2.getApp().getTotalSizeBytes());  // Menores tamanhos primeiro
                    case UPDATE_MORE:
                        sortText.setText("Aplicativos mais atualizados");
                        return o2.getApp().getLastUpdate().compareTo(o1.getApp().getLastUpdate());  // Mais recentemente atualizados primeiro
                    case UPDATE_LESS:
                        sortText.setText("Aplicativos menos atualizados");
                        return o1.getApp().getLastUpdate().compareTo(o2.getApp().getLastUpdate());  // Menos recentemente atualizados primeiro
                    case INSTALL_MORE:
                        sortText.setText("Aplicativos mais recentes");
                        return o2.getApp().getFirstInstall().compareTo(o1.getApp().getFirstInstall());  // Instalados mais recentemente primeiro
                    case INSTALL_LESS:
                        sortText.setText("Aplicativos mais antigos");
                        return o1.getApp().getFirstInstall().compareTo(o2.getApp().getFirstInstall());  // Instalados menos recentemente primeiro
                    default:
                        sortText.setText("Todos os aplicativos");
                        return o1.getLabel().compareToIgnoreCase(o2.getLabel());  // Ordem alfabética
                }
            }
        });

        // A fresh vertical LinearLayoutManager and adapter are set on every sort instead of
        // notifying the existing adapter.
        final RecyclerView recyclerView = findViewById(ResourceIds.appList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new AppListAdapter(getApplicationContext(), appItems));
    }

    /**
     * Sums the system and external volumes in whole GB, rounds the total up to a power of two, and
     * shows the used share of that rounded total.
     */
    private void updateStorageInfo() {
        StatFs systemStat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long internalTotal;
        long internalAvailable;
        long externalTotal;
        long externalAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Dividing by 1024^3 truncates to whole GB, so 63.9 GB becomes 63. The constant fits
            // in an int, while the product is a long.
            internalTotal = ((systemStat.getBlockCountLong() * systemStat.getBlockSizeLong()) / (1024 * 1024 * 1024));
            internalAvailable = ((systemStat.getAvailableBlocksLong() * systemStat.getBlockSizeLong()) / (1024 * 1024 * 1024));
            externalTotal = ((externalStat.getBlockCountLong() * externalStat.getBlockSizeLong()) / (1024 * 1024 * 1024));
            externalAvailable = ((externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong()) / (1024 * 1024 * 1024));
        } else {
            // Before API 18, StatFs only offers int getters. They are widened to long before
            // multiplying so the byte count does not overflow an int.
            internalTotal = (((long) systemStat.getBlockCount() * (long) systemStat.getBlockSize()) / (1024 * 1024 * 1024));
            internalAvailable = (((long) systemStat.getAvailableBlocks() * (long) systemStat.getBlockSize()) / (1024 * 1024 * 1024));
            externalTotal = (((long) externalStat.getBlockCount() * (long) externalStat.getBlockSize()) / (1024 * 1024 * 1024));
            externalAvailable = (((long) externalStat.getAvailableBlocks() * (long) externalStat.getBlockSize()) / (1024 * 1024 * 1024));
        }

        long roundedTotal = (internalTotal + externalTotal);

        int powerOfTwo = 1;

        // Doubles until it reaches or passes the sum. For example, 25 + 100 = 125 GB becomes 128
        // GB. A sum that is already a power of two, or one that is 0 or 1, stays unchanged.
        while (powerOfTwo < roundedTotal) {
            powerOfTwo *= 2;

            // Arredonda o total para a próxima potência de dois
            if (powerOfTwo > roundedTotal) {
                roundedTotal = powerOfTwo;
            }
        }

        // Free space, still in whole GB, held as a double so the ratio below is not integer
        // division.
        double freeSize = (internalAvailable + externalAvailable);
        double roundedTotalSize = roundedTotal;

        TextView textStorage = findViewById(ResourceIds.storagePercent);
        // Percent used is 100 minus the truncated free percent. With 40 GB free of 128, 31.25
        // becomes 31, and the result is 69%.
        textStorage.setText(String.format(Locale.getDefault(),"%d%%", (( ( (int) ( freeSize / roundedTotalSize * 100)) -100) * -1) ));
        final ProgressBar progressBar = findViewById(ResourceIds.storageProgress);
        progressBar.setProgress((( ( (int) ( freeSize / roundedTotalSize * 100)) -100) * -1) );

        TextView textUsed = findViewById(ResourceIds.storageUsed);
        // Used GB is measured against the rounded total, so it includes the padding added by the
        // power-of-two rounding.
        textUsed.setText(String.format(Locale.getDefault(),"%d GB", (roundedTotal - (internalAvailable + externalAvailable))));

        TextView textTotal = findViewById(ResourceIds.storageTotal);
        textTotal.setText(String.format(Locale.getDefault(),"%d GB", roundedTotal));
    }
}
