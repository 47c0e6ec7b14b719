/*
 * Wraps one VoiceCallModel; the getter creates and keeps an empty one instead of returning null.
 */
package my.altetia.altetia.model;

public class VoiceCallChatModel {
    private VoiceCallModel voicecall;

    public VoiceCallModel getVoiceCallModel() {
        if (voicecall == null)
            voicecall = new VoiceCallModel();
        return voicecall;
    }
}
