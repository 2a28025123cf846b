package com.ixvoza.application.smapi;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Smapi Event. The mandatory values are mapped to their SMAPI names for gson; additional values are kept
 * separately as string pairs
 */
public class SmapiEvent {

    @SerializedName("x-vf-trace-timestamp")
    Date timeStamp;
    @SerializedName("x-vf-trace-transaction-id")
    String transactionId;
    @SerializedName("event-type")
    String eventType;
    @SerializedName("x-vf-trace-subject-id")
    String subject;
    @SerializedName("x-vf-trace-subject-region")
    String region;
    @SerializedName("event-action")
    String action;
    // not serialised by gson directly; these are added after the mandatory fields when the json is built
    private transient Map<String, String> fields = new HashMap<>();

    /**
     * This is the live map, so entries added through it are written to the JSON. A key equal to a
     * mandatory SMAPI name replaces that value in the output.
     */
    public Map<String, String> getFields() {
        return fields;
    }

    public SmapiEvent eventType(String event){
        eventType = event;
        return this;
    }

    public SmapiEvent addTransactionId(String txnId){
        transactionId = txnId;
        return this;
    }
    /**
     * This is the time of this call, not of delivery, because events wait in a buffer. Fields left
     * null are left out of the JSON.
     */
    public SmapiEvent addTimestamp(){
        timeStamp = new Date();
        return this;
    }
    public SmapiEvent subject(String subject){
        this.subject = subject;
        return this;
    }
    public SmapiEvent region(String region){
        this.region = region;
        return this;
    }
    public SmapiEvent action(String action){
        this.action = action;
        return this;
    }
    /**
     * If a name is added twice, the last value wins.
     */
    public SmapiEvent add(String name, String value){
        fields.put(name, value);
        return this;
    }
}
