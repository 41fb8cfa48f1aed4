/*
 * Represents one student's submission: its ids, status, text content, submit and review times,
 * score and review text, the student's name and picture, like state, media paths, attachment
 * strings, and a list of StudentCommentInfo comments. Beside the payload keys listed below, it
 * carries isPlayAudio and audio_size, which the sample does not show. Each value is stored by the
 * constructor or a setter and handed back unchanged by its getter. Nothing is validated, converted
 * or derived, and lists are kept by reference.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class StuHomeworkInfo {
    /**
     * id : 1
     * zuoye_id : 1
     * classes_id : 1
     * student_id : 1
     * student_ucenter_uid : 1
     * status : 1
     * content : 作业提交的内容
     * submit_uid : 11
     * submit_time : 2017-05-12 03:40:11
     * read_time : 2017-05-14 05:23:41
     * score : 100
     * read_content : 作业批改时老师写的评价内容
     * student_real_name : 学生姓名
     * student_header_pic :
     * create_time_text : 2017-07-04 09:49
     * is_like :
     * like :
     * video_path :
     * audio_path : /se5ejr/alpha/folder/f_zy_student/audio/022c8dfb3b0bb91e
     * attach :
     * comment :
     * is_self : 是否是自己的作业 1：
     */

    private int id;
    private int zuoye_id;
    /**
     * The ids sit side by side as plain ints, so passing one where another is expected compiles
     * and goes unnoticed.
     */
    private int classes_id;
    private int student_id;
    private int student_ucenter_uid;
    private int status;
    private String content;
    private int submit_uid;
    /**
     * submit_time and read_time are text as received, in year-month-day hour:minute:second form
     * per the sample; comparing them compares strings, which orders correctly only while that
     * fixed-width form holds.
     */
    private String submit_time;
    private String read_time;
    /**
     * The sample score is 100, but no range is enforced; any int is stored.
     */
    private int score;
    private String read_content;
    private String student_real_name;
    private String student_header_pic;
    /**
     * A separate preformatted string to minute precision, set independently of submit_time.
     */
    private String create_time_text;
    /**
     * is_like is an int while like is a String; they are set independently, and nothing keeps them
     * consistent.
     */
    private int is_like;
    private String like;
    private String video_path;
    private String audio_path;
    /**
     * attach holds plain strings and comment holds StudentCommentInfo items; both are stored by
     * reference, so editing the caller's list changes what this object returns.
     */
    private List<String> attach;
    private List<StudentCommentInfo> comment;
    /**
     * Not among the sample payload keys; no other field depends on it, and its value comes only
     * from the constructor or setPlayAudio.
     */
    private boolean isPlayAudio;
    private int is_self;
    /**
     * Also absent from the sample; held as an int with no unit stated in the code.
     */
    private int audio_size;

    /**
     * Twenty-four arguments in field order, many of them adjacent ints or Strings, so a swapped
     * pair compiles without error; check the order against the field list when calling or changing
     * it.
     */
    public StuHomeworkInfo(int id, int zuoye_id, int classes_id, int student_id, int student_ucenter_uid, int status, String content, int submit_uid, String submit_time, String read_time, int score, String read_content, String student_real_name, String student_header_pic, String create_time_text, int is_like, String like, String video_path, String audio_path, List<String> attach, List<StudentCommentInfo> comment, boolean isPlayAudio, int is_self, int audio_size) {
        this.id = id;
        this.zuoye_id = zuoye_id;
        this.classes_id = classes_id;
        this.student_id = student_id;
        this.student_ucenter_uid = student_ucenter_uid;
        this.status = status;
        this.content = content;
        this.submit_uid = submit_uid;
        this.submit_time = submit_time;
        this.read_time = read_time;
        this.score = score;
        this.read_content = read_content;
        this.student_real_name = student_real_name;
        this.student_header_pic = student_header_pic;
        this.create_time_text = create_time_text;
        this.is_like = is_like;
        this.like = like;
        this.video_path = video_path;
        this.audio_path = audio_path;
        this.attach = attach;
        this.comment = comment;
        this.isPlayAudio = isPlayAudio;
        this.is_self = is_self;
        this.audio_size = audio_size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZuoye_id() {
        return zuoye_id;
    }

    public void setZuoye_id(int zuoye_id) {
        this.zuoye_id = zuoye_id;
    }

    public int getClasses_id() {
        return classes_id;
    }

    public void setClasses_id(int classes_id) {
        this.classes_id = classes_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getStudent_ucenter_uid() {
        return student_ucenter_uid;
    }

    public void setStudent_ucenter_uid(int student_ucenter_uid) {
        this.student_ucenter_uid = student_ucenter_uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSubmit_uid() {
        return submit_uid;
    }

    public void setSubmit_uid(int submit_uid) {
        this.submit_uid = submit_uid;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRead_content() {
        return read_content;
    }

    public void setRead_content(String read_content) {
        this.read_content = read_content;
    }

    public String getStudent_real_name() {
        return student_real_name;
    }

    public void setStudent_real_name(String student_real_name) {
        this.student_real_name = student_real_name;
    }

    public String getStudent_header_pic() {
        return student_header_pic;
    }

    public void setStudent_header_pic(String student_header_pic) {
        this.student_header_pic = student_header_pic;
    }

    public String getCreate_time_text() {
        return create_time_text;
    }

    public void setCreate_time_text(String create_time_text) {
        this.create_time_text = create_time_text;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }


    public List<String> getAttach() {
        return attach;
    }

    public void setAttach(List<String> attach) {
        this.attach = attach;
    }

    public List<StudentCommentInfo> getComment() {
        return comment;
    }

    public void setComment(List<StudentCommentInfo> comment) {
        this.comment = comment;
    }

    /**
     * The getter isPlayAudio and the setter setPlayAudio describe a bean property named playAudio,
     * not isPlayAudio, which matters to any tool that maps by accessor names.
     */
    public boolean isPlayAudio() {
        return isPlayAudio;
    }

    /**
     * Assigns without this because the parameter name playAudio differs from the field name.
     */
    public void setPlayAudio(boolean playAudio) {
        isPlayAudio = playAudio;
    }

    public int getIs_self() {
        return is_self;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public int getAudio_size() {
        return audio_size;
    }

    public void setAudio_size(int audio_size) {
        this.audio_size = audio_size;
    }
}
