/*
 * A message participant: user number, display name and photo path.
 */
package com.velvania.velvania.model.network;

public class MsgUser {
    public Integer userNo;
    public String name;
    public String photoPath;
}
