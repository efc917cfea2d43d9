/*
 * Provides a form that adds a new contact or edits an existing one and sends it to the server as a
 * GET request. Edit mode is chosen when the launching intent carries a non-empty set_default
 * extra, which also fills the fields and the linkmanid; without it the form adds. The button
 * checks the required fields and then starts DownloadTask, which builds the query through
 * getMessageInfo in the background. On success the task updates the locally saved contact details,
 * returns "success" as the activity result and closes the screen.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.utils.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VisaSetPeopleActivity extends Activity{
    private EditText set_text3_3,set_text4_3,set_text5_3,set_text6_3;
    private Context context;
    /**
     * These are filled when the button is pressed, except addHarvest, which getMessageInfo reads;
     * getMessageInfo and onPostExecute then use them all.
     */
    private String addName,addMobile,addWechat,addHarvest;
    private PayTools ptools;
    /**
     * This stays 0 in add mode and is only sent with an update.
     */
    private int linkmanid=0;
    private boolean setPeopleOn;//是否已经设置过联系人  false否  true是

    /**
     * An empty value means add mode; otherwise it holds the edited contact's flag from the extras.
     */
    private String set_default="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_setpeople);
        StatusBarCompat.setStatusBarColor(this,Color.rgb(86, 154, 251),true);
        initView();
    }
    public void initView() {
        context=VisaSetPeopleActivity.this;
        ptools =new PayTools(context);
        View titlebar=this.findViewById(R.id.visa_visasetpeople_title);
        ((TextView)titlebar.findViewById(R.id.textHeadTitle)).setText("设置联系人");
        set_text3_3=(EditText)findViewById(R.id.set_text3_3);
        set_text4_3=(EditText)findViewById(R.id.set_text4_3);
        set_text5_3=(EditText)findViewById(R.id.set_text5_3);
        set_text6_3=(EditText)findViewById(R.id.set_text6_3);
        Intent intent=this.getIntent();
        Bundle bundle=intent.getExtras();
        // The bundle is null when the screen is opened from the list's add button, so the fields
        // start empty and set_default stays "".
        if(bundle!=null){
            System.out.println("bundle == "+bundle.size());
            set_text3_3.setText(bundle.getString("setName"));
            set_text4_3.setText(bundle.getString("setMobile"));
            set_text5_3.setText(bundle.getString("setWechat"));
            set_default=bundle.getString("set_default");
            linkmanid=bundle.getInt("setLinkmanid");
            set_text6_3.setText(bundle.getString("setHarvest"));
        }
        SharedPreferences sp=SharedPreferences.getInstance();
        // This is read once here and decides whether a newly added contact becomes the default.
        setPeopleOn=sp.getBoolean("setPeopleOn",false);

        Button set_button=(Button)findViewById(R.id.set_button);
        if(!set_default.equals("")){
            set_button.setText("修    改");
        }
        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addName=set_text3_3.getText().toString();
                addMobile=set_text4_3.getText().toString();
                addWechat=set_text5_3.getText().toString();
                // Wechat, mobile and name are checked in that order, and each check overwrites the
                // last, so the first empty field in form order wins. For example, an empty name
                // and wechat give 3 and then 1, which shows the name message. The address is
                // optional.
                int checkSum=0;
                if (addWechat.equals("")){
                    checkSum=3;
                }
                if (addMobile.equals("")){
                    checkSum=2;
                }
                if(addName.equals("")){
                    checkSum=1;
                }
                //判断合法性
                if(checkSum==0) {
                    addPeople();
                }else{
                    String strInfo="";
                    switch (checkSum){
                        case 1:
                            strInfo="请填写联系人姓名";
                            break;
                        case 2:
                            strInfo="请填写联系人手机号";
                            break;
                        case 3:
                            strInfo="请填写联系人微信号";
                            break;
                    }
                    Toast.makeText(context, strInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void addPeople(){
        DownloadTask dt=new DownloadTask();
        dt.execute("http://203.0.113.10:8009/China_Vietnam_home/Linkman_operate");
    }

    //拼接添加或修改联系人的请求参数
    public String getMessageInfo(){
        // The address is read here, when the request is built, rather than in the click handler.
        addHarvest=set_text6_3.getText().toString();
        String type="add",info="";
        // In add mode, set is 1 while no contact has been saved yet and 0 afterwards, so the first
        // contact added becomes the default.
        int set=1;
        if(setPeopleOn){
            set=0;
        }
        if(set_default.equals("")){
            info = "?type="+type+"&userid="+UserInfoParam.getUserid()+"&name="+encodeParam(addName)+"&mobile="+encodeParam(addMobile)
                    +"&wechat="+encodeParam(addWechat)+"&set_default="+set+"&harvest_address="+encodeParam(addHarvest);
        }else{
            // Edit mode keeps the contact's existing default flag and adds the linkmanid that
            // identifies it.
            set=Integer.parseInt(set_default);
            type="update";
            info = "?type="+type+"&userid="+UserInfoParam.getUserid()+"&name="+encodeParam(addName)+"&mobile="+encodeParam(addMobile)
                    +"&wechat="+encodeParam(addWechat)+"&set_default="+set+"&linkmanid="+linkmanid+"&harvest_address="+encodeParam(addHarvest);
        }
        return info;
    }
    /**
     * null becomes the text "null" through String.valueOf; UTF-8 is a required charset, so the
     * exception is wrapped as unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    class DownloadTask extends AsyncTask<String,Object,String> {

        @Override
        protected String doInBackground(String... params) {
            // The query is built on the background thread.
            String info=getMessageInfo();
            String str = ptools.sendMessageToServerByGet(params[0],info);
            try {
                // A response that is not a JSON object, "err" included, makes this constructor
                // throw; str is then left unchanged and fails the "success" check.
                JSONObject js=new JSONObject(str);
                if(!str.equals("err")) {
                    str=js.getString("message");
                }else{
                    System.out.println("请求服务器失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("success")){
                // The first success marks that a contact exists and stores its details under the
                // add* keys.
                if(!setPeopleOn){
                    setPeopleOn=true;
                    SharedPreferences sp=SharedPreferences.getInstance();
                    sp.putBoolean("setPeopleOn",setPeopleOn);
                    sp.putString("addName",addName);
                    sp.putString("addMobile",addMobile);
                    sp.putString("addWechat",addWechat);
                    sp.putString("addHarvest",addHarvest);
                }
                // Editing the default contact refreshes the stored details as well.
                if(set_default.equals("1")){
                    SharedPreferences sp=SharedPreferences.getInstance();
                    sp.putString("addName",addName);
                    sp.putString("addMobile",addMobile);
                    sp.putString("addWechat",addWechat);
                    sp.putString("addHarvest",addHarvest);
                }
                Intent intent=new Intent();
                intent.putExtra("message",str);
                // The list screen checks this "success" message for request codes 102 and 103 and
                // reloads.
                setResult(RESULT_OK,intent);
                VisaSetPeopleActivity.this.finish();
            }else{
                String tishi="添加联系人失败";
                // The failure text depends on whether the form was adding or editing.
                if(!set_default.equals("")){
                    tishi="修改联系人失败";
                }
                Toast.makeText(context, tishi, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
