package app.notification;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxItem;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;
import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import mdm.core.MdmUserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores inbox notifications and reports their share and status events to the endpoints resolved
 * from the current user.
 */
public final class InboxManager {

    public static String getInboxLabel() {
        return inboxLabel;
    }

    public static String getInboxPrimaryColor() {
        return inboxPrimaryColor;
    }

    /**
     * Defaults returned by the getters; nothing shown here ever changes them.
     */
    private static String inboxLabel = "Inbox";
    private static String inboxPrimaryColor = "";
    private static String inboxStatusBarColor = "";

    public static String getInboxStatusBarColor() {
        return inboxStatusBarColor;
    }

    /**
     * Envia para a api o compartilhamento da notificação do usuário.
     *
     * @param notification Notificação a ser enviada para a api.
     */
    private static void reportShare(MDMData notification, Context context) {

        final JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", notification.getCampaign());
            json.put("pushset", notification.getPushset());
            json.put("dateTime", sdf.format(notification.getDateTime()));

            final MDMUser user = MdmUserService.getUser(context);

            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INBOX_SHARE, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inbox", Log.INFO);
        }
    }

    /**
     * Sends exactly the same payload to the same "notificationInboxShare" alias as reportShare.
     */
    private static void reportShareWithoutStatus(MDMData notification, Context context) {

        final JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", notification.getCampaign());
            json.put("pushset", notification.getPushset());
            json.put("dateTime", sdf.format(notification.getDateTime()));

            final MDMUser user = MdmUserService.getUser(context);

            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INBOX_SHARE, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inbox", Log.INFO);
        }
    }

    /**
     * Adds the new status, as its toString form, and the read flag to the common campaign, pushset
     * and dateTime fields.
     */
    private static void reportStatus(MDMData notification, MDMInboxItem.Status status, boolean read, Context context) {

        final JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", notification.getCampaign());
            json.put("pushset", notification.getPushset());
            json.put("dateTime", sdf.format(notification.getDateTime()));

            json.put("status", status.toString());
            json.put("read", read);

            final MDMUser user = MdmUserService.getUser(context);

            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INBOX_STATUS, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inbox", Log.INFO);
        }
    }

    /**
     * Fire-and-forget POST: the callbacks are empty, so an HTTP error or network failure leaves no
     * trace here.
     */
    private static void postReport(final String json, final String url, final Context context) {
        try {
            HttpClient.send(context, json, url, HttpClient.HttpMethod.POST, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(int statusCode) {
                }
            });
        } catch (Throwable e) {
            DebugLogger.logError(new Throwable("Could not save push report in queue.", e), "mdm-inbox", Log.INFO);
        }
    }

    /**
     * Salva uma notificação da INBOX do usuário, para uso posterior.
     *
     * @param notification Notificação a ser salva.
     */
    public static void saveItem(MDMInboxItem notification, Context context) {

        // obtem todas as notificações inbox salvas
        final MDMInboxItem[] items = loadItems(context);

        // cria uma array para receber todos os itens
        final JSONArray jsonArray = new JSONArray();

        // adiciona a nova notificação
        jsonArray.put(notification.toJson());

        // adiciona todas as outras notificações
        for (final MDMInboxItem i : items) {
            // The new notification goes first. An existing notification with the same id stays, so
            // calling this twice stores duplicates.
            jsonArray.put(i.toJson());
        }

        // salva todas as notificações inbox novamente
        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInboxItem[].class);
    }

    /**
     * Linear search by data id; returns null when nothing matches. An item whose data or id is
     * null throws here.
     */
    public static MDMInboxItem findItemById(String id, Context context) {
        final MDMInboxItem[] items = InboxManager.loadItems(context);

        for (final MDMInboxItem i : items) {
            if (i.getData().getId().equals(id)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Lê todas as notificações INBOX do usuário armazenadas.
     *
     * @return Uma lista com todas as notificações inbox lidas.
     */
    public static MDMInboxItem[] loadItems(Context context) {
        // lê o json que guarda todas as notificações inbox
        final String json = FileStore.readJsonFile(context.getApplicationContext(), MDMInboxItem[].class);

        // A missing or corrupt file becomes an empty array, so callers always get an array and
        // never null.
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }

        final List<MDMInboxItem> items = new ArrayList<>();
        final int count = jsonArray.length();

        // inicializa todas as notificações inbox a partir do json lido
        for (int index = 0; index < count; index++) {
            try {
                final JSONObject itemJson = jsonArray.getJSONObject(index);
                final MDMInboxItem item = new MDMInboxItem(itemJson);
                items.add(item);
            } catch (Throwable e) {
                // An entry that cannot be parsed is logged and left out. The next write then drops
                // it from the file for good.
                DebugLogger.logError(e, "mdm-notification", Log.INFO);
            }
        }

        // retorna as notificações inbox lidas no storage
        return items.toArray(new MDMInboxItem[0]);
    }

    /**
     * Envia para a api o compartilhamento da notificação do usuário
     * por meio de thread em background.
     *
     * @param notification Notificação a ser enviada para a api.
     */
    public static void reportShareInBackground(final MDMData notification, final Context context) {
        // Sent on a new thread so the network call never blocks the caller; errors are only
        // logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    InboxManager.reportShare(notification, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process status.", e), "mdm-notification", Log.INFO);
                }
            }
        }.start();
    }

    public static void reportShareWithoutStatusInBackground(final MDMData notification, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InboxManager.reportShareWithoutStatus(notification, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process status.", e), "mdm-notification", Log.INFO);
                }
            }
        }.start();
    }

    /**
     * Envia para a api o status da notificação do usuário
     * por meio de thread em background.
     *
     * @param notification Notificação a ser enviada para a api.
     * @param status       Status para o qual a notificação mudou.
     */
    public static void reportStatusInBackground(final MDMData notification, final MDMInboxItem.Status status, final boolean read, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InboxManager.reportStatus(notification, status, read, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process status.", e), "mdm-notification", Log.INFO);
                }
            }
        }.start();
    }

    /**
     * Remove uma notificação da INBOX do usuário.
     *
     * @param notification Notificação a ser removida.
     */
    public static void removeItem(MDMInboxItem notification, Context context) {
        // Rewrites the file without every entry that shares the id, duplicates included. It is not
        // synchronized with the other writers.
        final MDMInboxItem[] items = InboxManager.loadItems(context);
        final JSONArray jsonArray = new JSONArray();

        for (final MDMInboxItem i : items) {
            if (!i.getData().getId().equals(notification.getData().getId())) {
                jsonArray.put(i.toJson());
            }
        }
        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInboxItem[].class);
    }

    /**
     * Atualiza os dados de uma notificação da INBOX do usuário.
     *
     * @param notification Notificação a ser editada.
     */
    public static void updateItem(MDMInboxItem notification, Context context) {
        // Keeps the list order and only replaces entries that match; a notification that is not
        // stored is not inserted.
        final MDMInboxItem[] items = InboxManager.loadItems(context);
        final JSONArray jsonArray = new JSONArray();

        for (final MDMInboxItem i : items) {
            if (!i.getData().getId().equals(notification.getData().getId())) {
                jsonArray.put(i.toJson());
            } else {
                jsonArray.put(notification.toJson());
            }
        }
        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInboxItem[].class);
    }

}
