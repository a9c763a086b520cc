/*
 * Fills a read-only profile page for one assistant from the profile and price objects that the
 * hosting AssistantInfoActivity supplies when the view is created. initViews looks up the text
 * views, and bindData then writes formatted values into them. bindData also builds one tag per
 * known service from the profile's JSON service list, styled by the service's category. The
 * ScrollView is exposed through canScrollVertically and onFlingOver.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.FlowLayout;

/**
 * 个人资料
 */
public class AssistantInfoPersonalDataFragment extends BaseScrollFragment {

    private Context context;
    private Activity activity;
    private TextView priceText; //价格
    private TextView delayPriceText; //延时价格
    private TextView ageText; //年龄
    private TextView sexText; //性别
    private TextView heightText; //身高
    private TextView weightText; //体重
    private TextView educationText; //教育程度
    private TextView workTimeText; //工作年限
    private TextView introductionText; //自我介绍
    private FlowLayout serviceFlowLayout; //服务
    private ScrollView scrollView;
    /**
     * Taken from the host activity; when it is null, bindData leaves every view as inflated.
     */
    private AssistantProfile assistantProfile;
    /**
     * Read by bindData without a null check, so the host must supply it whenever the profile is
     * present.
     */
    private FrtAssistantPrice assistantPrice;
    private Integer assistantId=0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.assistant_info_personal_data, container, false);
        this.activity=getActivity();
        this.context=getContext();
        // These casts require the host to be AssistantInfoActivity.
        this.assistantProfile=((AssistantInfoActivity)this.activity).getAssistantProfile();
        this.assistantPrice=((AssistantInfoActivity)this.activity).getAssistantPrice();
        this.assistantId=((AssistantInfoActivity)this.activity).getmAssistantId();
        this.initViews(rootView);
        // Must follow initViews, since bindData writes into the views found there.
        this.bindData();
        return rootView;
    }


    private void initViews(View view){
        this.scrollView=(ScrollView)view.findViewById(R.id.sv_assistant_info_appraise);
        this.serviceFlowLayout=(FlowLayout)view.findViewById(R.id.fl_service);
        this.priceText=(TextView)view.findViewById(R.id.tv_service_price);
        this.delayPriceText=(TextView)view.findViewById(R.id.tv_service_price_delay);
        this.ageText=(TextView)view.findViewById(R.id.tv_assis_age);
        this.sexText=(TextView)view.findViewById(R.id.tv_assis_sex);
        this.heightText=(TextView)view.findViewById(R.id.tv_assis_height);
        this.weightText=(TextView)view.findViewById(R.id.tv_assis_weight);
        this.educationText=(TextView)view.findViewById(R.id.tv_assis_education);
        this.workTimeText=(TextView)view.findViewById(R.id.tv_assis_work_time);
        this.introductionText=(TextView)view.findViewById(R.id.tv_assis_introduction_value);

    }

    private void bindData(){
        if(this.assistantProfile!=null){
            Integer age= MyDateUtil.getAgeByBirthday(this.assistantProfile.getBirthday());
            // A null sex becomes the "保密" placeholder; otherwise its string form is tested against
            // "1" and "2" below, and any other value also shows "保密".
            String sex=this.assistantProfile.getSex()==null?"保密":this.assistantProfile.getSex().toString();
            //基本数据
            this.priceText.setText("¥"+ToolsUtil.doubleTrans2(this.assistantPrice.getPrice()));
            String delayPrice= ToolsUtil.doubleTrans2(this.assistantPrice.getDelayPrice())+"元)";
            // The two views read together as the base price, then "/3小时", then the hourly overtime
            // price closed by "元)".
            this.delayPriceText.setText("/3小时(延时每小时"+delayPrice);
            this.ageText.setText(age+"岁");
            if("1".equals(sex)){
                this.sexText.setText("男");
            }else if("2".equals(sex)){
                this.sexText.setText("女");
            }else{
                this.sexText.setText("保密");
            }
            // A null height or weight is formatted as 0.0 instead of failing.
            this.heightText.setText(ToolsUtil.doubleTrans(this.assistantProfile.getHeight()==null?0.0:this.assistantProfile.getHeight())+"厘米");
            this.weightText.setText(ToolsUtil.doubleTrans(this.assistantProfile.getWeight()==null?0.0:this.assistantProfile.getWeight())+"公斤");
            this.educationText.setText(this.assistantProfile.getDegree());
            this.workTimeText.setText(this.assistantProfile.getWorkingLife()==null?"0年":this.assistantProfile.getWorkingLife()+"年");
            String remarks=this.assistantProfile.getRemarks()==null?"":this.assistantProfile.getRemarks().toString();
            // Both a null and an empty introduction show "暂无介绍".
            if("".equals(remarks)){
                remarks="暂无介绍";
            }
            this.introductionText.setText(remarks);
            // Old tags are cleared first, so binding again does not duplicate them.
            this.serviceFlowLayout.removeAllViews();
            String jsonStr = this.assistantProfile.getServiceIds();
            if(!AbStrUtil.isEmpty(jsonStr)){
                //添加动态服务
                try{
                    // Expects an array of category objects, each with an integer "pid" and an
                    // integer array "sid". For example, [{"pid":1,"sid":[3,5]}] yields up to two
                    // tags, both styled by pid 1.
                    JSONArray categorys= JSON.parseArray(jsonStr);
                    for(int i=0;i<categorys.size();i++){
                        JSONObject category=categorys.getJSONObject(i);
                        JSONArray sids= category.getJSONArray("sid");
                        Integer pid=category.getInteger("pid");
                        // A category with a missing or empty sid array adds nothing.
                        if(sids==null || sids.size()<=0){
                            continue;
                        }
                        // The raw cast lets a JSONArray be iterated as Integer; a non-integer
                        // element throws ClassCastException, which is caught below.
                        for(Integer sid:(Iterable<Integer>)(Iterable)sids){
                            AllService allService= ServiceMgr.getInstance().getServiceById(this.context,sid.intValue());
                            // A sid that ServiceMgr cannot resolve is skipped.
                            if(allService!=null){
                                LinearLayout serviceNameLayout =(LinearLayout) activity.getLayoutInflater().inflate(R.layout.service2_item,null);
                                TextView serviceName=(TextView)serviceNameLayout.findViewById(R.id.tv_service_name);
                                serviceName.setText(allService.getServiceName());
                                // Text colour and background both come from MyConstant maps keyed
                                // by pid; a pid missing from either map throws while unboxing, and
                                // the catch ends tag building.
                                serviceName.setTextColor(this.context.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                serviceName.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                this.serviceFlowLayout.addView(serviceNameLayout);
                            }
                        }
                    }
                }catch (Exception e){
                    // Any failure while parsing or building stops adding tags; the tags already
                    // added stay visible.
                    e.printStackTrace();
                }
            }

        }
    }



    @Override
    public CharSequence getTitle(Resources resources) {
        return "个人资料";
    }

    @Override
    public String getSelfTag(){
        return "AssistantInfoPersonalDataFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (scrollView != null) {
            // Reports whether the page can scroll further in the given direction, and false before
            // the views exist.
            return scrollView.canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // The remaining fling distance y is passed on to the ScrollView as a smooth scroll.
        if (scrollView != null) {
            scrollView.smoothScrollBy(0, y);
        }
    }
}
