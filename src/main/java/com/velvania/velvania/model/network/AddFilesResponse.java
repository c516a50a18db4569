/*
 * Holds the reply to a file upload: a file number kept as a string and an integer success value.
 */
package com.velvania.velvania.model.network;

public class AddFilesResponse {

    public String fileNo;
    public Integer success;
}
