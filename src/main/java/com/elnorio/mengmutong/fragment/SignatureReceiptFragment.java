/*
 * Lists sign receipts for one notice inside PublicNotifyDetailActivity. setNoticeId and setSigned
 * must be called before onActivityCreated, which builds the adapter with the signed flag and
 * requests the list for that id. messageHandler opens the activity's signature dialog on code 99,
 * fills the list on a successful 104 and shows the empty view on 105. reload requests the list
 * again.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.PublicNotifyDetailActivity;
import com.elnorio.mengmutong.adapter.SignatureReceiptAdapter;
import com.elnorio.mengmutong.bean.SignatureInfo;
import com.elnorio.mengmutong.bean.SignatureListResult;
import com.elnorio.mengmutong.net.ApiService;

import java.util.ArrayList;
import java.util.List;

public class SignatureReceiptFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private SignatureReceiptAdapter adapter;
    private RelativeLayout emptyView;

    private PublicNotifyDetailActivity activity;
    private int noticeId;
    /**
     * Read only when initRecyclerView creates the adapter, so later setSigned calls do not reach
     * an adapter that already exists.
     */
    private boolean signed = false;     // 是否完成签收的标志

    /**
     * Shared with the adapter and refilled in place rather than replaced.
     */
    private List<SignatureInfo> signatures = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the fragment is hosted by any other activity.
        activity = (PublicNotifyDetailActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_signature_receipt, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        loadSignatures();
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void reload() {
        loadSignatures();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity != null) {
            // Closes the host's signature dialog, opened by code 99, so it does not outlive this
            // view.
            activity.dismissSignatureDialog();
        }
    }

    private void showEmpty() {
        emptyView.setAlpha(1);
        recyclerView.setAlpha(0);
    }

    private void hideEmpty() {
        emptyView.setAlpha(0);
        recyclerView.setAlpha(1);
    }

    public void loadSignatures() {
        ApiService.getInstance().getNoticeSignList(messageHandler, noticeId);
    }

    public void initRecyclerView() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.signature_receipt_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the handler, and the value of signed is taken at this point.
        adapter = new SignatureReceiptAdapter(getActivity(), signatures, messageHandler, signed);
        recyclerView.setAdapter(adapter);
        showEmpty();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 99 asks the host activity to open its signature dialog; it has no effect before
            // onAttach.
            if (msg.what == 99) {
                if (activity != null) {
                    activity.showSignatureDialog();
                }
            } else if (msg.what == 104) {
                SignatureListResult result = (SignatureListResult) msg.obj;
                // A null or failed 104 reply changes nothing. An empty list switches to the empty
                // view but keeps the old items in signatures.
                if (result != null && result.getErrorCode() == 0) {
                    List<SignatureInfo> infos = result.getResult();
                    if (infos != null && infos.size() > 0) {
                        signatures.clear();
                        signatures.addAll(infos);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        hideEmpty();
                    } else {
                        showEmpty();
                    }
                }
            } else if (msg.what == 105) {
                showEmpty();
            }
        }
    };

}
