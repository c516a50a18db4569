/*
 * Request body carrying userNo, digest and a url. The fields are private and are set only through
 * the constructor.
 */
package com.velvania.velvania.model.network;

public class SeeCommentWithURLRequest{

	//Hidden User No
	private Integer userNo;
	private String digest;

	private String url;

	public SeeCommentWithURLRequest(Integer userNo, String digest, String url ) {
		this.userNo = userNo;
		this.digest = digest;
		this.url = url;
	}
}
