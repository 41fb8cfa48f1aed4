/*
 * One public notice as read from a reply: id, title, department name, creation time, description
 * and status.
 */
package com.elnorio.mengmutong.bean;

public class PublicNoticesInfo {
    private int id;
    private String title;
    private String department_name;
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String create_time;
    private String description;
    /**
     * A raw int, read back as given; this class gives its values no meaning.
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
