package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import f.b.b.b.d.e_2;
import f.b.b.b.d.g_2;
import f.b.b.b.d.h_2;

/**
 * Holds only static helpers and is declared final, so it is not extended.
 */
public final class AppUtils {

    /**
     * Preferences file is named after the package and opened private to this app.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void installTls12(Context context) {
        try {
            f.b.b.b.g.a.a(context);
        } catch (h_2 e) {
            // A recoverable failure is handed to e_2 with its code, while a g_2 failure leaves the
            // app running without the upgrade.
            e_2.o().q(context, e.a());
        } catch (g_2 e2) {
            // Nada
        }
    }

}
