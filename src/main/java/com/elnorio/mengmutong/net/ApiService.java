/*
 * Wraps the app's server calls behind one lazily created shared instance. Most methods read the
 * login token from SharedPreferenceHelper and build a JSON body holding a method name, params and
 * token, either through a bean serialized by JsonUtils or by string concatenation. They set
 * request type 0 on the OkHttpProcessor singleton and post the body through ProcessorProxy with a
 * typed ApiCallback. Most callbacks turn the outcome into an android.os.Message on the caller's
 * Handler, with the parsed result or error text in obj and a success/failure what pair that varies
 * by method, so the receiving Handler must switch on exactly these codes. Most posts go to
 * AppConstants.areaDomain plus the shared JSON path; the two uploads use UploadClient and parse
 * the raw reply with org.json.
 */
package com.elnorio.mengmutong.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnorio.mengmutong.listener.DownloadCallback;
import com.elnorio.mengmutong.listener.UploadCallback;
import com.elnorio.mengmutong.bean.AddFamilyMemberData;
import com.elnorio.mengmutong.bean.AddFamilyMemberRequest;
import com.elnorio.mengmutong.bean.AddLikeResult;
import com.elnorio.mengmutong.bean.AddLogReq;
import com.elnorio.mengmutong.bean.AreaBean;
import com.elnorio.mengmutong.bean.AreaParams;
import com.elnorio.mengmutong.bean.AreaRequestBean;
import com.elnorio.mengmutong.bean.ArgueFamilyInviteDataReq;
import com.elnorio.mengmutong.bean.ArgueFamilyInviteRequest;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BaseResult;
import com.elnorio.mengmutong.bean.BeanAddLiveCommentResult;
import com.elnorio.mengmutong.bean.BeanCommentsListResult;
import com.elnorio.mengmutong.bean.BeanCourseDetailListResult;
import com.elnorio.mengmutong.bean.BeanDictListResult;
import com.elnorio.mengmutong.bean.BeanLiveCourseListResult;
import com.elnorio.mengmutong.bean.BeanQualityCourseListResult;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.BeanSuperintendentCommentsListResult;
import com.elnorio.mengmutong.bean.BeanTeacherListResult;
import com.elnorio.mengmutong.bean.BeanUserResult;
import com.elnorio.mengmutong.bean.BindAndUnbindInfo;
import com.elnorio.mengmutong.bean.ChildListResultInfo;
import com.elnorio.mengmutong.bean.ChildLiveResultInfo;
import com.elnorio.mengmutong.bean.CommentAssistRequest;
import com.elnorio.mengmutong.bean.CommentOrAnswerReq;
import com.elnorio.mengmutong.bean.CommentOrAnswerResult;
import com.elnorio.mengmutong.bean.DelFamilyMemberRequest;
import com.elnorio.mengmutong.bean.DelFamilyRequestData;
import com.elnorio.mengmutong.bean.DeviceParams;
import com.elnorio.mengmutong.bean.DeviceTokenInfo;
import com.elnorio.mengmutong.bean.DeviceTokenResultInfo;
import com.elnorio.mengmutong.bean.FamilyAddResult;
import com.elnorio.mengmutong.bean.FamilyDetailReq;
import com.elnorio.mengmutong.bean.FamilyDetailResult;
import com.elnorio.mengmutong.bean.FamilyMembersResult;
import com.elnorio.mengmutong.bean.FileUploadResult;
import com.elnorio.mengmutong.bean.HomeworkDetailResult;
import com.elnorio.mengmutong.bean.HomeworkListRequest;
import com.elnorio.mengmutong.bean.HomeworkListResult;
import com.elnorio.mengmutong.bean.HomeworkMsgDetailResult;
import com.elnorio.mengmutong.bean.HomeworkMsgReq;
import com.elnorio.mengmutong.bean.HomeworkMsgResult;
import com.elnorio.mengmutong.bean.HomeworkTopMsgResult;
import com.elnorio.mengmutong.bean.IdInfo;
import com.elnorio.mengmutong.bean.IdRequest;
import com.elnorio.mengmutong.bean.LiveHeraldResult;
import com.elnorio.mengmutong.bean.LiveSimpleDetailResult;
import com.elnorio.mengmutong.bean.LoveResultInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.bean.NewCommentResult;
import com.elnorio.mengmutong.bean.NewDynamicInfo;
import com.elnorio.mengmutong.bean.NewNoticesInfo;
import com.elnorio.mengmutong.bean.NewNoticesResultInfo;
import com.elnorio.mengmutong.bean.NoticeCommentSendRequest;
import com.elnorio.mengmutong.bean.ParamsRequestInfo;
import com.elnorio.mengmutong.bean.PictureInfo;
import com.elnorio.mengmutong.bean.PublicNoticeDetailRequest;
import com.elnorio.mengmutong.bean.PublicNoticeDetailResult;
import com.elnorio.mengmutong.bean.PublicNoticesListResult;
import com.elnorio.mengmutong.bean.PublicNoticesRequest;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.bean.ResultHotkeywordsListBean;
import com.elnorio.mengmutong.bean.ServerConfigureInfo;
import com.elnorio.mengmutong.bean.SignatureListResult;
import com.elnorio.mengmutong.bean.StuHomeworkListResult;
import com.elnorio.mengmutong.bean.StuHomeworksReq;
import com.elnorio.mengmutong.bean.StudentIdInfo;
import com.elnorio.mengmutong.bean.StudentUpDownResult;
import com.elnorio.mengmutong.bean.SubjectResult;
import com.elnorio.mengmutong.bean.SubmitHomeworkReq;
import com.elnorio.mengmutong.bean.SubmitHomeworkResult;
import com.elnorio.mengmutong.bean.UpHeadImageInfo;
import com.elnorio.mengmutong.bean.UpSignatureAddressRequest;
import com.elnorio.mengmutong.bean.UpdateApk;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveAddRequest;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveAddResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveDetailResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveEditRequest;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveInfoListResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveListRequest;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveStudentListResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveTypeResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherListResult;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfoListResult;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfoResult;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：统一处理接口数据
 */

public class ApiService {
    /**
     * Holds the one shared object, created on the first getInstance call and reused afterwards; no
     * method keeps per-request data in fields, so every request's state lives only in its local
     * variables and anonymous callback.
     */
    private static ApiService instance;
    private String tag = "NetApi";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ApiService() {
    }

