/*
 * Read-only detail record with mobile, headerpic, status, url, title and content Strings, plus a
 * list of FamilyChildrenInfo. Nothing in the class fills its fields, so children reads null, not
 * an empty list, when it was never set.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class FamilyDetailData {
    private String mobile;
    private String headerpic;
    private String status;
    private List<FamilyChildrenInfo> children;
    private String url;
    private String title;
    private String content;

    public String getMobile() {
        return mobile;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public String getStatus() {
        return status;
    }

    public List<FamilyChildrenInfo> getChildren() {
        return children;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
