/*
 * Holds one chat message: its text and translated text, type, creation time and day, id, sender,
 * read and direction values, translation and plain URLs, an optional link and a list of
 * social-media links. Nothing in the class assigns its fields. Every field is private and only
 * read through getters, except message_link and social_media. Those two are public, so other code
 * can replace them directly as well as read them through their getters.
 */
package my.altetia.altetia.model.chat;

import java.util.List;

public class ChatItem {
    private String chat_details, chat_details_translation;
    private String chat_type;
    private String created_at;
    private String day;
    private int id;
    public MessageLink message_link;
    private int outbound;
    private boolean own_chat, same_language;
    private int read_status;
    private String send_by;
    public List<SocialMedia> social_media;
    private String translation_url, url;

    public String getChat_details() {
        return chat_details;
    }

    public String getChat_details_translation() {
        return chat_details_translation;
    }

    public String getChat_type() {
        return chat_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDay() {
        return day;
    }

    public int getId() {
        return id;
    }

    public MessageLink getMessage_link() {
        return message_link;
    }

    public int getOutbound() {
        return outbound;
    }

    public int getRead_status() {
        return read_status;
    }

    public String getSend_by() {
        return send_by;
    }

    public List<SocialMedia> getSocial_media() {
        return social_media;
    }

    public String getTranslation_url() {
        return translation_url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOwn_chat() {
        return own_chat;
    }

    public boolean isSame_language() {
        return same_language;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ChatItem; it pairs a type string
     * with a URL.
     */
    public class MessageLink {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Same type-plus-URL shape as MessageLink, used as the element type of social_media; also
     * non-static, so it is tied to a ChatItem.
     */
    public class SocialMedia {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
