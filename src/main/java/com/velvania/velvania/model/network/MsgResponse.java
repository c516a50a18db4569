/*
 * One message with its sender and recipients, and data typed only as Object.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Msg;

import java.util.List;

public class MsgResponse {
    public Msg msg;
    public MsgUser sender;
    public List<MsgUser> recipients;
    public Object data;
}
