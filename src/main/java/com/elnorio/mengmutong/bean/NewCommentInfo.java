/*
 * Holds one comment: an id, an author name and picture, the text, a reply text, and two ints for a
 * count and a flag. The constructor sets them all, and plain accessors expose them.
 */
package com.elnorio.mengmutong.bean;

public class NewCommentInfo {
    private int comment_id;
    private String header_img;
    private String person_name;
    private String content;
    private String author_answer;
    /**
     * assist_num and is_assist are set separately, so changing one through its setter never
     * adjusts the other. Callers that toggle the flag must update the count themselves.
     */
    private int assist_num;
    /**
     * An int rather than a boolean, so any value can be stored; nothing restricts it to 0 or 1.
     */
    private int is_assist;

    public NewCommentInfo(int comment_id, String header_img, String person_name, String content, String author_answer, int assist_num, int is_assist) {
        this.comment_id = comment_id;
        this.header_img = header_img;
        this.person_name = person_name;
        this.content = content;
        this.author_answer = author_answer;
        this.assist_num = assist_num;
        this.is_assist = is_assist;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getHeader_img() {
        return header_img;
    }

    public void setHeader_img(String header_img) {
        this.header_img = header_img;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor_answer() {
        return author_answer;
    }

    public void setAuthor_answer(String author_answer) {
        this.author_answer = author_answer;
    }

    public int getAssist_num() {
        return assist_num;
    }

    public void setAssist_num(int assist_num) {
        this.assist_num = assist_num;
    }

    public int getIs_assist() {
        return is_assist;
    }

    public void setIs_assist(int is_assist) {
        this.is_assist = is_assist;
    }
}
