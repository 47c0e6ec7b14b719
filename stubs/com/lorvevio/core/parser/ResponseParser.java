// Stand-in for the com.lorvevio SDK (not served): turns a reply body into the query's result with Gson.
package com.lorvevio.core.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

public class ResponseParser {
    private Class<?> deserializer;
    private Gson gson = new Gson();

    public interface Wrap {
        Object getEntity();
    }

    public void setDeserializer(Class<?> deserializer) {
        this.deserializer = deserializer;
    }

    public void initParser(Class<?> deserializer, Class<?> adapterType, Object typeAdapter) {
        this.deserializer = deserializer;
        gson = new GsonBuilder().registerTypeAdapter(adapterType, typeAdapter).create();
    }

    public Object parse(byte[] body, Object original) {
        if (deserializer == null || body.length == 0) return original;
        Object result = gson.fromJson(new String(body, StandardCharsets.UTF_8), deserializer);
        return result instanceof Wrap ? ((Wrap) result).getEntity() : result;
    }
}
