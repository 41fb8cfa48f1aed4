/*
 * Response whose result is a list of StudentCommentInfo, beside the common error fields.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class CommentOrAnswerResult extends BaseResult {
    private List<StudentCommentInfo> result;

    public List<StudentCommentInfo> getResult() {
        return result;
    }
}
