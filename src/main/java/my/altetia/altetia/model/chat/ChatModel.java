/*
 * Groups what a chat needs: live-chat settings, the message history, the chat language and
 * available languages, a translation-subscription flag and voice-call data.
 */
package my.altetia.altetia.model.chat;

import java.util.List;

import my.altetia.altetia.model.VoiceCallModel;

public class ChatModel {
    private ChatData chatData;
    private List<ChatItem> chatHistory;
    private String chat_language;
    private List<Languages> languages;
    private boolean translation_subscription;
    private VoiceCallModel voicecall;

    public ChatData getChatData() {
        return chatData;
    }

    public List<ChatItem> getChatHistory() {
        return chatHistory;
    }

    public String getChat_language() {
        return chat_language;
    }

    public List<Languages> getLanguages() {
        return languages;
    }

    public VoiceCallModel getVoicecall() {
        // Creates an empty VoiceCallModel on first access, so this getter never returns null.
        // Later calls return that same instance, so changes made through it persist.
        if (voicecall == null) voicecall = new VoiceCallModel();
        return voicecall;
    }

    public boolean isTranslation_subscription() {
        return translation_subscription;
    }
}
