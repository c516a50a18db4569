package com.velvania.velvania.model.network;

/**
 * Holds three boolean results from an add-friend call; each one reads false if absent.
 */
public class AddFriendServerResponse {
    public boolean result;
    public boolean userSaveResult;
    public boolean friendSaveResult;
}
