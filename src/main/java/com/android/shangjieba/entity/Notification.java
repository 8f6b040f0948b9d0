/*
 * Holds one notification: a type string, an Item object and a creation-time string, each with a
 * plain getter and setter.
 */
package com.android.shangjieba.entity;

public class Notification {
    /**
     * The type string is stored apart from notified_object, and nothing checks that the two agree.
     */
    private String notified_object_type;
    private Item notified_object;
    private String created_at;

    public String getNotified_object_type() {
        return notified_object_type;
    }

    public void setNotified_object_type(String notified_object_type) {
        this.notified_object_type = notified_object_type;
    }

    public Item getNotified_object() {
        return notified_object;
    }

    public void setNotified_object(Item notified_object) {
        this.notified_object = notified_object;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }


}
