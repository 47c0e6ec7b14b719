/*
 * Gson deserializer that turns a JSON string into the LorvevioFileStatus whose caption equals it,
 * checking the constants in declaration order and stopping at the first match.
 */
package com.lorvevio.storage.deserializer;

import com.lorvevio.storage.model.LorvevioFileStatus;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class FileStatusDeserializer implements JsonDeserializer<LorvevioFileStatus> {

    @Override
    public LorvevioFileStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
        // Unknown captions fall back to UNCOMPLETE instead of failing, so an unrecognised string
        // still yields a status.
        LorvevioFileStatus status = LorvevioFileStatus.UNCOMPLETE;

        for (LorvevioFileStatus fileStatus: LorvevioFileStatus.values()) {
            if (fileStatus.getCaption().equals(json.getAsString())) {
                status = fileStatus;
                break;
            }
        }

        return status;
    }
}
