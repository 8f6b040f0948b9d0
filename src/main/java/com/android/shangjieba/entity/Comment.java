/*
 * Carries one comment record as eight independent string fields with getters and setters and no
 * logic; the time, the IDs and the commented-on type are all kept as unparsed text.
 */
package com.android.shangjieba.entity;

public class Comment {
    private String id;
    private String user_id;
    private String user_name;
    private String user_img_small;
    private String comment;
    /**
     * commentable_type and commentable_id are set separately; nothing here keeps the pair
     * consistent or checks that either is present.
     */
    private String commentable_type;
    private String commentable_id;
    /**
     * Stored exactly as given; no time format is assumed or checked.
     */
    private String created_time;

    /**
     * Leaves every field null, so a Comment built here and only partly filled returns null from
     * the getters that were never set.
     */
    public Comment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_img_small() {
        return user_img_small;
    }

    public void setUser_img_small(String user_img_small) {
        this.user_img_small = user_img_small;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentable_type() {
        return commentable_type;
    }

    public void setCommentable_type(String commentable_type) {
        this.commentable_type = commentable_type;
    }

    public String getCommentable_id() {
        return commentable_id;
    }

    public void setCommentable_id(String commentable_id) {
        this.commentable_id = commentable_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

}
