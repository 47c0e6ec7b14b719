/*
 * Wraps one ChatModel under the chat field and exposes it read-only.
 */
package my.altetia.altetia.model.chat;

public class ChatHistoryApiModel {
    private ChatModel chat;

    public ChatModel getChat() {
        return chat;
    }
}
