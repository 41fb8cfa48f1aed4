/*
 * Builds the leave-request form used both to create a new request and to edit an existing one;
 * edit mode applies when the intent supplies a non-empty leave id. Every ApiService call is given
 * the single handler field, and that handler's branches fill the type, student and teacher lists,
 * load an existing request into the views, and drive submission. Picker dialogs write the chosen
 * type, student, teacher and times into fields that validation and the two submit paths read.
 * Submitting first uploads the locally picked images and counts upload replies until all have
 * arrived. Only then does it send the create or edit request with the comma-joined attachment ids.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.bean.FileUploadResult;
import com.elnorio.mengmutong.util.DateUtils;
import com.elnorio.mengmutong.util.ScreenUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.AttachFileInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveDetailInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveDetailResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveStudentListResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveTypeInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveTypeResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.StudentInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherListResult;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherSelectInfo;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.basedialog.BaseDialog;
import com.elnorio.mengmutong.widgets.basedialog.BaseDialog.ViewHolder;
import com.elnorio.mengmutong.widgets.basedialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every click listener set in initViews points to this activity, so the single onClick below
 * dispatches all taps on the form by view id.
 */
public class AddLeaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen width in pixels, read once in onCreate; both the attachment thumbnails and the add
     * button derive their square size from it.
     */
    private int screenWidth;
    /**
     * Id of the leave request being edited; when it is null or empty the form creates a new
     * request (see isEditMode).
     */
    private String leaveId;
    /**
     * Image picker created in onCreate with photoCallback; its result returns through
     * onActivityResult.
     */
    private SystemFileSelector picker;

    /**
     * This starts the list screen and closes the form.
     */
    public void backToLeaveList() {
        // Called from the handler after a submit succeeds; the list screen is started before
        // finish() so it replaces this form.
        UiHelper.startActivity(AddLeaveActivity.this, AskForLeaveActivity.class);
        finish();
    }

    /**
     * Adds one attachment thumbnail with its delete icon to picContainer and records the
     * attachment in localPics; used both for newly picked photos and for attachments restored from
     * an existing request.
     */
    private void addAttachmentView(AttachFileInfo attachment) {

        //获取当前子view个数
        int count = picContainer.getChildCount();

        //往中间添加一个附件ImageView
        View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_leave_reason_pic, null, false);
        ImageView imageView = itemView.findViewById(R.id.iv_leave_reason);
        ImageView deleteIcon = itemView.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除整个view
                picContainer.removeView(itemView);
                // Removing the same object from localPics keeps the list in step with the views; a
                // removed restored attachment's id is then absent from the ids updateLeave sends.
                localPics.remove(attachment);
                refreshAddPicVisibility();
            }
        });
        // Thumbnail side is (screenWidth minus twelve margins) divided by 3, with a 10 dp margin
        // on every side; for example at 1080 px wide and a 30 px margin, (1080 - 180 - 180) / 3 =
        // 240 px.
        int outerMarge= ScreenUtils.dpToPx(getApplicationContext(),10);
        int picWidth =(screenWidth-6*outerMarge-6*outerMarge)/3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picWidth);
        layoutParams.setMargins(outerMarge, outerMarge,outerMarge, outerMarge);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        itemView.setLayoutParams(layoutParams);

        Glide.with(getApplicationContext()).load(attachment.getPath()).into(imageView);
        // Inserting at count - 1 puts the thumbnail just before the container's current last
        // child, so that child stays at the end; with an empty container the index is -1, which
        // addView treats as appending.
        picContainer.addView(itemView, count - 1);
        // Both branches append to the end of localPics, so its order matches the order in which
        // thumbnails were added.
        int localPicCount = localPics.size();
        if(localPicCount>0){
            localPics.add(localPicCount,attachment);
        }else{
            localPics.add(attachment);
        }
        // Runs after the list grows, so the add button hides as soon as the third attachment is
        // in.
        refreshAddPicVisibility();
    }

    /**
     * Hides the add button at three or more attachments and shows it below that; INVISIBLE keeps
     * its space in the layout, so the thumbnails do not shift.
     */
    private void refreshAddPicVisibility() {
        if(localPics.size()>=3){
            addPicView.setVisibility(View.INVISIBLE);
        }else{
            addPicView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leave);
        screenWidth = ScreenUtils.getScreenWidth(this);
        leaveId = getIntent().getStringExtra("");
        // photoCallback is an instance field initialised when the activity is constructed, so it
        // is already non-null here.
        picker = new SystemFileSelector(photoCallback);


        // Requests are sent before initViews runs; the handler branches that write to views rely
        // on the view fields assigned in initViews.
        loadLeaveData();
        initViews();
    }

    /**
     * Fires the detail request only when a leave id exists and always fetches the type and student
     * lists. It then fills the time-wheel lists locally.
     */
    private void loadLeaveData() {
        if(leaveId!=null) {
            //已存在的请假单，需要拉取详情进行数据填充
            ApiService.getInstance().getLeaveDetail(handler, leaveId);
        }
        //获取请假类型列表，填充提示用
        ApiService.getInstance().getLeaveTypes(handler);
        //获取学生姓名列表，填充提示用
        ApiService.getInstance().getLeaveStudentList(handler);
        //加载时间相关数据，创建时间选择器时用
        initTimeOptions();
    }
    /**
     * teachers is emptied before the request, so showTeacherPicker refuses to open until the reply
     * for this student (code 204) fills it again.
     */
    private void loadLeaveTeachers(String studentId){
        teachers.clear();
        //获取审批老师列表，填充提示用
        ApiService.getInstance().getLeaveTeacherList(handler,studentId);
    }

    /**
     * Fills the wheel options as strings: years 2019 through 2098, plus months 01 to 12, hours 00
     * to 23 and minutes 00 to 59 padded to two digits. For example, i = 7 gives "07" and i = 12
     * gives "12". The lists are appended to, not cleared, so this expects to run once.
     */
    private void initTimeOptions() {
        //初始化年份选项
        for (int i = 2019; i < 2099; i++) {
            years.add(i + "");
        }

        //初始化月份选项
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                months.add("0" + i);
            } else {
                months.add(i + "");
            }
        }

        //初始化小时选项
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add(i + "");
            }
        }

        //初始化分钟选项
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add(i + "");
            }
        }
    }

    /**
     * Binds the title bar and the form rows; the right-hand title button becomes the 完成 submit
     * action, and the title reads 请假单 only when leaveId is non-null.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvSure = findViewById(R.id.tv_right);
        tvSure.setText("完成");
        tvSure.setOnClickListener(this);
        tvSure.setVisibility(View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tv_title);
        if (leaveId == null) {
            tvTitle.setText("请假申请");
        } else {
            tvTitle.setText("请假单");
        }
        typeLayout = findViewById(R.id.rl_type);
        studentLayout = findViewById(R.id.rl_student_name);
        teacherLayout = findViewById(R.id.rl_approve_teacher);
        startTimeLayout = findViewById(R.id.rl_start_time);
        endTimeLayout = findViewById(R.id.rl_end_time);
        typeLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        typeText = findViewById(R.id.tv_type);
        studentText = findViewById(R.id.tv_student_name);
        teacherText = findViewById(R.id.tv_approval_teacher);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        addPicView = findViewById(R.id.iv_leave_add_pic);
        addPicView.setOnClickListener(this);
        reasonInput = findViewById(R.id.et_leave_reason);
        picContainer = findViewById(R.id.ll_reason_pics);

        // Must follow the addPicView lookup above, since it resizes that view.
        initAddPicLayout();
    }

    /**
     * Sizes the add button like a thumbnail but divides by 4 instead of 3, so it is smaller: at
     * 1080 px wide with a 30 px margin, (1080 - 360) / 4 = 180 px against 240 px for a thumbnail.
     */
    private void initAddPicLayout(){
        //动态设置添加附件按钮的大小
        int outerMarge= ScreenUtils.dpToPx(getApplicationContext(),10);
        int picWidth =(screenWidth-6*outerMarge-6*outerMarge)/4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picWidth);
        layoutParams.setMargins(outerMarge, outerMarge,outerMarge, outerMarge);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addPicView.setLayoutParams(layoutParams);
    }

    /**
     * Copies the loaded request into the form. The time rows get the week-formatted strings while
     * startTime and endTime stay empty, so updateLeave falls back to the detail's own times unless
     * the user picks new ones.
     */
    private void fillLeaveDetail() {

        reasonInput.setText(leaveDetail.getContent());
        typeText.setText(leaveDetail.getType_desc());
        studentText.setText(leaveDetail.getStudent_name());
        teacherText.setText(leaveDetail.getTeacher_name());
        startTimeText.setText(leaveDetail.getStart_time_week());
        endTimeText.setText(leaveDetail.getEnd_time_week());
        List<LeaveDetailInfo.AttachInfo> list = leaveDetail.getAttach_list();
        // Restores at most three server attachments, stopping early when the list is shorter.
        for (int i = 0; i < 3; i++) {
            if(i<list.size()) {
                String path = list.get(i).file_path;
                // The false flag marks the entry as not local, so uploadPendingFiles skips it and
                // updateLeave reuses its id.
                AttachFileInfo info = new AttachFileInfo(path, false);
                info.setId(list.get(i).id);
                addAttachmentView(info);
            }else {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add-attachment button opens the system picker; the chosen file comes back
            // through photoCallback.
            case R.id.iv_leave_add_pic:
                if(picker!=null) {
                    picker.selectImage(this);
                }
                break;
            case R.id.rl_type:
                showTypePicker();
                break;
            case R.id.rl_student_name:
                showStudentPicker();
                break;
            case R.id.rl_approve_teacher:
                showTeacherPicker();
                break;
            case R.id.rl_start_time:
                showStartTimePicker();
                break;
            case R.id.rl_end_time:
                showEndTimePicker();
                break;
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.tv_right:
                onSubmitClicked();
                break;
        }
    }

    /**
     * Back, whether the toolbar arrow or the system key, asks for confirmation only when
     * hasUnsavedInput reports something entered.
     */
    private void handleBack() {
        if(hasUnsavedInput()){
            showExitEditConfirm();
        }else{
            finish();
        }
    }

    /**
     * Each line can only turn the flag on, so the result is true when any of type, student,
     * teacher, start, end, reason text or pendingUploads is set. In edit mode fillLeaveDetail
     * fills the reason box, so a loaded request with non-empty content already counts.
     */
    private boolean hasUnsavedInput() {
        boolean hasUnsaveInput = false;
        hasUnsaveInput =(leaveType!=null);
        hasUnsaveInput = (student!=null)?true:hasUnsaveInput;
        hasUnsaveInput = (approveTeacher!=null)?true:hasUnsaveInput;
        hasUnsaveInput = (!TextUtils.isEmpty(startTime))?true:hasUnsaveInput;
        hasUnsaveInput = (!TextUtils.isEmpty(endTime))?true:hasUnsaveInput;
        hasUnsaveInput = (!TextUtils.isEmpty(reasonInput.getText().toString()))?true:hasUnsaveInput;
        hasUnsaveInput = (pendingUploads.size()>0)?true:hasUnsaveInput;
        return hasUnsaveInput;
    }


    /**
     * Edit mode skips validateInput because updateLeave fills any unset field from leaveDetail; a
     * new request must pass validation before the confirm dialog appears.
     */
    private void onSubmitClicked() {

        if(isEditMode()) {
            showSubmitEditConfirm();
        } else{
           if(validateInput()){
               showSubmitLeaveConfirm();
           }
        }


    }

    /**
     * Shows the loading dialog that the handler's success and failure branches dismiss, then
     * starts uploading; the actual request follows from uploadPendingFiles or from its upload
     * replies.
     */
    private void doSubmit() {
        showLoadDialog("提交中");
        uploadPendingFiles();
    }

    /**
     * Yes/no dialog for an edit: confirming dismisses it and calls doSubmit, while cancelling only
     * dismisses it.
     */
    private void showSubmitEditConfirm() {
        //创建通用的Dialog
        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_yes_no)
                .setConvertListener(new CommonDialog.ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialog dialog) {

                        TextView textTitle = holder.getView(R.id.tv_title);
                        TextView textConfirm = holder.getView(R.id.tv_confirm);
                        TextView textCacel = holder.getView(R.id.tv_cancel);
                        LinearLayout llConfirm = holder.getView(R.id.ll_confirm);
                        LinearLayout llCancel = holder.getView(R.id.ll_cancel);

                        textTitle.setSingleLine(false);
                        textTitle.setText("确认上传编辑内容？");
                        textConfirm.setText("确认");
                        textCacel.setText("取消");
                        llConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                doSubmit();
                            }
                        });
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMarginLR(30)
                .show(getSupportFragmentManager());
    }
    /**
     * Same dialog layout as the edit confirmation, worded for a new request; confirming also leads
     * to doSubmit.
     */
    private void showSubmitLeaveConfirm() {
        //创建通用的Dialog
        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_yes_no)
                .setConvertListener(new CommonDialog.ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialog dialog) {

                        TextView textTitle = holder.getView(R.id.tv_title);
                        TextView textConfirm = holder.getView(R.id.tv_confirm);
                        TextView textCacel = holder.getView(R.id.tv_cancel);
                        LinearLayout llConfirm = holder.getView(R.id.ll_confirm);
                        LinearLayout llCancel = holder.getView(R.id.ll_cancel);

                        textTitle.setSingleLine(false);
                        textTitle.setText("确认上传请假单？");
                        textConfirm.setText("确认");
                        textCacel.setText("取消");
                        llConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                doSubmit();
                            }
                        });
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMarginLR(30)
                .show(getSupportFragmentManager());
    }

    /**
     * Confirming discards the form by finishing the activity without sending anything.
     */
    private void showExitEditConfirm() {
        //创建通用的Dialog
        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_yes_no)
                .setConvertListener(new CommonDialog.ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialog dialog) {

                        TextView textTitle = holder.getView(R.id.tv_title);
                        TextView textConfirm = holder.getView(R.id.tv_confirm);
                        TextView textCacel = holder.getView(R.id.tv_cancel);
                        LinearLayout llConfirm = holder.getView(R.id.ll_confirm);
                        LinearLayout llCancel = holder.getView(R.id.ll_cancel);

                        textTitle.setSingleLine(false);
                        textTitle.setText("确认退出编辑？");
                        textConfirm.setText("确认");
                        textCacel.setText("取消");
                        llConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMarginLR(30)
                .show(getSupportFragmentManager());
    }

    /**
     * Rebuilds pendingUploads from localPics entries flagged local, so restored server attachments
     * are skipped and an earlier attempt's list is replaced. With nothing to upload it submits at
     * once. Otherwise it clears uploadedFiles and sends one upload per file, and the handler's 166
     * branch submits when the reply count reaches pendingUploads.size().
     */
    private void uploadPendingFiles() {
        pendingUploads.clear();
        for (AttachFileInfo attach :localPics){
            if(attach.isLocal()){
                pendingUploads.add(attach);
            }
        }
        int size = pendingUploads.size();
        if(size>0){
            uploadedFiles.clear();
            for (int i = 0; i < size; i++) {
                String path = pendingUploads.get(i).getPath();
                String fileType = null;
                // The file type is the text after the last dot: "/x/a.b.jpg" gives "jpg", and a
                // path with no dot yields the whole path as one piece.
                String[] pathPieces = path.split("\\.");
                if(pathPieces.length>0) {
                    fileType = pathPieces[pathPieces.length - 1];
                }
                Log.d("AddLeaveActivity","filetype:"+fileType);
                if(fileType!=null) {
                    File fileToUpload = new File(path);
                    ApiService.getInstance().uploadFile(handler, fileToUpload, fileType, 0);
                }
            }

        }else{
            submitAfterUpload();
        }

    }

    /**
     * Chooses the edit request when a leave id is present, otherwise the create request.
     */
    private void submitAfterUpload() {
        if(isEditMode()){
            updateLeave();
        }else{
            submitNewLeave();
        }
    }

    /**
     * Treats both null and an empty string as having no id.
     */
    private boolean isEditMode() {
        return !TextUtils.isEmpty(leaveId);
    }

    /**
     * Assumes validateInput passed, since student, approveTeacher and leaveType are dereferenced
     * without checks. Only this submit's uploaded files contribute ids, joined with commas and no
     * trailing comma: ids 11 and 12 give "11,12", and no uploads give an empty string.
     */
    public void submitNewLeave() {
        String studentId = student.getStudent_id();
        String passId = approveTeacher.getTeacher_id();
        String startDate = startTime;
        String endDate = endTime;
        String content = reasonInput.getText().toString();
        String typeId = leaveType.getId();
        String ids = "";
        for (int i = 0; i < uploadedFiles.size(); i++) {
            AttachFileInfo info = uploadedFiles.get(i);
            if(i==uploadedFiles.size()-1) {
                //如果是最后一个附件，不添加
                ids = ids+info.getId();
            }else{
                ids = ids+info.getId()+",";
            }
        }
        Log.d("AddLeaveActivity","attachment_ids:"+ids);
        ApiService.getInstance().addLeave(handler, studentId, passId, startDate, endDate, content, typeId, ids);
    }

    /**
     * Checks every required field and returns false if any is missing. The missing labels are
     * gathered into a string that only goes to the log, while the user sees one generic toast.
     */
    private boolean validateInput() {
        String unfilletedOptions = "";
        boolean valid = true;
        if(leaveType==null) {
            unfilletedOptions = unfilletedOptions+"请假类型 ";
            valid = false;

        }
        if(student==null){
            unfilletedOptions = unfilletedOptions+"学生姓名 ";
            valid = false;
        }
        if(approveTeacher==null){
            unfilletedOptions = unfilletedOptions+"审批老师 ";
            valid = false;
        }
        if(TextUtils.isEmpty(startTime)){
            unfilletedOptions = unfilletedOptions+"开始时间 ";
            valid = false;
        }
        if(TextUtils.isEmpty(endTime)){
            unfilletedOptions = unfilletedOptions+"结束时间 ";
            valid = false;
        }
        if(TextUtils.isEmpty(reasonInput.getText().toString())){
            unfilletedOptions = unfilletedOptions+"开始时间 ";
            valid = false;
        }

        if(!valid){
            UiHelper.showToastOnce(this,"请完善请假信息！");
            Log.d("AddLeaveActivity",unfilletedOptions+"未填写！");
        }
        return valid;
    }

    /**
     * Each field takes the user's new choice when one exists and otherwise the loaded detail's
     * value, so this depends on leaveDetail having arrived through the 212 reply. Attachment ids
     * come from localPics entries that carry an id (restored files still on screen), followed by
     * those of uploadedFiles. They are joined with commas as in submitNewLeave.
     */
    private void updateLeave() {
        String id = leaveDetail.getId();
        String sid = student==null?leaveDetail.getStudent_id():student.getStudent_id();
        String passId = approveTeacher==null?leaveDetail.getTeacher_id():approveTeacher.getTeacher_id();
        String startDate = TextUtils.isEmpty(startTime)?leaveDetail.getStart_time():startTime;
        String endDate = TextUtils.isEmpty(endTime)?leaveDetail.getEnd_time():endTime;
        String content = reasonInput.getText().toString();
        if(TextUtils.isEmpty(content)){
            content = leaveDetail.getContent();
        }
        String typeId = leaveType==null?leaveDetail.getType():leaveType.getId();
        String ids = "";

        //先遍历localPic，筛选出没有删除，且有id属性的，加id，再遍历uploadedFile，加id
        List<AttachFileInfo> tmpUpload = new ArrayList<>();
        for (AttachFileInfo info :localPics) {
            if(!TextUtils.isEmpty(info.getId())) {
                tmpUpload.add(info);
            }
        }
        for (AttachFileInfo info :uploadedFiles) {
            if(!TextUtils.isEmpty(info.getId())) {
                tmpUpload.add(info);
            }
        }
        for (int i = 0; i < tmpUpload.size(); i++) {
            AttachFileInfo info = tmpUpload.get(i);
            if(i==tmpUpload.size()-1) {
                //如果是最后一个附件，不添加
                ids = ids+info.getId();
            }else{
                ids = ids+info.getId()+",";
            }
        }
        Log.d("AddLeaveActivity","attachment_ids:"+ids);
        ApiService.getInstance().editLeave(handler, id, sid, passId, startDate, endDate, content, typeId, ids);
    }

    /**
     * Builds one radio button per leave type, using the list index as its view id, so the checked
     * id doubles as the index into leaveTypes in selectLeaveType.
     */
    private void showTypePicker() {

        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_list_single_choice)
                .setConvertListener(new CommonDialog.ViewConvertListener() {
                    RadioGroup radioGroup;

                    @Override
                    public void convertView(ViewHolder holder, final BaseDialog dialog) {
                        TextView tvTitle = holder.getView(R.id.tv_title);
                        TextView tvCancel = holder.getView(R.id.tv_cancel);
                        LinearLayout llCancel = holder.getView(R.id.ll_cancel);
                        radioGroup = holder.getView(R.id.radio_group);


                        //创建RadioButton
                        for (int index = 0; index < leaveTypes.size(); index++) {
                            LeaveTypeInfo type = leaveTypes.get(index);
                            RadioButton rb = new RadioButton(AddLeaveActivity.this);
                            rb.setId(index);
                            rb.setButtonDrawable(R.drawable.selector_radio_btn);
                            rb.setText(type.getContent());
                            rb.setTextColor(getResources().getColor(R.color.black));
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            int padding = ScreenUtils.dpToPx(AddLeaveActivity.this, 5f);
                            rb.setPadding(padding, 0, padding, 0);
                            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            int marge = ScreenUtils.dpToPx(AddLeaveActivity.this, 20f);
                            int topBotMarge = ScreenUtils.dpToPx(AddLeaveActivity.this, 10f);
                            lp.setMargins(marge, topBotMarge, marge, topBotMarge);
                            rb.setLayoutParams(lp);
                            radioGroup.addView(rb);
                        }
                        //已选择类型的话，进行填充处理,否则默认第1个选中
                        String typedesc = typeText.getText().toString();
                        // typeText holds either the placeholder 请选择 or a type's text (from
                        // selectLeaveType, or the detail's type description in edit mode); a match
                        // pre-checks that type. The placeholder case pre-selects the first type,
                        // which already sets leaveType even if the dialog is then cancelled.
                        if(!"请选择".equals(typedesc)) {
                            for (int i = 0; i < leaveTypes.size(); i++) {
                                if (leaveTypes.get(i).getContent().equals(typedesc)) {
                                    selectLeaveType(radioGroup, i, null);
                                    break;
                                }
                            }
                        }else {
                            if(leaveTypes.size()>0) {
                                selectLeaveType(radioGroup, 0, null);
                            }
                        }
                        // The listener is attached only after pre-selection, so the pre-check
                        // passes no dialog and leaves it open, while user taps pass the dialog and
                        // close it.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                selectLeaveType(group, checkedId, dialog);
                            }
                        });

                        tvTitle.setSingleLine(false);
                        tvTitle.setText("请假类型");
                        tvCancel.setText("取消");
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMarginLR(30)
                .show(getSupportFragmentManager());
    }

    /**
     * Checks the button, stores leaveTypes.get(checkedId) and shows its text. When a dialog is
     * given, it is dismissed 300 ms later through the handler, and onDestroy drops that delayed
     * dismiss if the activity goes first.
     */
    private void selectLeaveType(RadioGroup group, int checkedId, final BaseDialog dialog) {
        group.check(checkedId);
        leaveType = leaveTypes.get(checkedId);
        typeText.setText(leaveType.getContent());
        if(dialog!=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 300);
        }
    }


    /**
     * teacherDialog is cleared first, so it stays null when the toast branch below shows no
     * dialog. Each opening rebuilds allTeacherSelects, all unselected, from teachers.
     * filteredTeachers starts as that same list object, so marking selections on it marks
     * allTeacherSelects too.
     */
    private void showTeacherPicker() {

        teacherDialog = null;
        // teachers is empty until the 204 reply for the chosen or loaded student arrives, and
        // loadLeaveTeachers empties it again on every student selection.
        if(teachers.size()==0){
            //没学生，不让点
            Toast.makeText(this,"请先选择请假学生！",Toast.LENGTH_SHORT).show();
        }else {
            allTeacherSelects.clear();
            for (TeacherInfo info : teachers) {
                allTeacherSelects.add(new TeacherSelectInfo(info, false));
            }
            filteredTeachers = allTeacherSelects;
            teacherDialog = CommonDialog.newInstance()
                    .setLayoutId(R.layout.dialog_list_single_choice_style_3)
                    .setConvertListener(new CommonDialog.ViewConvertListener() {


                        @Override
                        public void convertView(ViewHolder holder, final BaseDialog dialog) {
                            TextView tvTitle = holder.getView(R.id.tv_title);
                            TextView tvCancel = holder.getView(R.id.tv_cancel);
                            LinearLayout llCancel = holder.getView(R.id.ll_cancel);
                            final RecyclerView recyclerView = holder.getView(R.id.leave_recycler_view);
                            recyclerView.setLayoutManager(new LinearLayoutManager(AddLeaveActivity.this));
                            // The adapter gets teacherSelectListener, which sets approveTeacher
                            // and closes teacherDialog after 300 ms.
                            LeaveTeacherAdapter adapter = new LeaveTeacherAdapter(R.layout.item_leave_name, filteredTeachers, teacherSelectListener);
                            recyclerView.setAdapter(adapter);

                            EditText searchInput = holder.getView(R.id.et_search);
                            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = false;

                                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                        AddLeaveActivity.this.hideKeyboard();
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });
                            searchInput.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Each text change re-filters from the full list, re-applies
                                    // the check mark by the name in teacherText, and hands the new
                                    // list to the adapter.
                                    List<TeacherSelectInfo> filterList = filterTeachers(s.toString());
                                    filteredTeachers = filterList;
                                    markSelectedTeacher(filteredTeachers, teacherText.getText().toString());
                                    ((LeaveTeacherAdapter) recyclerView.getAdapter()).setNewData(filteredTeachers);
                                }
                            });

                            //初始化界面，需要填充默认选择的老师


                            String teacherName = teacherText.getText().toString();
                            // While the placeholder is still shown, the first teacher is written
                            // to approveTeacher and teacherText as soon as the dialog builds, so
                            // opening and cancelling still sets a teacher.
                            if("请选择".equals(teacherName)) {
                                if(filteredTeachers.size()>0){
                                    //默认选择第一个老师
                                    filteredTeachers.get(0).setSelected(true);
                                    approveTeacher = filteredTeachers.get(0).getTeacherInfo();
                                    teacherText.setText(approveTeacher.getTeacher_name());
                                }
                            }else{
                                markSelectedTeacher(filteredTeachers,teacherName);

                            }

                            // The selected flags were changed after the adapter was created, so
                            // the adapter is told to redraw.
                            recyclerView.getAdapter().notifyDataSetChanged();//刷新


                            tvTitle.setSingleLine(false);
                            tvTitle.setText("审批老师");
                            tvCancel.setText("取消");
                            llCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    })
                    .setMarginLR(30)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Sets selected on every entry whose teacher name equals teacherName and clears it on the
     * rest; two teachers with the same name would both be marked.
     */
    private void markSelectedTeacher(List<TeacherSelectInfo> newTeachers, String teacherName) {
        //给过滤后的列表一个默认选中状态
        for (int i = 0; i < newTeachers.size(); i++) {
            TeacherSelectInfo selectInfo = newTeachers.get(i);
            if(selectInfo.getTeacherInfo().getTeacher_name().equals(teacherName)){
                newTeachers.get(i).setSelected(true);
            }else{
                newTeachers.get(i).setSelected(false);
            }

        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view; called when the
     * search key is pressed in the teacher search box.
     */
    private void hideKeyboard() {
        InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inp.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Case-sensitive substring match on teacher names over allTeacherSelects, keeping their order;
     * an empty filter keeps every teacher. The returned entries are the same objects, so flag
     * changes on them show in allTeacherSelects.
     */
    private List<TeacherSelectInfo> filterTeachers(String filterstr) {
        List<TeacherSelectInfo> list = new ArrayList<>();
        for (TeacherSelectInfo info : allTeacherSelects) {
            if (info.getTeacherInfo().getTeacher_name().contains(filterstr)) {
                list.add(info);
            }
        }
        return list;
    }


    /**
     * Follows the same pattern as showTypePicker: radio ids equal indexes into students,
     * pre-selection happens before the listener is attached, and the placeholder case picks the
     * first student.
     */
    private void showStudentPicker() {


        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_list_single_choice_style_2)
                .setConvertListener(new CommonDialog.ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialog dialog) {
                        TextView tvTitle = holder.getView(R.id.tv_title);
                        TextView tvCancel = holder.getView(R.id.tv_cancel);
                        LinearLayout llCancel = holder.getView(R.id.ll_cancel);
                        RadioGroup radioGroup = holder.getView(R.id.radio_group);


                        //创建RadioButton
                        for (int index = 0; index < students.size(); index++) {
                            StudentInfo studentInfo = students.get(index);
                            RadioButton rb = new RadioButton(AddLeaveActivity.this);
                            rb.setButtonDrawable(R.drawable.selector_radio_btn);
                            rb.setText(studentInfo.getStudent_name());
                            rb.setTextColor(getResources().getColor(R.color.black));
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            rb.setId(index);
                            int padding = ScreenUtils.dpToPx(AddLeaveActivity.this, 5f);
                            rb.setPadding(padding, 0, padding, 0);
                            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            int marge = ScreenUtils.dpToPx(AddLeaveActivity.this, 20f);
                            int topBotMarge = ScreenUtils.dpToPx(AddLeaveActivity.this, 10f);
                            lp.setMargins(marge, topBotMarge, marge, topBotMarge);
                            rb.setLayoutParams(lp);
                            radioGroup.addView(rb);
                        }

                        //已选择类型的话，进行填充处理
                        String name = studentText.getText().toString();
                        // Pre-selecting also goes through selectStudent, so each opening of this
                        // dialog re-requests that student's teachers.
                        if(!"请选择".equals(name)) {
                            for (int i = 0; i < students.size(); i++) {
                                if (students.get(i).getStudent_name().equals(name)) {
                                    selectStudent(radioGroup, i, null);
                                    break;
                                }
                            }
                        }else {
                            if(students.size()>0) {
                                selectStudent(radioGroup, 0, null);
                            }
                        }


                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                selectStudent(group, checkedId, dialog);

                            }
                        });

                        tvTitle.setSingleLine(false);
                        tvTitle.setText("学生姓名");
                        tvCancel.setText("取消");
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMarginLR(30)
                .show(getSupportFragmentManager());
    }

    /**
     * Stores the chosen student, shows the name and, when a dialog is given, closes it after 300
     * ms. It then reloads the teacher list for that student and leaves approveTeacher as it was.
     */
    private void selectStudent(RadioGroup group, int checkedId, final BaseDialog dialog) {
        group.check(checkedId);
        student = students.get(checkedId);
        studentText.setText(student.getStudent_name());
        if(dialog!=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 300);
        }
        loadLeaveTeachers(student.getStudent_id());
    }


    /**
     * Bottom-anchored wheel dialog for the start time; TimeWheelConvert receives the true flag,
     * the current endTime and the shared option lists, and the choice comes back through
     * startTimeCallback.
     */
    private void showStartTimePicker() {

        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_wheel_view)
                .setConvertListener(new TimeWheelConvert(AddLeaveActivity.this, startTimeCallback, true, endTime, years, months, days, hours, minutes))
                .setMarginLR(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.dialogStyle_bot)
                .show(getSupportFragmentManager());
    }


    /**
     * Mirror of the start picker with the false flag and the current startTime; the choice comes
     * back through endTimeCallback.
     */
    private void showEndTimePicker() {
        CommonDialog.newInstance()
                .setLayoutId(R.layout.dialog_wheel_view)
                .setConvertListener(new TimeWheelConvert(AddLeaveActivity.this, endTimeCallback, false, startTime, years, months, days, hours, minutes))
                .setMarginLR(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.dialogStyle_bot)
                .show(getSupportFragmentManager());
    }

    /**
     * Request code 1 with RESULT_OK is handed to the picker, which reports the chosen file through
     * photoCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && picker!=null) {
                    picker.handleResult(this,data);
                }
                break;
        }
    }
    /**
     * The picker cache is cleared only when the activity is finishing, not on every pause, such as
     * while the system picker is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()) {
            releasePicker();
        }
    }

    /**
     * Routes the system back key through the same unsaved-input check as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages and delayed dismiss runnables so none run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    private void releasePicker(){
        SystemFileSelector.clearCache();
    }



    /*
     * 数据源
     * */

    private List<LeaveTypeInfo> leaveTypes = new ArrayList<>();
    /**
     * students is replaced by the 202 reply, as leaveTypes is by the 200 reply; in both choice
     * dialogs the radio ids are indexes into these lists.
     */
    private List<StudentInfo> students = new ArrayList<>();
    /**
     * Teachers for the current student, filled by the 204 reply: the main teacher first when
     * present, then the others with main's duplicates removed.
     */
    private List<TeacherInfo> teachers = new ArrayList<>();
    /**
     * Server results of this submit's uploads, each holding its id and save path; reset at the
     * start of a submit that has files to upload.
     */
    private List<AttachFileInfo> uploadedFiles = new ArrayList<>();
    /**
     * Wheel options built by initTimeOptions and shared by both time pickers.
     */
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private List<String> days = new ArrayList<>();
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * Every attachment currently shown, both local picks and restored server files; the add button
     * hides once it holds three.
     */
    private List<AttachFileInfo> localPics = new ArrayList<>();
    /**
     * The local entries of localPics chosen for upload by the current submit; its size is the
     * count the 166 branch waits for.
     */
    private List<AttachFileInfo> pendingUploads = new ArrayList<>();

    /*
     * 请假单
     * */
    private LeaveDetailInfo leaveDetail;
    /**
     * The user's choices, null until picked; validateInput treats null as missing and updateLeave
     * replaces it with leaveDetail's values, where leaveDetail is set by the 212 reply.
     */
    private LeaveTypeInfo leaveType;
    private StudentInfo student;
    private TeacherInfo approveTeacher;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread. ApiService calls receive it and report through msg.what codes, and the only
     * code sent within this class is 1, from photoCallback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200: {
                    LeaveTypeResult result = (LeaveTypeResult) msg.obj;
                    // Keeps the previous list when the reply or its result is null.
                    if (result != null && result.getResult() != null) {
                        leaveTypes.clear();
                        leaveTypes.addAll(result.getResult());
                    }
                }
                break;
                case 201: {
                    UiHelper.showToastOnce(getApplicationContext(), "获取请假类型失败");
                }
                break;
                case 202: {
                    LeaveStudentListResult result = (LeaveStudentListResult) msg.obj;
                    if (result != null && result.getResult() != null) {
                        students.clear();
                        students.addAll(result.getResult());
                    }
                }
                break;
                case 203: {
                    UiHelper.showToastOnce(getApplicationContext(), "获取学生姓名失败");
                }
                break;
                case 204: {
                    TeacherListResult.Result result = ((TeacherListResult) msg.obj).getResult();
                    if (result != null) {
                        teachers.clear();
                        TeacherInfo main = result.getMain();
                        if(main!=null){
                            teachers.add(main);
                        }
                        //注意删除info中和main一样的老师
                        ArrayList<TeacherInfo> info = result.getInfo();
                        // When a main teacher exists, entries with the same teacher id are removed
                        // so main is listed once; for example, main id 7 with other ids 7 and 8
                        // leaves only 8 besides main. Entries with a null id are kept.
                        if(main!=null){
                            Iterator<TeacherInfo> iterator = info.iterator();
                            while (iterator.hasNext()) {
                                TeacherInfo t = iterator.next();
                                String tid = t.getTeacher_id();
                                if(tid!=null){
                                    if(tid.equals(main.getTeacher_id())){
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        teachers.addAll(result.getInfo());
                    }
                }
                break;
                case 205: {
                    UiHelper.showToastOnce(getApplicationContext(), "获取审批老师失败");
                }
                break;
                // This branch and 214 both close the loading dialog, report success and return to
                // the list.
                case 208: {
                    dismissLoadDialog();
                    Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                    backToLeaveList();
                }
                break;
                // msg.obj is shown as the toast text; the form stays open so the user can submit
                // again.
                case 209: {
                    dismissLoadDialog();
                    String msgInfo = (String) msg.obj;
                    UiHelper.showToastOnce(AddLeaveActivity.this, msgInfo);
                }
                break;
                case 166: {
                    // Each upload reply records the server id and save path, and the request goes
                    // out only when the count reaches pendingUploads.size(), so replies may arrive
                    // in any order. For example, with two pending files the first reply makes 1 of
                    // 2 and the second makes 2 of 2 and submits.
                    FileUploadResult result = (FileUploadResult) msg.obj;
                    AttachFileInfo info = new AttachFileInfo(result.getResult().savepath,false);
                    info.setId(result.getResult().id);
                    uploadedFiles.add(info);
                    Log.d("AddLeaveActivity","上传附件成功:"+result.getResult().savename);
                    int uploaded = uploadedFiles.size();
                    int unloadsize = pendingUploads.size();
                    if(unloadsize==uploaded){
                        submitAfterUpload();
                    }
                }
                break;
                case 167: {
                    // An upload failure closes the loading dialog; a later submit rebuilds
                    // pendingUploads and clears uploadedFiles before uploading again.
                    dismissLoadDialog();
                    Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                }
                break;
                // Posted by photoCallback after it stores photoPath; adds the picked file as a
                // local attachment, which is uploaded on submit.
                case 1:{
                    if(photoPath!=null){
                        AttachFileInfo info = new AttachFileInfo(photoPath,true);
                        addAttachmentView(info);
                    }
                }
                break;
                case 212:
                    // Fills the form from the loaded detail, then requests teachers for that
                    // request's student, so the teacher picker works without the student being
                    // picked again.
                    LeaveDetailResult result = (LeaveDetailResult) msg.obj;
                    leaveDetail = result.getResult();
                    fillLeaveDetail();
                    //编辑模式下，拿到详情后，拉取老师列表
                    ApiService.getInstance().getLeaveTeacherList(handler,leaveDetail.getStudent_id());
                    break;
                case 213:
                    UiHelper.showToastOnce(getApplicationContext(), "获取请假详情失败");
                    break;
                case 214: {
                    dismissLoadDialog();
                    Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                    backToLeaveList();
                }
                break;
                case 215: {
                    dismissLoadDialog();
                    String msgInfo = (String) msg.obj;
                    UiHelper.showToastOnce(getApplicationContext(), msgInfo);
                }
                break;

            }
        }
    };

    private RelativeLayout typeLayout;
    private RelativeLayout studentLayout;
    private RelativeLayout teacherLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;

    private TextView typeText;
    private TextView studentText;
    private TextView teacherText;
    private TextView startTimeText;
    private TextView endTimeText;

    private ImageView addPicView;
    private EditText reasonInput;
    private LinearLayout picContainer;

    /*
     * 审批老师编辑
     * */
    private BaseDialog teacherDialog;
    /**
     * filteredTeachers is what the teacher adapter shows; it starts as allTeacherSelects itself
     * and is replaced by filterTeachers output whenever the search text changes.
     */
    private List<TeacherSelectInfo> filteredTeachers = new ArrayList<>();
    private List<TeacherSelectInfo> allTeacherSelects = new ArrayList<>();

    /**
     * Called by LeaveTeacherAdapter on a tap; stores the teacher, shows the name, and closes
     * teacherDialog 300 ms later when one is set.
     */
    LeaveTeacherAdapter.TeacherSelectListener teacherSelectListener = new LeaveTeacherAdapter.TeacherSelectListener() {
        @Override
        public void onTeacherSelected(TeacherInfo selectedTeacher) {
            approveTeacher = selectedTeacher;
            teacherText.setText(approveTeacher.getTeacher_name());
            if (teacherDialog != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        teacherDialog.dismiss();
                    }
                }, 300);
            }
        }
    };

    /*
     * 时间选择器
     * */

    private TimeWheelConvert.TimeSelectListener startTimeCallback = new TimeWheelConvert.TimeSelectListener() {
        // Builds a display string year.month.day (weekday) hour:minute for the row, and the
        // yyyy-MM-dd HH:mm form stored in startTime and later passed to addLeave or editLeave. The
        // weekday comes from DateUtils.getWeekday on the parsed numbers, so the wheel values must
        // be numeric strings.
        @Override
        public void onTimeSelected(String selectYear, String selectMonth, String selectDay, String selectHour, String selectMinute) {
            String show = selectYear + "." + selectMonth + "." + selectDay + " ("
                    + DateUtils.getWeekday(Integer.parseInt(selectYear), Integer.parseInt(selectMonth), Integer.parseInt(selectDay)) + ") "
                    + selectHour + ":" + selectMinute;
            String value = selectYear + "-" + selectMonth + "-" + selectDay + " " + selectHour + ":" + selectMinute;
            startTime = value;
            startTimeText.setText(show);
        }
    };

    /**
     * Same formatting as the start callback, storing the value in endTime.
     */
    private TimeWheelConvert.TimeSelectListener endTimeCallback = new TimeWheelConvert.TimeSelectListener() {
        @Override
        public void onTimeSelected(String selectYear, String selectMonth, String selectDay, String selectHour, String selectMinute) {

            String show = selectYear + "." + selectMonth + "." + selectDay + " ("
                    + DateUtils.getWeekday(Integer.parseInt(selectYear), Integer.parseInt(selectMonth), Integer.parseInt(selectDay)) + ") "
                    + selectHour + ":" + selectMinute;
            String value = selectYear + "-" + selectMonth + "-" + selectDay + " " + selectHour + ":" + selectMinute;
            endTime = value;
            endTimeText.setText(show);
        }
    };

    /**
     * Empty until a wheel choice is made; in edit mode they stay empty unless changed, and
     * updateLeave then uses the detail's times.
     */
    private String startTime;
    private String endTime;


    /* 图片选择器 */
    private String photoPath;

    /**
     * Stores the path and sends code 1, so the handler adds the attachment on its own thread
     * rather than inside the picker's callback.
     */
    SystemFileSelector.OnFileSelectedListener photoCallback = new SystemFileSelector.OnFileSelectedListener() {
        @Override
        public void onFileSelected(String path) {
            photoPath = path;
            handler.sendEmptyMessage(1);
        }
    };
}
