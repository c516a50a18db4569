/*
 * Pairs an email address with an int type, set by the constructor.
 */
package com.velvania.velvania.model;

public class ContactUserEmail {
    public String address;
    public int type;

    public ContactUserEmail(String address, int type) {
        this.address = address;
        this.type = type;
    }
}
