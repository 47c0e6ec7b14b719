package com.minoza.player.utils;

import android.util.Base64;

import com.minoza.player.model.DrmMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class DrmUtils {

    /**
     * Reads the Base64 DrmMessage (a JSON object named as DrmMessage's fields), or the payload of a JWT
     * that carries it. Returns null when the string is not such a message.
     */
    public static DrmMessage parseDrmString(String axDrmMessage) {
        if (axDrmMessage == null) {
            return null;
        }
        String[] parts = axDrmMessage.trim().split("\\.");
        String encoded = parts.length == 3 ? parts[1] : axDrmMessage.trim();
        try {
            byte[] json = Base64.decode(encoded.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
            JSONObject object = new JSONObject(new String(json, StandardCharsets.UTF_8));
            DrmMessage message = new DrmMessage();
            message.version = object.optString("version", null);
            message.comKeyId = object.optString("comKeyId", null);
            message.persistent = object.optBoolean("persistent");
            message.keysBasedOnRequest = object.optBoolean("keysBasedOnRequest");
            return message;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
