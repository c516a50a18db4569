package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stands in for the missing model of a user in the friends table (friends and followed users).
 * Field names are the friends table's columns and the JSON keys Gson reads (searchUser, login and
 * register replies). Numbers are boxed and stay null when a key is absent.
 */
public class Friends {
    /**
     * The server's user JSON names fbId, friendNo and photo facebookId, userNo and photoPath
     * (see ModelLab.addOrUpdateFriendFromServerToFriendTable); either spelling is read.
     */
    @SerializedName(value = "fbId", alternate = {"facebookId"})
    private String fbId;
    @SerializedName(value = "friendNo", alternate = {"userNo"})
    private Integer friendNo;
    private Integer gender;
    private String name;
    @SerializedName(value = "photo", alternate = {"photoPath"})
    private String photo;
    private Integer userType;
    private String userId;
    private String selfIntro;

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public Integer getFriendNo() {
        return friendNo;
    }

    public void setFriendNo(Integer friendNo) {
        this.friendNo = friendNo;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSelfIntro() {
        return selfIntro;
    }

    public void setSelfIntro(String selfIntro) {
        this.selfIntro = selfIntro;
    }
}
