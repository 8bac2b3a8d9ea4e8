/*
 * Holds one user's fields as read back from a database snapshot. The fields keep the stored key
 * names, such as thumb_image, so a snapshot can fill them directly, and a record without an age
 * leaves age at 0.
 */
package com.alvoza.alvoza.Models;

/**
 * A user as stored under users/&lt;id&gt;.
 */
public class Item_Nearby_Model {

    private String name;
    private int age;
    private String thumb_image;
    private String device_token;

    public Item_Nearby_Model() {
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getDevice_token() {
        return device_token;
    }
}
