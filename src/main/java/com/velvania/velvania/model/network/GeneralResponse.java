/*
 * Generic reply that keeps both success and error as strings.
 */
package com.velvania.velvania.model.network;

public class GeneralResponse {
    public String success;
    public String error;
}
