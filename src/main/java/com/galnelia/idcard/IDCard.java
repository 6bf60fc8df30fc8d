/*
 * A mutable holder for the fields read from an identity card, with every field starting as an
 * empty string. clear() resets an instance for reuse, and the two static helpers turn a card into
 * JSON and back with Gson.
 */
package com.galnelia.idcard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class IDCard {

    public String id = "";
    public String name = "";
    public String sex = "";
    public String sexCode = "";
    public String nation = "";
    public String nationCode = "";
    public String birthday = "";
    public String address = "";
    public String organ = "";
    public String startDate = "";
    public String endDate = "";
    public String photoPath = "";
    public String headPath = "";
    public String photoBase64 = "";
    public String headBase64 = "";

    /**
     * Resets every field to the empty string, so a reused instance keeps no value from the
     * previous card.
     */
    public void clear() {
        this.id = "";
        this.name = "";
        this.sex = "";
        this.sexCode = "";
        this.nation = "";
        this.nationCode = "";
        this.birthday = "";
        this.address = "";
        this.organ = "";
        this.startDate = "";
        this.endDate = "";
        this.photoPath = "";
        this.headPath = "";
        this.photoBase64 = "";
        this.headBase64 = "";
    }

    /**
     * 将对象转换成json字符串
     */
    public static String toJson(IDCard card){
        String result = "";
        // A null card gives an empty string, not Gson's "null" text.
        if (card == null) {
            return result;
        }

        Gson gson = new Gson();
        result = gson.toJson(card);
        return result;
    }

    /**
     * json字符串转对象
     */
    public static IDCard fromJson(String json){
        Gson gson = new Gson();
        // Gson builds the object through the no-argument constructor, so any field missing from
        // the JSON keeps its "" default. A null json gives null.
        IDCard card = gson.fromJson(json,new TypeToken<IDCard>(){}.getType());
        return card;
    }

}
