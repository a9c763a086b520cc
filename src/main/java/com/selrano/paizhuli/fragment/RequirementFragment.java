/*
 * Shows the logged-in user's requirements and appointments as one list and keeps it fresh from
 * three server endpoints. onResume starts one LoadRequirementTask at once and two self-reposting
 * Handler loops: one redraws the adapter every second, and the other starts a new load every 10
 * seconds. onPause removes both loops. Each task calls the three synchronized loaders in the
 * background, tags their results "B", "A" or "D", merges and sorts them, and replaces the shared
 * appointments field, which onPostExecute then hands to the adapter. Row taps and the two header
 * panels use the flag type and the user saved in onResume to pick a screen.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.util.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BroadCastDemandActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MyWalletTopUpActivity;
import com.selrano.paizhuli.activity.QueryAssistantActivity;
import com.selrano.paizhuli.activity.ReleaseRequirementsActivity;
import com.selrano.paizhuli.activity.SeparateBookingActivity;
import com.selrano.paizhuli.adapter.DemandBookingAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.BroadcastAppointment;
import com.selrano.paizhuli.model.FrtAppointment;
import com.selrano.paizhuli.model.FrtAssistantOrderDelay;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.model.ValidRequirement;
import com.selrano.paizhuli.net.msg.MAppointmentListReq;
import com.selrano.paizhuli.net.msg.MAppointmentListRes;
import com.selrano.paizhuli.net.msg.MOrderDelayListReq;
import com.selrano.paizhuli.net.msg.MOrderDelayListRes;
import com.selrano.paizhuli.net.msg.MValidRequirementReq;
import com.selrano.paizhuli.net.msg.MValidRequirementRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequirementFragment extends AbBaseFragment implements View.OnClickListener{

    private TextView titleView;

    private RecyclerView recyclerView;

    private Context context;

    private Activity activity;

    private MyApplication app;

    /**
     * Login snapshot taken in onResume; onClick and loadRequirementDataNet read this rather than
     * the application, so null here means no user was logged in at the last resume.
     */
    private User user;

    private DemandBookingAdapter adapter;

    private RelativeLayout blueLayout;

    private RelativeLayout greenLayout;

    private LinearLayout noRequirementLayout;

    /**
     * Shared between the UI thread and the load task: loadAllData replaces the reference with a
     * new list and never mutates the old one, so the adapter keeps showing the previous list until
     * refreshList calls setNewData.
     */
    private List<BroadcastAppointment> appointments = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * both runnables below run on it; their adapter calls need that to be the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Reposts itself before redrawing, so it repeats every second until onPause removes it; it
     * rebinds every row without loading any new data.
     */
    Runnable adapterRefresher = new Runnable() {
        public void run() {
            handler.postDelayed(this, 1000);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reposts itself every 10 s and starts a fresh task each time; a task still running when
     * onPause fires keeps going and updates the list when it finishes.
     */
    Runnable pollTask = new Runnable() {
        public void run() {
            handler.postDelayed(this, 10*1000);
            new LoadRequirementTask().execute();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requirement,container,false);
        context = getContext();
        activity = getActivity();
        // The cast needs the app's Application class to be MyApplication.
        app = (MyApplication) activity.getApplication();
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-read on every resume, so logging in or out on another screen takes effect when the
        // user returns here.
        user = app.getLoginUser();
        if (user != null) {
            new LoadRequirementTask().execute();
            // Both loops first fire one second after resume; with the task started just above, two
            // loads begin within about a second of each other.
            handler.postDelayed(adapterRefresher, 1000);
            handler.postDelayed(pollTask, 1000);
        } else {
            // Logged out: nothing is fetched and the last loaded list, if any, stays on screen.
            if (appointments.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noRequirementLayout.setVisibility(View.GONE);
                adapter.setNewData(appointments);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRequirementLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Without these removals, both self-reposting runnables would keep polling and redrawing
        // after the fragment leaves the screen.
        handler.removeCallbacks(adapterRefresher);
        handler.removeCallbacks(pollTask);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_top_title);
        titleView.setText(R.string.title_requirement);
        noRequirementLayout = (LinearLayout) view.findViewById(R.id.layout_no_requirement);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_requirement_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with the initial empty list; later loads swap in new lists through
        // setNewData.
        adapter = new DemandBookingAdapter(activity, appointments);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                BroadcastAppointment appo = (BroadcastAppointment) adapter.getItem(position);
                // "B" rows come only from loadRequirementDataNet and pass their id as reqId. The
                // "A" and "D" rows go to the booking screen, which also gets the assistant, the
                // response and the flag type.
                if ("B".equals(appo.getFlagType())) {
                    Intent intent = new Intent(activity, BroadCastDemandActivity.class);
                    intent.putExtra("startDate", appo.getServiceStartDate());
                    intent.putExtra("endDate", appo.getServiceEndDate());
                    intent.putExtra("reqEndDate", appo.getReqEndDate());
                    // Null address, remarks and title become "", so the detail screens receive
                    // non-null strings for these extras.
                    intent.putExtra("address", appo.getAddress() == null ? "" : appo.getAddress());
                    intent.putExtra("remarks", appo.getRemarks() == null ? "" : appo.getRemarks());
                    intent.putExtra("title", appo.getTitle() == null ? "" : appo.getTitle());
                    intent.putExtra("reqId", appo.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, SeparateBookingActivity.class);
                    intent.putExtra("startDate", appo.getServiceStartDate());
                    intent.putExtra("endDate", appo.getServiceEndDate());
                    intent.putExtra("reqEndDate", appo.getReqEndDate());
                    intent.putExtra("assistant", appo.getAssistant());
                    intent.putExtra("address", appo.getAddress() == null ? "" : appo.getAddress());
                    intent.putExtra("remarks", appo.getRemarks() == null ? "" : appo.getRemarks());
                    intent.putExtra("title", appo.getTitle() == null ? "" : appo.getTitle());
                    intent.putExtra("respond", appo.getRespond());
                    intent.putExtra("assistantId", appo.getAssistantId());
                    intent.putExtra("id", appo.getId());
                    intent.putExtra("reqId", appo.getAppId());
                    intent.putExtra("flagType", appo.getFlagType());
                    startActivity(intent);
                }
            }
        });
        blueLayout = (RelativeLayout)view.findViewById(R.id.rl_blue);
        blueLayout.setOnClickListener(this);
        greenLayout = (RelativeLayout)view.findViewById(R.id.rl_green);
        greenLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_blue:
                // Uses the user saved in onResume, so a login made since the last resume is not
                // seen here.
                if(user == null){
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // A balance under 300 opens a top-up prompt instead of the release screen; for
                    // example, 299 opens the dialog and 300 goes straight to
                    // ReleaseRequirementsActivity.
                    if(user.getMoney() < 300){
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("您账户余额不足,是否前往充值？")
                                .setConfirmText("充值")
                                .setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        startActivity(new Intent(context, ReleaseRequirementsActivity.class));
                    }
                }
                break;
            case R.id.rl_green:
                if (user == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, QueryAssistantActivity.class));
                }
                break;
        }
    }

    public synchronized List<BroadcastAppointment> loadRequirementDataNet(int type) {
        // Unlike the other two loaders, this one reads the field set in onResume, not
        // app.getLoginUser(); the token below still comes from the application.
        User user = this.user;
        if (user == null)
            return null;
        MValidRequirementReq msg = new MValidRequirementReq();
        // The token is taken from the application even though the user check above used the field.
        msg.setToken(app.getLoginUser().getToken());
        String dataStr = null;
        try {
            // Blocks until the server answers: the encoded message is posted as the single "data"
            // form field, and the body is read as a string, so this must run off the UI thread.
            dataStr = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
                    MsgEncodeUtil.msgObjEncode(msg)).build().execute().body().string();
        } catch (IOException e) {
            Log.e("RequirementFragment", "load attention data error", e);
        }

        // 从服务器接收到Json数据
        if (AbStrUtil.isEmpty(dataStr)) {
            // Reached both for an empty body and when the IOException above left dataStr null;
            // either way the method returns null.
            Log.i("RequirementFragment", "load attention data error: response is empty");
        } else {
            try {
                MValidRequirementRes response = MsgEncodeUtil.msgObjDecode(dataStr, MValidRequirementRes.class);
                if (response.getRetCode() != 0) {
                    Log.i("RequirementFragment", "load attention data fail:"+response.getRetMsg());
                } else {
                    // A null list from the server makes size() throw; the catch below turns that
                    // into a null result.
                    List<ValidRequirement> appointments = response.getList();
                    List<BroadcastAppointment> list = new ArrayList<BroadcastAppointment>();
                    for (int i=0;i<appointments.size();i++) {
                        BroadcastAppointment broadcastAppointment = new BroadcastAppointment();
                        broadcastAppointment.setId(appointments.get(i).getId());
                        // For broadcast items appId mirrors id.
                        broadcastAppointment.setAppId(appointments.get(i).getId());
                        broadcastAppointment.setAddress(appointments.get(i).getAddr());
                        broadcastAppointment.setNum(appointments.get(i).getNum());
                        broadcastAppointment.setServiceStartDate(appointments.get(i).getStartDate());
                        broadcastAppointment.setServiceEndDate(appointments.get(i).getEndDate());
                        broadcastAppointment.setCityId(appointments.get(i).getCityId());
                        broadcastAppointment.setReqEndDate(appointments.get(i).getReqEndDate());
                        broadcastAppointment.setRemarks(appointments.get(i).getRemarks());
                        broadcastAppointment.setTitle(appointments.get(i).getTitle());
                        // This tag sends the row to BroadCastDemandActivity in the click handler.
                        broadcastAppointment.setFlagType("B");
                        list.add(broadcastAppointment);
                    }
                    return list;
                }
            } catch (Exception e) {
                Log.e("RequirementFragment", "load attention data exception", e);
            }
        }
        return null;
    }

    /**
     * Same request, decode and null-on-failure flow as loadRequirementDataNet, but with the
     * appointment-list message. It checks the user from the application rather than the field, and
     * tags items "A".
     */
    public synchronized List<BroadcastAppointment> loadAppointmentDataNet(int type) {
        User user = app.getLoginUser();
        if (user == null)
            return null;
        MAppointmentListReq msg = new MAppointmentListReq();
        msg.setToken(app.getLoginUser().getToken());
        String dataStr = null;
        try {
            dataStr = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
                    MsgEncodeUtil.msgObjEncode(msg)).build().execute().body().string();
        } catch (IOException e) {
            Log.e("RequirementFragment", "load attention data error", e);
        }

        // 从服务器接收到Json数据
        if (AbStrUtil.isEmpty(dataStr)) {
            Log.i("RequirementFragment", "load attention data error: response is empty");
        } else {
            try {
                MAppointmentListRes response = MsgEncodeUtil.msgObjDecode(dataStr, MAppointmentListRes.class);
                if (response.getRetCode() != 0) {
                    Log.i("RequirementFragment", "load attention data fail:"+response.getRetMsg());
                } else {
                    List<FrtAppointment> appointments = response.getList();
                    List<BroadcastAppointment> list = new ArrayList<BroadcastAppointment>();
                    for (int i=0;i<appointments.size();i++) {
                        BroadcastAppointment broadcastAppointment = new BroadcastAppointment();
                        broadcastAppointment.setId(appointments.get(i).getId());
                        broadcastAppointment.setAssistantId(appointments.get(i).getAssistantId());
                        broadcastAppointment.setAddress(appointments.get(i).getAdress());
                        broadcastAppointment.setServiceStartDate(appointments.get(i).getServiceStartDate());
                        broadcastAppointment.setServiceEndDate(appointments.get(i).getServiceEndDate());
                        // The server's apply end date fills reqEndDate, which is the sort key in
                        // AppointmentTimeComparator.
                        broadcastAppointment.setReqEndDate(appointments.get(i).getApplyEndDate());
                        broadcastAppointment.setRemarks(appointments.get(i).getRemarks());
                        broadcastAppointment.setRespond(appointments.get(i).getRespond());
                        broadcastAppointment.setMember(appointments.get(i).getMember());
                        broadcastAppointment.setAssistant(appointments.get(i).getAssistant());

                        // An entry without an assistant makes this throw; the catch below then
                        // drops the whole list and the method returns null.
                        broadcastAppointment.setAvatar(appointments.get(i).getAssistant().getAvatar());
                        broadcastAppointment.setTitle(appointments.get(i).getTitle());

                        broadcastAppointment.setFlagType("A");
                        list.add(broadcastAppointment);
                    }
                    return list;
                }
            } catch (Exception e) {
                Log.e("RequirementFragment", "load attention data exception", e);
            }
        }
        return null;
    }

    /**
     * Same flow for order delays, tagged "D"; unlike the appointment loader, the member goes into
     * orderMember rather than member.
     */
    public synchronized List<BroadcastAppointment> loadDelayDataNet(int type) {
        User user = app.getLoginUser();
        if (user == null)
            return null;
        MOrderDelayListReq msg = new MOrderDelayListReq();
        msg.setToken(app.getLoginUser().getToken());
        String dataStr = null;
        try {
            dataStr = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
                    MsgEncodeUtil.msgObjEncode(msg)).build().execute().body().string();
        } catch (IOException e) {
            Log.e("RequirementFragment", "load attention data error", e);
        }

        // 从服务器接收到Json数据
        if (AbStrUtil.isEmpty(dataStr)) {
            Log.i("RequirementFragment", "load attention data error: response is empty");
        } else {
            try {
                MOrderDelayListRes response = MsgEncodeUtil.msgObjDecode(dataStr, MOrderDelayListRes.class);
                if (response.getRetCode() != 0) {
                    Log.i("RequirementFragment", "load delay data fail:"+response.getRetMsg());
                } else {
                    List<FrtAssistantOrderDelay> appointments = response.getList();
                    List<BroadcastAppointment> list = new ArrayList<BroadcastAppointment>();
                    for (int i=0;i<appointments.size();i++) {
                        BroadcastAppointment broadcastAppointment = new BroadcastAppointment();
                        broadcastAppointment.setId(appointments.get(i).getId());
                        broadcastAppointment.setAssistantId(appointments.get(i).getAssistantId());
                        broadcastAppointment.setAddress(appointments.get(i).getAddr());
                        broadcastAppointment.setServiceStartDate(appointments.get(i).getStartDate());
                        broadcastAppointment.setServiceEndDate(appointments.get(i).getEndDate());
                        broadcastAppointment.setReqEndDate(appointments.get(i).getApplyEndDate());
                        broadcastAppointment.setRemarks(appointments.get(i).getRemarks());
                        broadcastAppointment.setRespond(appointments.get(i).getRespond());
                        broadcastAppointment.setOrderMember(appointments.get(i).getMember());
                        broadcastAppointment.setAssistant(appointments.get(i).getAssistant());

                        // As with the appointment loader, a missing assistant here makes the whole
                        // call return null.
                        broadcastAppointment.setAvatar(appointments.get(i).getAssistant().getAvatar());
                        broadcastAppointment.setTitle(appointments.get(i).getTitle());

                        broadcastAppointment.setFlagType("D");
                        list.add(broadcastAppointment);
                    }
                    return list;
                }
            } catch (Exception e) {
                Log.e("RequirementFragment", "load attention data exception", e);
            }
        }
        return null;
    }


    /**
     * 异步加载列表数据的Task
     */
    private class LoadRequirementTask extends
            AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() { // 初始化
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) { // 后台处理
            // Runs on a worker thread; the loaders it calls block on the network.
            return loadAllData(params);
        }

        @Override
        protected void onPostExecute(Integer result) { // UI更新
            // Runs on the UI thread after doInBackground returns, so view changes are allowed
            // here.
            refreshList(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) { // 异步更新
            handleProgress(values);
        }


        /**
         * 加载后台数据
         */
        protected Integer loadAllData(String... params) {
            // Calls the three loaders in turn and skips any that return null, so one failed
            // endpoint leaves the other two sources in the list; the result code is always 0.
            List<BroadcastAppointment> requirementList = new ArrayList<>();

            Integer resultState = 0;
            List<BroadcastAppointment> broadcastAppointments = loadRequirementDataNet(1);
            List<BroadcastAppointment> appointments = loadAppointmentDataNet(1);
            List<BroadcastAppointment> delayList = loadDelayDataNet(1);
            if (broadcastAppointments != null)
                requirementList.addAll(broadcastAppointments);
            if (appointments != null)
                requirementList.addAll(appointments);
            if (delayList != null)
                requirementList.addAll(delayList);
            if (requirementList.size() > 0) {
                // Sorts newest reqEndDate first with null dates last. For example, reqEndDate
                // values of 2, null and 5 end up ordered 5, 2, null.
                Collections.sort(requirementList, new AppointmentTimeComparator());
            }

            // Assigned from the worker thread; refreshList reads it on the UI thread once this
            // task finishes.
            RequirementFragment.this.appointments = requirementList;

            return resultState;
        }

        /**
         * 更新列表
         *
         * @param resultState 加载结果
         */
        protected void refreshList(Integer resultState) {
            // Reads the field, which holds the list this task assigned unless a later task has
            // already replaced it; an empty result shows the "no requirement" panel.
            if (appointments.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noRequirementLayout.setVisibility(View.GONE);
                adapter.setNewData(appointments);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                noRequirementLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(resultState);
        }

        /**
         * 处理进度
         */
        protected void handleProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sorts in descending order of reqEndDate by comparing b2 against b1. Items with a null
     * reqEndDate are placed last.
     */
    class AppointmentTimeComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            BroadcastAppointment b1=(BroadcastAppointment)o1;
            BroadcastAppointment b2=(BroadcastAppointment)o2;
            // Nulls rank after non-nulls: if only b1's date is null the result is 1 - 0 = 1 and b1
            // sorts later; if only b2's is null it is -1; if both are null it is 0.
            if (b1.getReqEndDate() == null || b2.getReqEndDate() == null)
                return (b1.getReqEndDate() == null ? 1 : 0) - (b2.getReqEndDate() == null ? 1 : 0);
            // Swapping the operands reverses the natural order of the dates, so later dates come
            // first.
            return b2.getReqEndDate().compareTo(b1.getReqEndDate());
        }
    }
}
