/*
 * Reply whose "msg success" key, which contains a space, is mapped onto msgSuccess.
 */
package com.velvania.velvania.model.network;

import com.google.gson.annotations.SerializedName;

public class SendMessageResponse{

	@SerializedName("msg success")
	public String msgSuccess;

}
