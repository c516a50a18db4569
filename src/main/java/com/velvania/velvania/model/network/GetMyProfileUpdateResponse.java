/*
 * Profile refresh reply: status and timestamp strings, the user and friends kept as raw JSON
 * objects, a suTo JSON array, and counts of followers and collected trips.
 */
package com.velvania.velvania.model.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMyProfileUpdateResponse {
    public String success;
    public String update;
    public String lastFriendInfoUpdate;
    public String lastRequest;
    public String toRemoveSudo;
    @SerializedName("user")
    public JsonObject user;
    public List<JsonObject> friends;
    public JsonArray suTo;

    public Integer followersCount;
    public Integer tripsCollectedCount;
}
