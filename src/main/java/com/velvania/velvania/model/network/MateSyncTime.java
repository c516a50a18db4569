/*
 * Ties a trip number and mateRecNo to a lastSync string under its own row number.
 */
package com.velvania.velvania.model.network;

public class MateSyncTime {
    public Integer mateSyncTimeNo;
    public Integer tripNo;
    public Integer mateRecNo;
    public String lastSync;
}
