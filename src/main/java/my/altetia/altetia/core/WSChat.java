/*
 * Keeps one WebSocket chat connection in the static `webSocketChat`, built from the server URL and
 * the stored access token. When the socket opens it sends a `guest_register` event telling the
 * server whether the chat window is visible. Incoming JSON events are parsed into `ChatItem`
 * objects and passed to the `WSChatCallback`. The static helpers send status updates, test whether
 * the socket is open, or close it through the same shared client. `setCallback` must be called
 * before `startWSChat`, because the message and close handlers call `callback` without a null
 * check.
 */
package my.altetia.altetia.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import my.altetia.altetia.model.chat.ChatItem;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSChat {
    WSChatCallback callback;
    /**
     * Placed right after the host and a colon, and ends in `access_token=` so the token can be
     * added directly.
     */
    private String WEBSOCKET_CHAT_SERVER = "9010/chat?access_token=";
    public static int IN_CHAT_WINDOW = 1;
    public static int OUTSIDE_CHAT_WINDOW = 2;

    public interface WSChatCallback {
        void onGuestRegistered();
        void onClosedWebsocket();
        void onChatHistoryWebsocket(List<ChatItem> wsChatHistory);
        void onUserDeliveryStatus(ChatItem wsChatItem);
        void onUserMessage(ChatItem wsChatItem);
    }

    /**
     * Static and shared: each call to `startWSChat` replaces it, and the static helpers always act
     * on the latest client.
     */
    public static WebSocketClient webSocketChat;

    public void setCallback(WSChatCallback cb) {
        callback = cb;
    }

    public void startWSChat() {
        URI websocketServer = null;
        String uri;
        try {
            String url = Config.getServerUrl();
            String cutUrl = url.substring(0, url.indexOf("/api"));
            uri = "wss://" + cutUrl + ":" + WEBSOCKET_CHAT_SERVER
                    + Core.getInstance().getDataHolder().getAccessToken();
            websocketServer = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        try {

            webSocketChat = new WebSocketClient(websocketServer, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // The first registration reports whether chat is on screen at connect time;
                    // later changes go through `updateChatWindowStatus`.
                    if (Core.getInstance().getDataHolder().isChatVisible()) {
                        guestRegister(IN_CHAT_WINDOW);
                    } else {
                        guestRegister(OUTSIDE_CHAT_WINDOW);
                    }
                }

                @Override
                public void onMessage(String message) {
                    ChatItem wsChatItem = null;
                    Type type = null;
                    List<ChatItem> wsChatHistory;
                    Gson gson = new Gson();

                    JSONObject messagePayload;
                    try {
                        messagePayload = new JSONObject(message);
                        String event = messagePayload.getString("event");


                        // Only these two events carry a single object under "data"; "chat_history"
                        // carries an array and is parsed in its own case.
                        if (event.equals("user_delivery_status") || event.equals("user_message")) {
                            JSONObject data = messagePayload.getJSONObject("data");
                            wsChatItem = gson.fromJson(data.toString(), ChatItem.class);
                        }

                        switch (event) {
                            case "user_message":
                                callback.onUserMessage(wsChatItem);
                                break;
                            case "user_delivery_status":
                                callback.onUserDeliveryStatus(wsChatItem);
                                break;
                            case "chat_history":
                                JSONArray chats = messagePayload.getJSONArray("data");
                                // The TypeToken keeps the generic list type so Gson builds
                                // `ChatItem` elements rather than plain maps.
                                type = new TypeToken<List<ChatItem>>() {
                                }.getType();
                                wsChatHistory = gson.fromJson(chats.toString(), type);
                                callback.onChatHistoryWebsocket(wsChatHistory);
                                break;
                            case "guest_register":
                                callback.onGuestRegistered();
                                break;
                        }


                    } catch (JSONException e) {
                        // A message that is not JSON, or has no "event" key, ends here and is
                        // dropped. Events not listed in the switch are ignored without error.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Exception ex) {

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    callback.onClosedWebsocket();
                }
            };

            // The URI built above starts with "wss", so this installs an SSL factory from the
            // platform default context before `connect()`.
            if (uri.indexOf("wss") == 0) {
                try {
                    SSLContext sslContext = null;
                    sslContext = SSLContext.getDefault();
                    webSocketChat.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            webSocketChat.connect();


        } catch (Exception e) {
        }


    }

    /**
     * Sends a new registration only while the socket is open, so calling this with no connection
     * does nothing.
     */
    public static void updateChatWindowStatus(int status) {
        try {
            if (isChatWebSocketOpen()) {
                guestRegister(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void guestRegister(int status) {
        // The zone offset in milliseconds at the current instant, so daylight saving is included.
        int offsetInMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());

        JSONObject json = new JSONObject();

        try {
            json.put("event", "guest_register");
            json.put("guest_id", Core.getInstance().getDataHolder().getGuestId());
            // A negative offset already carries its own minus sign, while zero and positive
            // offsets get a "+". For example, UTC+8 gives "+28800000" and UTC-5 gives "-18000000".
            if (offsetInMillis < 0) {
                json.put("timezone", String.valueOf(offsetInMillis));
            } else {
                json.put("timezone", "+" + offsetInMillis);
            }
            json.put("in_chat_window", status); // 1: in_chat_window / 2: outside_chat_window
            json.put("hotel_id", Core.getInstance().getDataHolder().getHotelId());

            // Asks the server for the chat history only after the data holder has recorded a
            // disconnect, so a reconnect can fill in missed messages.
            if (Core.getInstance().getDataHolder().isWSChatHasDisconnected()) {
                json.put("chat_history", 1);
            }

            // Uses the shared static client, so it must already exist; both callers reach here
            // only after the socket has opened.
            webSocketChat.send(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void closeChatWebSocketConnection() {
        try {
            if (webSocketChat != null) {
                webSocketChat.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isChatWebSocketOpen() {
        // The null check comes first so this is safe to call before `startWSChat` has ever run.
        return (webSocketChat != null && webSocketChat.getConnection().isOpen());
    }
}
