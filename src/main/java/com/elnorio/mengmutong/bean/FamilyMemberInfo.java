/*
 * Read-only family member record of five Strings. id, status and create_time are text too, so any
 * numeric or date use needs parsing.
 */
package com.elnorio.mengmutong.bean;

public class FamilyMemberInfo {
    private String id;
    private String mobile;
    private String headerpic;
    private String status;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }
}