    /**
     * Builds the instance the first time it finds the field null and returns that same object on
     * every later call.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /**
     * Sends caller-built JSON and parses the reply as BeanUserResult. Unlike most methods here,
     * the base address comes from the domain stored under area_domain_key, not
     * AppConstants.areaDomain. Success reaches the Handler as what 0 with the result in obj;
     * failure as what 1 with the error text.
     */
    public void postUserBean(String json, final Handler handler) {
        Log.d("NetApi", "postUserBean json:" + json);

        // The request type is a setting on a shared singleton, so each method here sets it again
        // just before posting instead of relying on an earlier call having set it.
        OkHttpProcessor.getInstance().setRequestType(0);
        // The empty-string default means an unset domain yields just the path, rather than the
        // text null glued onto it, as a null default would give through string concatenation.
        String domain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
        ProcessorProxy.getInstance().post(domain + "/service/mengmu/api/json/", json, new ApiCallback<BeanUserResult>() {
            @Override
            public void onSuccess(BeanUserResult obj) {
                // Message.obtain(handler, 0) takes a pooled message already targeted at this
                // handler; sendMessage then delivers it on the handler's Looper thread, which is
                // how results reach UI code from the network callback.
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                // The failure path uses the same Handler, but obj is a String here and a
                // BeanUserResult on code 0, so the receiver must cast obj according to what.
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller JSON to any address the caller names and parses the reply as the generic
     * BeanResult, with the same 0 and 1 codes as the other generic posts.
     */
    public void postJsonToUrl(String url, String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        ProcessorProxy.getInstance().post(url, json, new ApiCallback<BeanResult>() {
            @Override
            public void onSuccess(BeanResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the request itself from domain and area_code instead of taking JSON, posts it to the
     * url given, and reports with codes 2 and 3 rather than 0 and 1. The handler may be null.
     */
    @SuppressWarnings("all")
    public void getAreaList(String domain, String url, String area_code, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);
        AreaParams params = new AreaParams(domain, area_code);
        // The bean pairs the fixed method name base.project.area with an empty second argument and
        // the params; JsonUtils turns the whole bean into the body.
        AreaRequestBean areaRequestBean = new AreaRequestBean("base.project.area", "", params);
        String json = JsonUtils.getInstance().toJson(areaRequestBean);
        // If serialization gives null or empty text, nothing is posted and the Handler receives no
        // message with either code.
        if (!TextUtils.isEmpty(json))
            ProcessorProxy.getInstance().post(url, json, new ApiCallback<AreaBean>() {
                @Override
                public void onSuccess(AreaBean obj) {
                    // A null handler drops the success result as well, the same way the error path
                    // below does.
                    if (handler != null) {
                        Message msg = Message.obtain(handler, 2);
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(String obj) {
                    if (handler != null) {//如果handler 为null，则应答错误内容不发消息给UI线程
                        Message msg = Message.obtain(handler, 3);
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }
            });
    }

    /**
     * Posts caller-built JSON to the area endpoint and parses the reply as BeanDictListResult;
     * which dictionary is fetched depends only on the method and params inside the caller's JSON.
     */
    public void getDictList(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);
        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanDictListResult>() {
            @Override
            public void onSuccess(BeanDictListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same shape as getDictList but parses BeanTeacherListResult; the caller's JSON decides the
     * server method, and this wrapper only fixes the endpoint and the result type.
     */
    public void getTeacherList(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanTeacherListResult>() {
            @Override
            public void onSuccess(BeanTeacherListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Caller-built JSON in, BeanQualityCourseListResult out, reported with 0 for success and 1
     * with error text for failure.
     */
    public void getQualityCourseList(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanQualityCourseListResult>() {
            @Override
            public void onSuccess(BeanQualityCourseListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Caller-built JSON in, BeanLiveCourseListResult out, on the same 0 and 1 codes as the other
     * generic posts.
     */
    public void getLiveCourseList(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanLiveCourseListResult>() {
            @Override
            public void onSuccess(BeanLiveCourseListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds its own body rather than taking JSON, and sends nothing at all when no token is
     * stored. Replies are LiveHeraldResult on what 0 and error text on 1, using unpooled messages.
     */
    public void getForecastCourses(int page, final int pagesize, String keywords, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        // The null default means a missing token skips the request and the Handler hears nothing;
        // an empty stored token still passes this check and goes out as an empty string.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (token != null) {
            // JSONObject.quote escapes the keywords, and String.valueOf turns a null keywords into
            // the text null, which is then quoted. grade is always 0. For example, page 2,
            // pagesize 10 and keywords math give
            // {"method":"Course.forecastCourses","params":{"page":2,"pagesize":10,"keywords":"math","grade":0},"token":"..."}.
            String jsonStr = "{\"method\":\"Course.forecastCourses\",\"params\":{\"page\":" + page
                    + ",\"pagesize\":" + pagesize + ",\"keywords\":" + JSONObject.quote(String.valueOf(keywords)) + ",\"grade\":" + 0 + "},\"token\":\""
                    + token + "\"}";

            ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", jsonStr, new ApiCallback<LiveHeraldResult>() {
                @Override
                public void onSuccess(LiveHeraldResult obj) {
                    // new Message() is not taken from the pool and has no target;
                    // Handler.sendMessage sets the target itself, so the result still reaches this
                    // handler.
                    final Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(String obj) {
                    final Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Fetches a short course description as LiveSimpleDetailResult, again only when a token is
     * stored, with codes 0 and 1.
     */
    public void getCourseSimpleInfo(String courseid, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (token != null) {
            // courseid is placed between quotes without escaping, so it must contain no quote or
            // backslash for the body to stay valid JSON; courseid 15 gives
            // "params":{"courseid":"15"}.
            String jsonStr = "{\"method\":\"Course.simpleInfo\",\"params\":{\"courseid\":\"" + courseid + "\"},\"token\":\""
                    + token + "\"}";

            ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", jsonStr, new ApiCallback<LiveSimpleDetailResult>() {
                @Override
                public void onSuccess(LiveSimpleDetailResult obj) {
                    final Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(String obj) {
                    final Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Posts caller data and parses BeanCourseDetailListResult; success is 0, failure 1 with text.
     */
    public void getCourseDetailList(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<BeanCourseDetailListResult>() {
            @Override
            public void onSuccess(BeanCourseDetailListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data and parses BeanCommentsListResult, reported on 0 and 1 like the other
     * generic posts.
     */
    public void getCommentsList(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<BeanCommentsListResult>() {
            @Override
            public void onSuccess(BeanCommentsListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data and parses AddLikeResult. addLikeRecord and toggleLike have the same body,
     * so which like action the server performs is decided only by the method field in postData.
     */
    public void addLike(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<AddLikeResult>() {
            @Override
            public void onSuccess(AddLikeResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Identical to addLike apart from its name: same endpoint, result type and codes.
     */
    public void addLikeRecord(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<AddLikeResult>() {
            @Override
            public void onSuccess(AddLikeResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data to the area endpoint and parses BeanSuperintendentCommentsListResult;
     * postSuperintendentCommentsH5 does the same against a base address the caller passes in.
     */
    public void getSuperintendentComments(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<BeanSuperintendentCommentsListResult>() {
            @Override
            public void onSuccess(BeanSuperintendentCommentsListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data and parses BeanAddLiveCommentResult on 0 and 1; postAddLiveCommentH5 is
     * the variant with a caller-supplied base address.
     */
    public void addLiveComment(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<BeanAddLiveCommentResult>() {
            @Override
            public void onSuccess(BeanAddLiveCommentResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * A third copy of the addLike body; the action again comes only from the caller's JSON.
     */
    public void toggleLike(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<AddLikeResult>() {
            @Override
            public void onSuccess(AddLikeResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data and parses ResultHotkeywordsListBean, reported on 0 for success and 1 for
     * failure.
     */
    public void getHotKeywords(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResultHotkeywordsListBean>() {
            @Override
            public void onSuccess(ResultHotkeywordsListBean obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller JSON and parses the generic BeanResult; postAction is identical, so either can
     * carry any request whose reply fits BeanResult.
     */
    public void postOperation(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanResult>() {
            @Override
            public void onSuccess(BeanResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same endpoint, result type and codes as postOperation.
     */
    public void postAction(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<BeanResult>() {
            @Override
            public void onSuccess(BeanResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts caller data and parses LoveResultInfo, on the same 0 and 1 codes.
     */
    public void postLove(String postData, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<LoveResultInfo>() {
            @Override
            public void onSuccess(LoveResultInfo obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Records a course event without telling the caller anything: the token is not checked before
     * use, the body is a BaseBean with method Course.addCourseLog and AddLogReq(course_id, type),
     * and no callback object is passed, so no message reaches any Handler.
     */
    public void addCourseLog(int course_id, int type) {
        OkHttpProcessor.getInstance().setRequestType(0);
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        BaseBean bean = new BaseBean("Course.addCourseLog", token, new AddLogReq(course_id, type));
        String json = JsonUtils.getInstance().toJson(bean);
        ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, null);
    }

    /**
     * Posts to a fixed update server instead of the area domain, so it needs neither a stored
     * domain nor a token. The reply is parsed as UpdateApk on 0, or error text on 1.
     */
    public void checkUpdate(String json, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post("https://www.update-server.example/api/json/", json, new ApiCallback<UpdateApk>() {
            @Override
            public void onSuccess(UpdateApk obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Makes no request itself: it hands the apk address to the callback's bindDownloadService and
     * only then logs the address.
     */
    public void startApkDownload(DownloadCallback callback, String apkUrl) {
        callback.bindDownloadService(apkUrl);
        Log.d(".url", "apkUrl==" + apkUrl);
    }

    /**
     * Sends Notice.newNotices with null params when a non-null token is stored; an empty token
     * still passes this check. The reply is NewNoticesResultInfo on 0, or error text on 1.
     */
    public void getNewNotices(final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            NewNoticesInfo bindAndUnbindInfo = new NewNoticesInfo("Notice.newNotices", null, token);
            String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

            // If toJson yields null, the post is skipped and the Handler gets nothing.
            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<NewNoticesResultInfo>() {
                            @Override
                            public void onSuccess(NewNoticesResultInfo baseResult) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Needs both the stored login token and the device token; if either is null nothing is sent.
     * The params pair the device token with a fixed "1". This is the only ProcessorProxy post in
     * the class not preceded by setRequestType(0). Codes are 0 and 1.
     */
    public void updateDeviceToken(final Handler handler, String deviceToken) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if ((token != null) && (deviceToken != null)) {
            DeviceParams deviceParams = new DeviceParams(deviceToken, "1");

            DeviceTokenInfo deviceTokenInfo = new DeviceTokenInfo("Notice.updateDeviceToken", deviceParams, token);

            String json = JsonUtils.getInstance().toJson(deviceTokenInfo);

            if (json != null) {
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<DeviceTokenResultInfo>() {
                            @Override
                            public void onSuccess(DeviceTokenResultInfo deviceTokenResultInfo) {
                                Message msg = new Message();
                                msg.obj = deviceTokenResultInfo;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.obj = errMsg;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends My.getInfo with null params when a non-null token is stored. It replies on codes 4 and
     * 5, the same codes getMySelfInfoH5 uses, so a shared Handler treats both alike.
     */
    public void getMySelfInfo(final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("My.getInfo", null, token);
            String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

            if (json != null) {
                Log.e("domain", "getMyMsg: url_host=" + AppConstants.areaDomain + "/");
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<MySelfResultInfo>() {
                            @Override
                            public void onSuccess(MySelfResultInfo baseResult) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends ParentMember.index with no params and reports FamilyMembersResult on 10, or error text
     * on 11; a null token sends nothing.
     */
    public void getFamilyMembers(final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            BaseBean baseBean = new BaseBean("ParentMember.index", token, null);

            String json = JsonUtils.getInstance().toJson(baseBean);
            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<FamilyMembersResult>() {
                            @Override
                            public void onSuccess(FamilyMembersResult baseResult) {
                                Message msg = new Message();
                                msg.what = 10;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 11;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Wraps member_id in DelFamilyRequestData under ParentMember.delete and reports a BaseResult
     * on 13, or error text on 14.
     */
    public void deleteFamilyMember(String member_id, final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            DelFamilyMemberRequest delFamilyMemberRequest = new DelFamilyMemberRequest("ParentMember.delete", token,
                    new DelFamilyRequestData(member_id));

            String json = JsonUtils.getInstance().toJson(delFamilyMemberRequest);
            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult baseResult) {
                                Message msg = new Message();
                                msg.what = 13;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 14;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Wraps param in AddFamilyMemberData under ParentMember.add; the reply is FamilyAddResult on
     * 15, or error text on 16.
     */
    public void addFamilyMember(String param, final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            AddFamilyMemberRequest addFamilyMemberRequest = new AddFamilyMemberRequest("ParentMember.add", token,
                    new AddFamilyMemberData(param));

            String json = JsonUtils.getInstance().toJson(addFamilyMemberRequest);
            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<FamilyAddResult>() {
                            @Override
                            public void onSuccess(FamilyAddResult baseResult) {
                                Message msg = new Message();
                                msg.what = 15;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 16;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends ParentMember.detail with IdRequest(id) and reports FamilyDetailResult on 17, or error
     * text on 18.
     */
    public void getFamilyDetail(String id, final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            FamilyDetailReq familyDetailReq = new FamilyDetailReq("ParentMember.detail", token,
                    new IdRequest(id));

            String json = JsonUtils.getInstance().toJson(familyDetailReq);

            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<FamilyDetailResult>() {
                            @Override
                            public void onSuccess(FamilyDetailResult familyDetailResult) {
                                Message msg = new Message();
                                msg.what = 17;
                                msg.obj = familyDetailResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 18;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends ParentMember.update with ArgueFamilyInviteDataReq(id, invite); a BaseResult arrives on
     * 19, error text on 20.
     */
    public void updateFamilyInvite(String id, String invite, final Handler handler) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            ArgueFamilyInviteRequest argueFamilyInviteRequest = new ArgueFamilyInviteRequest("ParentMember.update", token,
                    new ArgueFamilyInviteDataReq(id, invite));

            String json = JsonUtils.getInstance().toJson(argueFamilyInviteRequest);

            if (json != null) {
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult baseResult) {
                                Message msg = new Message();
                                msg.what = 19;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 20;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * From here on, most token checks use TextUtils.isEmpty, which also rejects an empty token,
     * where the calls above only reject null. This one sends Notice.getNoticeDetails with
     * PublicNoticeDetailRequest(noticeId) and reports on 102 and 103.
     */
    public void getNoticeDetail(final Handler handler, int noticeId) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.getNoticeDetails",
                    new PublicNoticeDetailRequest(noticeId), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            // Without braces, only the post belongs to this if; an empty serialization therefore
            // skips it silently.
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<PublicNoticeDetailResult>() {
                    @Override
                    public void onSuccess(PublicNoticeDetailResult publicNoticeDetailResult) {
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = publicNoticeDetailResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 103;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Reuses PublicNoticeDetailRequest to carry notice_id for Notice.signList; SignatureListResult
     * arrives on 104, error text on 105.
     */
    public void getNoticeSignList(final Handler handler, int notice_id) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.signList",
                    new PublicNoticeDetailRequest(notice_id), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<SignatureListResult>() {
                    @Override
                    public void onSuccess(SignatureListResult signatureListResult) {
                        Message msg = Message.obtain();
                        msg.what = 104;
                        msg.obj = signatureListResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 105;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Same request shape with method Notice.getCommentList; NewCommentResult on 106, error text on
     * 107.
     */
    public void getNoticeCommentList(final Handler handler, int notice_id) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.getCommentList",
                    new PublicNoticeDetailRequest(notice_id), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<NewCommentResult>() {
                    @Override
                    public void onSuccess(NewCommentResult newCommentResult) {
                        Message msg = Message.obtain();
                        msg.what = 106;
                        msg.obj = newCommentResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 107;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Notice.assistComment with CommentAssistRequest(noticeId) and reports a ResponseInfo on
     * 109, error text on 110. cancelAssist uses these same two codes.
     */
    public void assistComment(final Handler handler, int noticeId) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.assistComment",
                    new CommentAssistRequest(noticeId), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 109;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 110;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends notice_id and the comment text in NoticeCommentSendRequest under Notice.comment; the
     * reply is ResponseInfo on 117, error text on 118.
     */
    public void sendNoticeComment(final Handler handler, int notice_id, String content) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.comment",
                    new NoticeCommentSendRequest(notice_id, content), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 117;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 118;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends notice_id with signature_address under Notice.signature; ResponseInfo arrives on 119,
     * error text on 120.
     */
    public void signNotice(final Handler handler, int notice_id, String signature_address) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.signature",
                    new UpSignatureAddressRequest(notice_id, signature_address), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 119;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 120;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Unlike the token-checked posts, a missing or empty token is reported rather than ignored:
     * what 75 with a fixed failure text. Otherwise the request JSON (Attachment.upload with
     * PictureInfo of imageType and type) goes through UploadClient together with the raw bytes,
     * and parseUploadUrl decodes the raw reply.
     */
    public void uploadHeadImage(final Handler handler, byte[] data, int type, String imageType) {
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (TextUtils.isEmpty(token)) {
            Message msg = Message.obtain();
            msg.what = 75;
            msg.obj = "获取上传地址失败!";
            handler.sendMessage(msg);
        } else {
            PictureInfo pictureInfo = new PictureInfo(imageType, type);
            UpHeadImageInfo upImageDataInfo = new UpHeadImageInfo("Attachment.upload", pictureInfo, token);
            String json = JsonUtils.getInstance().toJson(upImageDataInfo);
            // A null serialization skips the upload, and no message with any code is sent.
            if (json != null)
                UploadClient.uploadImage(json, AppConstants.areaDomain + "/service/mengmu/api/json/", data, imageType, new UploadCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("net2android", "success: " + response);
                        // Reaching onSuccess only means a reply arrived; parseUploadUrl still
                        // checks errorCode before reporting success.
                        parseUploadUrl(handler, response);
                    }

                    @Override
                    public void onFailure(String error) {
                        // A transport failure is reported as 75 with a fixed text; the error
                        // string passed in is not forwarded.
                        Message message = Message.obtain();
                        message.what = 75;
                        message.obj = "请求失败";
                        handler.sendMessage(message);
                    }
                });
        }

    }

    /**
     * Reads the upload reply with org.json. When errorCode is 0, it sends what 74 with result.id
     * in arg1 and result.file_path in obj: {"errorCode":0,"result":{"id":12,"file_path":"p"}}
     * gives arg1 12 and obj p. Any other code sends an empty 75 whose obj is null, unlike the
     * text-bearing 75 messages in uploadHeadImage.
     */
    private void parseUploadUrl(Handler handler, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws when errorCode is missing or not numeric, which sends the flow to the
            // catch block.
            int errorCode = jsonObject.getInt("errorCode");
            if (errorCode == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                int id = result.getInt("id");
                String path = result.getString("file_path");
                Message msg = Message.obtain();
                msg.what = 74;
                msg.arg1 = id;
                msg.obj = path;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(75);
            }
        } catch (JSONException e) {
            // Covers any missing or mistyped key among errorCode, result, id and file_path; the
            // caller receives the same bare 75 as for a server error.
            handler.sendEmptyMessage(75);
        }
    }

    /**
     * Sends Notice.cancelAssist with CommentAssistRequest(id) but reuses codes 109 and 110 from
     * assistComment, so the Handler cannot tell from what alone which of the two calls replied.
     */
    public void cancelAssist(final Handler handler, int id) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            ParamsRequestInfo paramsRequestInfo = new ParamsRequestInfo("Notice.cancelAssist",
                    new CommentAssistRequest(id), token);
            String postData = JsonUtils.getInstance().toJson(paramsRequestInfo);

            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 109;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 110;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Builds the list request with a fixed -1 ahead of page and page_size, under
     * Notice.getNoticeList; PublicNoticesListResult arrives on 129, error text on 130.
     */
    public void getPublicNoticeList(final Handler handler, int page, int page_size) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            PublicNoticesRequest publicNoticesRequest = new PublicNoticesRequest("Notice.getNoticeList", -1, page, page_size, token);

            String postData = JsonUtils.getInstance().toJson(publicNoticesRequest);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<PublicNoticesListResult>() {
                    @Override
                    public void onSuccess(PublicNoticesListResult publicNoticesListResult) {
                        Message msg = Message.obtain();
                        msg.what = 129;
                        msg.obj = publicNoticesListResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 130;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.getList with HomeworkListRequest(id, isCheck, target_id, page, 10), so the page
     * size is always 10 whatever the caller needs; the reply comes on 131, error text on 132.
     */
    public void getHomeworkList(int page, int id, int isCheck, int target_id, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.getList",
                    new HomeworkListRequest(id, isCheck, target_id, page, 10),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<HomeworkListResult>() {
                    @Override
                    public void onSuccess(HomeworkListResult homeworkListResult) {
                        Message msg = Message.obtain();
                        msg.what = 131;
                        msg.obj = homeworkListResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 132;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.detail with IdInfo(id) and reports HomeworkDetailResult on 137, error text on
     * 138.
     */
    public void getHomeworkDetail(int id, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.detail",
                    new IdInfo(id),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<HomeworkDetailResult>() {
                    @Override
                    public void onSuccess(HomeworkDetailResult homeworkDetailResult) {
                        Message msg = Message.obtain();
                        msg.what = 137;
                        msg.obj = homeworkDetailResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 138;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Pages homework messages ten at a time through HomeworkMsgReq(page, 10); HomeworkMsgResult
     * arrives on 139, error text on 140.
     */
    public void getHomeworkMessageList(int page, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.getMessageList",
                    new HomeworkMsgReq(page, 10),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<HomeworkMsgResult>() {
                    @Override
                    public void onSuccess(HomeworkMsgResult homeworkMsgResult) {
                        Message msg = Message.obtain();
                        msg.what = 139;
                        msg.obj = homeworkMsgResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 140;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.clearMessage with null params and reports a ResponseInfo on 146, error text on
     * 147.
     */
    public void clearHomeworkMessages(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.clearMessage", null, token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 146;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 147;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends My.getMyChildrenList with a non-null token check and sets request type 0 both before
     * and after building the body. ChildListResultInfo arrives on 133, error text on 134.
     */
    public void getMyChildrenList(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (token != null) {
            BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("My.getMyChildrenList", null, token);
            String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

            if (json != null) {

                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json,
                        new ApiCallback<ChildListResultInfo>() {
                            @Override
                            public void onSuccess(ChildListResultInfo baseResult) {
                                Message msg = new Message();
                                msg.what = 133;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 134;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends Zuoye.getSubject with no params; SubjectResult arrives on 135, error text on 136.
     */
    public void getHomeworkSubjects(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.getSubject", null, token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<SubjectResult>() {
                    @Override
                    public void onSuccess(SubjectResult dictListResultBean) {
                        Message msg = Message.obtain();
                        msg.what = 135;
                        msg.obj = dictListResultBean;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 136;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Pages one student's homework ten at a time with StuHomeworksReq(page, studentId, 10);
     * StuHomeworkListResult arrives on 141, error text on 142.
     */
    public void getStudentHomeworkList(int page, int studentId, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.studentList",
                    new StuHomeworksReq(page, studentId, 10),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<StuHomeworkListResult>() {
                    @Override
                    public void onSuccess(StuHomeworkListResult stuHomeworkListResult) {
                        Message msg = Message.obtain();
                        msg.what = 141;
                        msg.obj = stuHomeworkListResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 142;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * CommentOrAnswerReq takes its ids in the reverse of this method's order:
     * sendHomeworkComment(7, 3, 0, "ok") builds CommentOrAnswerReq(0, 3, 7, "ok"). The reply is
     * CommentOrAnswerResult on 144, error text on 145.
     */
    public void sendHomeworkComment(int homeworkId,int studentId,int id,String content, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.sendComment",
                    new CommentOrAnswerReq(id,studentId,homeworkId,content),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<CommentOrAnswerResult>() {
                    @Override
                    public void onSuccess(CommentOrAnswerResult baseResult) {
                        Message msg = Message.obtain();
                        msg.what = 144;
                        msg.obj = baseResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 145;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * The url argument becomes the method field of the request, not an address; the body always
     * goes to the area endpoint, with IdInfo(studentId) as params. Replies come on 148 and 149.
     */
    public void postStudentUpDown(String url,int studentId, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo(url,
                    new IdInfo(studentId),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<StudentUpDownResult>() {
                    @Override
                    public void onSuccess(StudentUpDownResult studentUpDownResult) {
                        Message msg = Message.obtain();
                        msg.what = 148;
                        msg.obj = studentUpDownResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 149;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.messageDetail with IdInfo(id); HomeworkMsgDetailResult arrives on 150, error
     * text on 151.
     */
    public void getHomeworkMessageDetail(int id, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.messageDetail",
                    new IdInfo(id),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<HomeworkMsgDetailResult>() {
                    @Override
                    public void onSuccess(HomeworkMsgDetailResult homeworkMsgDetailResult) {
                        Message msg = Message.obtain();
                        msg.what = 150;
                        msg.obj = homeworkMsgDetailResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 151;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.notice with no params. Only success is reported, as 156 with
     * HomeworkTopMsgResult; on failure the callback sends nothing, so the Handler simply never
     * hears back.
     */
    public void getHomeworkNotice(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.notice", null,token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<HomeworkTopMsgResult>() {
                    @Override
                    public void onSuccess(HomeworkTopMsgResult homeworkTopMsgResult) {
                        Message msg = Message.obtain();
                        msg.what = 156;
                        msg.obj = homeworkTopMsgResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                    }
                });
        }

    }

    /**
     * Sends Zuoye.deleteNotice with no params; ResponseInfo arrives on 158, error text on 159.
     */
    public void deleteHomeworkNotice(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.deleteNotice", null,token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 158;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 159;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends id, content and url inside SubmitHomeworkReq under Zuoye.submit; url is a body field
     * here, not the target address. SubmitHomeworkResult arrives on 160, error text on 161.
     */
    public void submitHomework(int id, String content, String url, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.submit", new SubmitHomeworkReq(id,content,url),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<SubmitHomeworkResult>() {
                    @Override
                    public void onSuccess(SubmitHomeworkResult submitHomeworkResult) {
                        Message msg = Message.obtain();
                        msg.what = 160;
                        msg.obj = submitHomeworkResult;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 161;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Sends Zuoye.delete with IdInfo(id); ResponseInfo arrives on 162, error text on 163.
     */
    public void deleteHomework(int id, final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {

            ParamsRequestInfo paramsBeanPageReq = new ParamsRequestInfo("Zuoye.delete", new IdInfo(id),token);

            String postData = JsonUtils.getInstance().toJson(paramsBeanPageReq);
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Message msg = Message.obtain();
                        msg.what = 162;
                        msg.obj = responseInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = 163;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                });
        }

    }

    /**
     * Checks that the file exists before any network work and, if it does not, sends 167 with a
     * fixed text at once. Otherwise UploadClient sends the file with ownerId and fileName; no
     * token is read in this method.
     */
    public void uploadFile(final Handler handler, File file, String fileName, int ownerId) {
        if (!file.exists()) {
            Message msg = Message.obtain();
            msg.what = 167;
            msg.obj = "文件不存在！";
            handler.sendMessage(msg);
        } else {
            Log.e("net2android", "uploadFile: type = " + fileName);
            UploadClient.uploadAttachment(file, ownerId, fileName, AppConstants.areaDomain + "/service/mengmu/api/json/",
                    new UploadCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("net2android", "success: " + response);
                            // A received reply is still checked by parseFileUploadResponse before
                            // success is reported.
                            parseFileUploadResponse(handler, response);
                        }

                        @Override
                        public void onFailure(String error) {
                            // Unlike the head-image upload, the failure text from UploadClient is
                            // forwarded as obj under 167.
                            Log.e("net2android", "failed: "+error);
                            Message msg = Message.obtain();
                            msg.what = 167;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Reports 166 with a FileUploadResult, or a bare 167 on any problem. The reply must carry
     * errorCode and errorMessage: both are read before the code is checked, so a missing key ends
     * in the JSONException branch.
     */
    private void parseFileUploadResponse(Handler handler, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMsg = jsonObject.getString("errorMessage");
            if (errorCode == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result == null) {
                    handler.sendEmptyMessage(167);
                } else {
                    // The org.json pass only validates the reply; the whole response is parsed
                    // again by JsonUtils into FileUploadResult, and that object is what the
                    // Handler receives under 166.
                    FileUploadResult fileResult = JsonUtils.getInstance()
                            .fromJson(response, FileUploadResult.class);
                    int id = result.getInt("id");
                    Message msg = Message.obtain();
                    msg.what = 166;
                    msg.obj = fileResult;
                    handler.sendMessage(msg);
                }
            } else {
                Log.e("sd", "formatData: errorMsg===" + errorMsg);
                // A non-zero errorCode is logged with its message, but the Handler only gets the
                // empty 167, so obj is null here while it holds text in uploadFile's own 167
                // messages.
                handler.sendEmptyMessage(167);
            }
        } catch (JSONException e) {
            Log.e("sd", "formatData: =======JSONException======");
            handler.sendEmptyMessage(167);
        }
    }

    /**
     * Same request and codes as getMySelfInfo, 4 and 5, but the caller supplies both the token and
     * the base address, so nothing is read from preferences.
     */
    public void getMySelfInfoH5(final Handler handler, String token, String url) {
        if (token != null) {
            BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("My.getInfo", null, token);
            String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

            if (json != null) {
                Log.e("domain", "getMyMsg: url_host=" + AppConstants.areaDomain + "/");
                OkHttpProcessor.getInstance().setRequestType(0);

                ProcessorProxy.getInstance().post(url + "/service/mengmu/api/json/", json,
                        new ApiCallback<MySelfResultInfo>() {
                            @Override
                            public void onSuccess(MySelfResultInfo baseResult) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = baseResult;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errMsg) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = errMsg;
                                handler.sendMessage(msg);
                            }
                        });
                // Logs the address used; the log line runs right after the post is handed to
                // ProcessorProxy, and the code does not wait for the reply.
                Log.e("h5_address", "getMySelfMsgH5::: " + url + "/service/mengmu/api/json/");
            }
        }
    }

    /**
     * Sends Supervise.getChildLive with StudentIdInfo(studentId) to the caller's base address. The
     * token is not checked at all, so a null token is passed into the bean as is.
     * ChildLiveResultInfo arrives on 6, error text on 7.
     */
    public void getChildLiveInfoH5(final Handler handler, int studentId, String token, String url) {
        StudentIdInfo studentIdInfo = new StudentIdInfo(studentId);
        BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("Supervise.getChildLive", studentIdInfo, token);
        String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

        if (json != null) {
            OkHttpProcessor.getInstance().setRequestType(0);
            ProcessorProxy.getInstance().post(url + "/service/mengmu/api/json/", json,
                    new ApiCallback<ChildLiveResultInfo>() {
                        @Override
                        public void onSuccess(ChildLiveResultInfo childLiveResultInfo) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = childLiveResultInfo;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(String errMsg) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = errMsg;
                            handler.sendMessage(msg);
                        }
                    });
            Log.e("h5_address", "getChildLiveClazzInfoH5::: " + url + "/service/mengmu/api/json/");
        }
    }

    /**
     * Variant of getSuperintendentComments that posts to the caller's base address instead of
     * AppConstants.areaDomain; codes 0 and 1.
     */
    public void postSuperintendentCommentsH5(String postData, final Handler handler, String url) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(url + "/service/mengmu/api/json/", postData, new ApiCallback<BeanSuperintendentCommentsListResult>() {
            @Override
            public void onSuccess(BeanSuperintendentCommentsListResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        Log.e("h5_address", "postSuperintendentCommentsListBeanH5::: " + url + "/service/mengmu/api/json/");
    }

    /**
     * Variant of addLiveComment with a caller-supplied base address; same result type and codes.
     */
    public void postAddLiveCommentH5(String json, final Handler handler, String url) {
        OkHttpProcessor.getInstance().setRequestType(0);
        ProcessorProxy.getInstance().post(url + "/service/mengmu/api/json/", json, new ApiCallback<BeanAddLiveCommentResult>() {
            @Override
            public void onSuccess(BeanAddLiveCommentResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        Log.e("h5_address", "postAddLiveCommentH5::: " + url + "/service/mengmu/api/json/");
    }

    /**
     * Like toggleLike but against the caller's base address; parses AddLikeResult on 0 and 1.
     */
    public void postLikeLiveCommentH5(String postData, final Handler handler, String url) {
        OkHttpProcessor.getInstance().setRequestType(0);

        ProcessorProxy.getInstance().post(url + "/service/mengmu/api/json/", postData, new ApiCallback<AddLikeResult>() {
            @Override
            public void onSuccess(AddLikeResult obj) {
                Message msg = Message.obtain(handler, 0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String obj) {
                Message msg = Message.obtain(handler, 1);
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        Log.e("h5_address", "postLikeLiveCommentH5::: " + url + "/service/mengmu/api/json/");
    }

    /**
     * Sends My.SaveMoment with content, file id, address and the at list. The token comes from the
     * caller rather than preferences and is not checked. ResponseInfo arrives on 173, error text
     * on 174.
     */
    public void sendDynamic(final Handler handler, String content, String file_id, String address, ArrayList<String> at_list, String token) {
        OkHttpProcessor.getInstance().setRequestType(0);

        NewDynamicInfo newDynamicInfo = new NewDynamicInfo("My.SaveMoment", content, token, file_id, address, at_list);
        String json = JsonUtils.getInstance().toJson(newDynamicInfo);
        // The body holds the token, so it is passed through maskToken before reaching the log.
        Log.e("ssss", "sendDynamic: json = " + maskToken(json, token));
        if (!TextUtils.isEmpty(json))
            ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    Message msg = Message.obtain();
                    msg.what = 173;
                    msg.obj = responseInfo;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = 174;
                    msg.obj = errMsg;
                    handler.sendMessage(msg);
                }
            });

    }

    /**
     * Fetches server configuration with ServiceConfig.batchGetConfig. It posts to the shorter
     * /service/api/json path, without the mengmu segment or trailing slash the other calls use.
     * ServerConfigureInfo arrives on 177, error text on 178.
     */
    public void getMqttInfo(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);
        // The empty default makes the isEmpty test below cover both a missing and an empty token;
        // in that case only a log line is written and no message is sent.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        // Logs only whether a token exists, *** or nothing, never its value.
        Log.e("getMqttInfo", "token ->" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (TextUtils.isEmpty(token)) {
            Log.e("getMqttInfo", "token isEmpty!");
        } else {
            String json = "{\"method\":\"ServiceConfig.batchGetConfig\",\"token\":\"" + token + "\"}";
            ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/api/json",
                    json, new ApiCallback<ServerConfigureInfo>() {
                        @Override
                        public void onSuccess(ServerConfigureInfo serverConfigureInfo) {
                            Log.e("getMqttInfo", "onSuccess()!");
                            Message msg = Message.obtain();
                            msg.what = 177;
                            msg.obj = serverConfigureInfo;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(String errMsg) {
                            Log.e("getMqttInfo", "onFail()!");
                            Message msg = Message.obtain();
                            msg.what = 178;
                            msg.obj = errMsg;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Builds the body by hand with paging inside params. pageSize 20 and page 1 give
     * {"method":"VideoMeeting.getLivingMeeting","token":"...","params":{"page_size":20,"page":1}}.
     * MeetingInfoListResult arrives on 190, error text on 191.
     */
    public void getLivingMeetings(final Handler handler, int pageSize, int page) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            // The token is placed between quotes without escaping, as in the other hand-built
            // bodies in this class.
            String postData = "{\"method\":\"VideoMeeting.getLivingMeeting\",\""+"token"+"\":\"" + token + "\",\"params\":{\"page_size\":" + pageSize
                    + ",\"page\":" + page + "}}";
            Log.e("ssss", "getMeetingLiveList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<MeetingInfoListResult>() {
                    @Override
                    public void onSuccess(MeetingInfoListResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 190;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 191;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }


    /**
     * Same body shape and result type as getLivingMeetings with method
     * VideoMeeting.getNoticeMeeting; replies come on 192 and 193 so a shared Handler can tell the
     * two lists apart.
     */
    public void getNoticeMeetings(final Handler handler, int pageSize, int page) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            String postData = "{\"method\":\"VideoMeeting.getNoticeMeeting\",\""+"token"+"\":\"" + token + "\",\"params\":{\"page_size\":" + pageSize
                    + ",\"page\":" + page + "}}";
            Log.e("ssss", "getMeetingLiveList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<MeetingInfoListResult>() {
                    @Override
                    public void onSuccess(MeetingInfoListResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 192;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 193;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }

    /**
     * Puts meeting_id at the top level beside the token instead of inside params, quoted and
     * unescaped. MeetingInfoResult arrives on 194, error text on 195.
     */
    public void getMeetingInfo(final Handler handler, String pmi_num) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            String postData = "{\"method\":\"VideoMeeting.getMeetingInfo\",\""+"token"+"\":\"" + token + "\",\"meeting_id\":\"" + pmi_num + "\"}";
            Log.e("ssss", "getMeetingInfo: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<MeetingInfoResult>() {
                    @Override
                    public void onSuccess(MeetingInfoResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 194;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 195;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }


    /**
     * LeaveListRequest takes the page size before the page, the reverse of this method's
     * parameters. LeaveInfoListResult arrives on 198, error text on 199.
     */
    public void getLeaveList(final Handler handler, int page, int pageSize) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            String postData = JsonUtils.getInstance().toJson(new LeaveListRequest("Leave.getList",
                    token, pageSize, page));
            Log.e("ssss", "getLeaveList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData)) {
                Log.e("sss", "url_host:" + AppConstants.areaDomain);
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        postData, new ApiCallback<LeaveInfoListResult>() {
                            @Override
                            public void onSuccess(LeaveInfoListResult obj) {
                                Message msg = Message.obtain();
                                msg.what = 198;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String obj) {
                                Message msg = Message.obtain();
                                msg.what = 199;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Sends Leave.getLeaveType with only method and token; LeaveTypeResult arrives on 200, error
     * text on 201.
     */
    public void getLeaveTypes(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (!TextUtils.isEmpty(token)) {
            String postData = "{\"method\":\"Leave.getLeaveType\",\""+"token"+"\":\"" + token + "\"}";
            Log.e("ssss", "getLeaveList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<LeaveTypeResult>() {
                    @Override
                    public void onSuccess(LeaveTypeResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 200;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 201;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }


    /**
     * Sends Leave.getMyChildrenList with only method and token; LeaveStudentListResult arrives on
     * 202, error text on 203.
     */
    public void getLeaveStudentList(final Handler handler) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (!TextUtils.isEmpty(token)) {
            String postData = "{\"method\":\"Leave.getMyChildrenList\",\""+"token"+"\":\"" + token + "\"}";
            Log.e("ssss", "getLeaveList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<LeaveStudentListResult>() {
                    @Override
                    public void onSuccess(LeaveStudentListResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 202;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 203;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }

    public void getLeaveTeacherList(final Handler handler, String studentId) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (!TextUtils.isEmpty(token)) {
            // studentId is inserted without quotes, so it must be a numeric string for the body to
            // stay valid JSON: "42" gives "params":{"student_id":42}. TeacherListResult arrives on
            // 204, error text on 205.
            String postData = "{\"method\":\"Leave.getTeacherList\",\""+"token"+"\":\"" + token + "\",\"params\":{\"student_id\":"+studentId+"}}";
            Log.e("ssss", "getTeacherList: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<TeacherListResult>() {
                    @Override
                    public void onSuccess(TeacherListResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 204;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 205;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }

    /**
     * Passes every leave field as a string into LeaveAddRequest under Leave.add; the bean decides
     * how they are laid out in the body. LeaveAddResult arrives on 208, error text on 209.
     */
    public void addLeave(final Handler handler, String student_id, String teacher_id, String type
            , String reason, String start_time, String period, String total_duration) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            LeaveAddRequest leaveAddRequest = new LeaveAddRequest("Leave.add",token,student_id,teacher_id,type,reason,start_time,period,total_duration);
            String postData = JsonUtils.getInstance().toJson(leaveAddRequest);
            Log.e("ssss", "addLeave: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData)) {
                Log.e("sss", "url_host:" + AppConstants.areaDomain);
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        postData, new ApiCallback<LeaveAddResult>() {
                            @Override
                            public void onSuccess(LeaveAddResult obj) {
                                Message msg = Message.obtain();
                                msg.what = 208;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String obj) {
                                Message msg = Message.obtain();
                                msg.what = 209;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }


    public void deleteLeave(final Handler handler, String id) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (!TextUtils.isEmpty(token)) {
            // id goes in unquoted, so it must be numeric text, as with student_id above.
            // LeaveResult arrives on 210, error text on 211.
            String postData = "{\"method\":\"Leave.del\",\""+"token"+"\":\"" + token + "\",\"params\":{\"id\":"+id+"}}";
            Log.e("ssss", "deleteLeave: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData)) {
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        postData, new ApiCallback<LeaveResult>() {
                            @Override
                            public void onSuccess(LeaveResult obj) {
                                Message msg = Message.obtain();
                                msg.what = 210;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String obj) {
                                Message msg = Message.obtain();
                                msg.what = 211;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Same fields as addLeave with the leave id first, under Leave.edit; the reply is parsed as
     * LeaveResult rather than LeaveAddResult and comes on 214, error text on 215.
     */
    public void editLeave(final Handler handler, String id, String student_id, String teacher_id, String type
            , String reason, String start_time, String period, String total_duration) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);

        if (!TextUtils.isEmpty(token)) {
            LeaveEditRequest leaveAddRequest = new LeaveEditRequest("Leave.edit",token,id,student_id,teacher_id,type,reason,start_time,period,total_duration);
            String postData = JsonUtils.getInstance().toJson(leaveAddRequest);
            Log.e("ssss", "editLeave: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData)) {
                Log.e("sss", "url_host:" + AppConstants.areaDomain);
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        postData, new ApiCallback<LeaveResult>() {
                            @Override
                            public void onSuccess(LeaveResult obj) {
                                Message msg = Message.obtain();
                                msg.what = 214;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String obj) {
                                Message msg = Message.obtain();
                                msg.what = 215;
                                msg.obj = obj;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    public void getLeaveDetail(final Handler handler, String id) {
        OkHttpProcessor.getInstance().setRequestType(0);

        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (!TextUtils.isEmpty(token)) {
            // id is inserted unquoted like deleteLeave's. LeaveDetailResult arrives on 212, error
            // text on 213, numbered between the delete and edit codes.
            String postData = "{\"method\":\"Leave.getDetail\",\""+"token"+"\":\"" + token + "\",\"params\":{\"id\":"+id+"}}";
            Log.e("ssss", "getLeaveDetail: json = " + maskToken(postData, token));
            if (!TextUtils.isEmpty(postData))
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", postData, new ApiCallback<LeaveDetailResult>() {
                    @Override
                    public void onSuccess(LeaveDetailResult obj) {
                        Message msg = Message.obtain();
                        msg.what = 212;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String obj) {
                        Message msg = Message.obtain();
                        msg.what = 213;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                });
        }
    }

    // Hides the login token in text that is written to the log
    private static String maskToken(String text, String token) {
        // Null text comes back unchanged. A null or empty token also leaves the text as is,
        // because replacing an empty string would put *** between every character: "ab" would
        // become "***a***b***".
        if (text == null || TextUtils.isEmpty(token)) {
            return text;
        }
        // Replaces every literal occurrence, not only the token field:
        // {"token":"abc","note":"abc"} with token abc becomes {"token":"***","note":"***"}.
        return text.replace(token, "***");
    }
}
