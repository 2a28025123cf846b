package com.ixvoza.application.smapi.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixvoza.application.smapi.SmapiEvent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Separate out the specifics of building a Json payload to deliver to SMAPI.
 *
 */
class JsonHelper {
    /**
     * The 'Z' is quoted text, not a zone offset, so dates are written and read in UTC
     * (UtcDateAdapter).
     */
    static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * This assembles the GSON payload for SMAPI from the events.
     * The mandatory, typed fields are serialised first and the additional string fields
     * of each event are appended after them.
     *
     * @param events events to generate
     * @return Json array
     */
    String getJson(List<SmapiEvent> events) {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(Date.class, new UtcDateAdapter())
                .setPrettyPrinting();
        Gson gson = builder.create();

        JsonArray eventArray = new JsonArray();
        for (SmapiEvent event : events) {
            // Gson skips the transient extra-fields map and null fields here. The extras are then
            // added flat beside the mandatory ones.
            JsonElement mainFields = gson.toJsonTree(event);
            JsonObject eventObject = mainFields.getAsJsonObject();
            for (final String name : event.getFields().keySet()) {
                eventObject.addProperty(name, event.getFields().get(name));
            }
            eventArray.add(eventObject);
        }
        // An empty list gives "[]". Pretty printing adds line breaks to the request body.
        return gson.toJson(eventArray);
    }

    /**
     * convenience method to parse a json array back into events
     * @param json the String representing the events
     * @return the list of events
     */
    List<SmapiEvent> fromJson(String json){
        Type collectionType = new TypeToken<List<SmapiEvent>>(){}.getType();

        // With no arguments, transient fields are no longer excluded. The flat extra properties
        // written by getJson match no field and are dropped, so a round trip loses them.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithModifiers()
                .registerTypeAdapter(Date.class, new UtcDateAdapter());
        Gson gson = builder.create();
        return gson.fromJson(json, collectionType);
    }

    /**
     * Writes and reads dates in FORMAT, in UTC.
     */
    private static class UtcDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        private final SimpleDateFormat format = new SimpleDateFormat(FORMAT);

        UtcDateAdapter() {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(format.format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                return format.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }


}
