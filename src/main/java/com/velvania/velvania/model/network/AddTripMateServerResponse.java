/*
 * Holds the add-mate reply, whose single JSON key contains a space and is therefore bound through
 * @SerializedName.
 */
package com.velvania.velvania.model.network;

import com.google.gson.annotations.SerializedName;

public class AddTripMateServerResponse {
    @SerializedName("mate success")
    public String mateSuccess;
}
