/*
 * Public-field holder for a contact's id, name, emails and photo Uri.
 */
package com.velvania.velvania.model;

import android.net.Uri;

import java.util.List;

public class ContactUser {
    public String id;
    public String name;
    public List<ContactUserEmail> emails;
    public Uri photo;
}
