/*
 * Holds a page number and a page size for a paged request; the sample uses 1 and 400, and there
 * are no accessors.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class TeacherFamousBean implements Serializable {

    /**
     * page : 1
     * pagesize : 400
     */

    private int page;
    private int pagesize;

    public TeacherFamousBean(int page, int pagesize) {
        this.page = page;
        this.pagesize = pagesize;
    }
}
