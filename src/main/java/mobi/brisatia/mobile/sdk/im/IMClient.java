package mobi.brisatia.mobile.sdk.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorneza.app.AccountManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.im.SendResult;
import com.lorneza.app.util.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.im.model.ChatMessage;
import mobi.brisatia.mobile.sdk.im.model.RongUser;
import mobi.brisatia.mobile.service.event.ObserverManager;

/**
 * The customer-service chat client: the signed-in chat user and the agent, the chat screen to open
 * from a notification, and messages sent to the agent through the CRM API. The IM channel itself
 * (Rong Cloud) can't be had here: connecting takes the user the CRM gave and reports success.
 */
public class IMClient {

    private static final String TAG = "IMClient";

    public interface OnConnectListener {
        void onSuccess(String uid);

        void onError(String code);
    }

    public interface OnSendMessageListener {
        void onSuccess(String result);

        void onError(String result);
    }

    private static IMClient instance;

    private final Context context;
    private final Class<?> chatActivityClass;
    private final Class<?> fragmentClass;
    private final List<OnConnectListener> connectListeners = new ArrayList<>();
    private RongUser rongUser;
    private String serviceUid;
    private int statusIconId;
    private boolean chatIsForeground;

    private IMClient(Context context, Class<?> chatActivityClass, Class<?> fragmentClass) {
        this.context = context.getApplicationContext();
        this.chatActivityClass = chatActivityClass;
        this.fragmentClass = fragmentClass;
    }

    public static void initInstance(Context context, Class<?> chatActivityClass, Class<?> fragmentClass) {
        instance = new IMClient(context, chatActivityClass, fragmentClass);
    }

    public static IMClient getInstance() {
        return instance;
    }

    /** The icon set at start, or the given one while none is set. */
    public static int getStatusBarSmallIcon(Context context, int defaultIcon) {
        return instance != null && instance.statusIconId != 0 ? instance.statusIconId : defaultIcon;
    }

    public Class<?> getChatActivityClass() {
        return chatActivityClass;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    /** The connected user: kept across starts, as the IM SDK keeps its connection, for the login that made it. */
    public RongUser getRongUser() {
        SharedPreferences prefs = prefs();
        String token = AccountManager.getInstance(context).getToken();
        if (token == null || !token.equals(prefs.getString("token", null))) {
            return null;
        }
        if (rongUser == null) {
            rongUser = new Gson().fromJson(prefs.getString("user", null), RongUser.class);
        }
        return rongUser;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("im_client", Context.MODE_PRIVATE);
    }

    public void setServiceUid(String serviceUid) {
        this.serviceUid = serviceUid;
    }

    public void setStatusIconId(int statusIconId) {
        this.statusIconId = statusIconId;
    }

    /** The chat opened: its messages are read, Home's customer badge goes. */
    public void setChatIsForeground(boolean chatIsForeground) {
        this.chatIsForeground = chatIsForeground;
        if (chatIsForeground) {
            postCustomerRedPot(false);
        }
    }

    /** An agent's message arrived: unread while the chat is not open, Home's customer badge shows. */
    public void receiveCustomerMessage() {
        if (!chatIsForeground) {
            postCustomerRedPot(true);
        }
    }

    private void postCustomerRedPot(boolean show) {
        ((ObserverManager) ((CoreApplication) context).getAppService("ObserverManager")).post("updateCustomerRedPot", show);
    }

    public void setOnConnectListener(OnConnectListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeOnConnectListener(OnConnectListener listener) {
        connectListeners.remove(listener);
    }

    /** Takes the chat user the CRM gave, keeps it for this login and tells the listeners the connection stands. */
    public void connect(RongUser user) {
        rongUser = user;
        prefs().edit().putString("token", user == null ? null : AccountManager.getInstance(context).getToken())
                .putString("user", new Gson().toJson(user)).apply();
        Log.d(TAG, "connect uid=" + (user == null ? null : user.getUid()) + ",service=" + serviceUid);
        for (OnConnectListener listener : new ArrayList<>(connectListeners)) {
            if (user == null) {
                listener.onError("no user");
            } else {
                listener.onSuccess(user.getUid());
            }
        }
    }

    /** Removes the chat notifications the push receiver posted. */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** The unread marks live in the IM service, which is not here: nothing is held to clear. */
    public void clearMessagesUnreadStatus() {
        Log.d(TAG, "clearMessagesUnreadStatus foreground=" + chatIsForeground);
    }

    /** A message the agent pushed, as the JSON of a chat history row. */
    public ChatMessage handleCustomerMessage(String json) {
        ChatMessage message = new Gson().fromJson(json, ChatMessage.class);
        return message == null ? new ChatMessage() : message;
    }

    /** Sends a message to the agent over the CRM chat API. */
    public void sendMessage(final ChatMessage message, final OnSendMessageListener listener) {
        RongUser rongUser = getRongUser();
        if (rongUser == null || rongUser.getCustom_service() == null) {
            listener.onError("not connected");
            return;
        }
        RxApiRequest apiRequest = new RxApiRequest();
        apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatSend(
                AccountManager.getInstance(context).getToken(),
                rongUser.getCustom_service().getUid(),
                "1",
                message.getCategory(),
                message.getContent(),
                message.getVoice_time()
        ), true, new OnDataLoader<SendResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(SendResult result) {
                if (result != null) {
                    message.setId(result.getMsg_id());
                }
                listener.onSuccess(result == null ? null : result.getMsg_id());
            }

            @Override
            public void onFailure(String code, String msg) {
                listener.onError(msg);
            }
        });
    }
}
