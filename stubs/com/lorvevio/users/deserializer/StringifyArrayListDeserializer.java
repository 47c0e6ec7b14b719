// Stand-in for the com.lorvevio SDK (not served): reads a StringifyArrayList from "a,b,c" or a JSON array.
package com.lorvevio.users.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.lorvevio.core.helper.StringifyArrayList;

import java.lang.reflect.Type;

public class StringifyArrayListDeserializer implements JsonDeserializer<StringifyArrayList<String>> {
    @Override
    public StringifyArrayList<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        StringifyArrayList<String> list = new StringifyArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) list.add(e.getAsString());
        } else if (!json.isJsonNull() && !json.getAsString().isEmpty()) {
            for (String s : json.getAsString().split(",")) list.add(s.trim());
        }
        return list;
    }
}
