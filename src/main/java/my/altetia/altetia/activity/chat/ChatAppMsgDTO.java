/*
 * Holds one chat message for display as a plain mutable object. It carries the text and its
 * translated form, time and day strings, the sender, chat type and URLs, two flags, social-media
 * and link data, a status, an id and the attachment locations. Values are stored exactly as given,
 * with no checks or copies. Only msgId and msgLink lack setters, so they stay fixed after
 * construction.
 */
package my.altetia.altetia.activity.chat;

import java.util.List;

import my.altetia.altetia.model.chat.ChatItem;

public class ChatAppMsgDTO {
    /**
     * Two values for msgType; nothing in this class makes sure msgType is one of them.
     */
    public static final String MSG_TYPE_SENT = "MSG_TYPE_SENT";
    public static final String MSG_TYPE_RECEIVED = "MSG_TYPE_RECEIVED";

    private String msgType;
    private String msgContent;
    private String msgContentTranslated;
    private String msgTime;
    private String msgSender;
    private String msgChatType;
    private String msgUrl;
    private String msgTranslationUrl;
    private String msgDay;
    private boolean sameLanguage;
    private boolean ownChat;
    /**
     * Kept by reference, so changes to the caller's list show up here and the other way round.
     */
    private List<ChatItem.SocialMedia> msgSocialMedia;
    private ChatItem.MessageLink msgLink;
    /**
     * Any int is accepted; no range is checked.
     */
    private int msgStatus;
    /**
     * No setter exists, so the id given at construction never changes.
     */
    private long msgId;
    private String attachmentUrl;
    private String localFilePath;

    /**
     * Package-private, so only code in this package can build a message. The seventeen arguments
     * are assigned in field order, and many are adjacent Strings, so swapping two of them still
     * compiles but stores values in the wrong fields.
     */
    ChatAppMsgDTO(String msgType, String msgContent, String msgContentTranslated, String msgTime, String msgSender, String msgChatType, String msgUrl, String msgTranslationUrl, String msgDay, boolean sameLanguage, boolean ownChat, List<ChatItem.SocialMedia> msgSocialMedia, ChatItem.MessageLink msgLink, int msgStatus, long msgId, String attachmentUrl, String localFilePath) {
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.msgContentTranslated = msgContentTranslated;
        this.msgTime = msgTime;
        this.msgSender = msgSender;
        this.msgChatType = msgChatType;
        this.msgUrl = msgUrl;
        this.msgTranslationUrl = msgTranslationUrl;
        this.msgDay = msgDay;
        this.sameLanguage = sameLanguage;
        this.ownChat = ownChat;
        this.msgSocialMedia = msgSocialMedia;
        this.msgLink = msgLink;
        this.msgStatus = msgStatus;
        this.msgId = msgId;
        this.attachmentUrl = attachmentUrl;
        this.localFilePath = localFilePath;
    }

    /**
     * The value is fixed at construction.
     */
    public long getMsgId() {
        return msgId;
    }

    /**
     * @return The msgSender
     */
    public String getMsgSender() {
        return msgSender;
    }

    /**
     * @param msgSender The msgSender
     */
    public void setMsgSender(String msgSender) {
        this.msgSender = msgSender;
    }

    /**
     * @return The msgType
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * @param msgType The msgType
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * @return The msgContent
     */
    public String getMsgContent() {
        return msgContent;
    }

    /**
     * @param msgContent The msgContent
     */
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * @return The msgContentTranslated
     */
    public String getMsgContentTranslated() {
        return msgContentTranslated;
    }

    /**
     * @param msgContentTranslated The msgContentTranslated
     */
    public void setMsgContentTranslated(String msgContentTranslated) {
        this.msgContentTranslated = msgContentTranslated;
    }

    /**
     * @return The msgTime
     */
    public String getMsgTime() {
        return msgTime;
    }

    /**
     * @param msgTime The msgTime
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * @return The msgChatType
     */
    public String getMsgChatType() {
        return msgChatType;
    }

    /**
     * @param msgChatType The msgChatType
     */
    public void setMsgChatType(String msgChatType) {
        this.msgChatType = msgChatType;
    }

    /**
     * @return The msgUrl
     */
    public String getMsgUrl() {
        return msgUrl;
    }

    /**
     * @param msgUrl The msgUrl
     */
    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    /**
     * @return The msgTranslationUrl
     */
    public String getMsgTranslationUrl() {
        return msgTranslationUrl;
    }

    /**
     * @param msgTranslationUrl The msgTranslationUrl
     */
    public void setMsgTranslationUrl(String msgTranslationUrl) {
        this.msgTranslationUrl = msgTranslationUrl;
    }

    public String getMsgDay() {
        return msgDay;
    }

    public void setMsgDay(String msgDay) {
        this.msgDay = msgDay;
    }

    public boolean isSameLanguage() {
        return sameLanguage;
    }

    public void setSameLanguage(boolean sameLanguage) {
        this.sameLanguage = sameLanguage;
    }

    public boolean isOwnChat() {
        return ownChat;
    }

    public void setOwnChat(boolean ownChat) {
        this.ownChat = ownChat;
    }

    /**
     * Getter only; the link can be set only through the constructor.
     */
    public ChatItem.MessageLink getMsgLink() {
        return msgLink;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ChatItem.SocialMedia> getMsgSocialMedia() {
        return msgSocialMedia;
    }

    /**
     * Replaces the reference; a null is stored as is.
     */
    public void setMsgSocialMedia(List<ChatItem.SocialMedia> msgSocialMedia) {
        this.msgSocialMedia = msgSocialMedia;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * Stores the value without validation.
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    /**
     * Independent of localFilePath; setting one leaves the other unchanged.
     */
    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * Independent of attachmentUrl; neither setter checks the other field.
     */
    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
