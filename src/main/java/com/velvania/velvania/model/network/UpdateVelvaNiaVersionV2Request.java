/*
 * Request reporting locale and thVersion for the caller's userNo and digest.
 */
package com.velvania.velvania.model.network;

public class UpdateVelvaNiaVersionV2Request{

	private Integer deviceType;
	private String locale;
	private String thVersion;

	//Hidden User No
	private Integer userNo;
	private String digest;

	public UpdateVelvaNiaVersionV2Request(Integer userNo, String digest, String locale, String thVersion ) {
		// deviceType is always 1 here. Callers cannot pass another value, because no argument or
		// setter reaches this field.
		this.deviceType = 1;
		this.locale = locale;
		this.thVersion = thVersion;

		this.userNo = userNo;
		this.digest = digest;
	}
}
