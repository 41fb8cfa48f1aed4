/*
 * Carries a page number, page size, keyword, grade and teacher id. It is built either all at once
 * or field by field through setters, and toString prints it.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class PageBean implements Serializable {
    private int page;
    private int pagesize;
    private String keywords; // 关键词
    private int grade; // 年级
    private int teacherid; // id

    /**
     * page and pagesize are adjacent ints, as are grade and teacherid, so swapping either pair
     * compiles silently.
     */
    public PageBean(int page, int pagesize, String keywords, int grade, int teacherid) {
        this.page = page;
        this.pagesize = pagesize;
        this.keywords = keywords;
        this.grade = grade;
        this.teacherid = teacherid;
    }

    /**
     * Leaves page, pagesize, grade and teacherid at 0 and keywords at null until the setters are
     * called.
     */
    public PageBean() {

    }

    /**
     * Only keywords is quoted, so a null keyword prints as the word null inside quotes.
     */
    @Override
    public String toString() {
        return "PageBean{" +
                "page=" + page +
                ", pagesize=" + pagesize +
                ", keywords='" + keywords + '\'' +
                ", grade=" + grade +
                ", teacherid=" + teacherid +
                '}';
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setTeacherid(int teacherid) {
        this.teacherid = teacherid;
    }

    public int getPage() {
        return page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getGrade() {
        return grade;
    }

    public int getTeacherid() {
        return teacherid;
    }
}
