/*
 * Shows the contacts for the user id from UserInfoParam in a list, and lets the user add, edit or
 * delete a contact or mark one as the default. Each change is sent to the server as a GET request
 * on an AsyncTask. DownloadTask loads the contacts into vpList, and the QuickAdapter is refilled
 * from vpList after every change, so list positions and row positions match. Each row's views
 * carry their position as a view tag. The shared click listeners copy that tag into layoutIndex,
 * deleteIndex or alterIndex before they start a task or open VisaSetPeopleActivity. Adding and
 * editing happen in VisaSetPeopleActivity, and this screen reloads the list when that screen
 * reports "success".
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.model.VisaParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nornenex.zyhome.utils.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaPeopleListActivity extends Activity{
    /**
     * The list is replaced as a whole by DownloadTask and edited in place by the delete and
     * default tasks; adapter rows are always rebuilt from it, so a row position is also an index
     * into it.
     */
    private List<VisaParam> vpList = new ArrayList<VisaParam>();
    private ListView listView;
    private QuickAdapter<VisaParam> adapter;
    private Context context;
    private PayTools ptools;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_peoplelist);
        StatusBarCompat.setStatusBarColor(VisaPeopleListActivity.this,Color.rgb(86, 154, 251),true);
        // context must be set before ptools and initView, because both the PayTools instance and
        // the adapter are built from it.
        context=VisaPeopleListActivity.this;
        ptools =new PayTools(context);
        initView();
        // Loading starts after initView, because DownloadTask.onPostExecute writes into the
        // adapter that initView creates.
        loadData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode == "+requestCode+"  resultCode == "+resultCode);
        // Only RESULT_OK results are handled; request code 102 comes from the title add button and
        // 103 from alterClick, and both carry a "message" extra from VisaSetPeopleActivity.
        if(resultCode==RESULT_OK){
            Bundle bundle=data.getExtras();
            String message=bundle.getString("message");
            switch (requestCode){
                case 102:
                    if(message.equals("success")){
                        // The list is reloaded from the server rather than patched, so the new
                        // contact shows with its server-assigned linkmanid.
                        loadData();
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("添加联系人成功")
                                .setPositiveButton("确定",null)
                                .show();
                    }
                    break;
                case 103:
                    if(message.equals("success")){
                        loadData();
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("修改联系人成功")
                                .setPositiveButton("确定",null)
                                .show();
                        // A successful edit also returns RESULT_OK with "success" to whatever
                        // opened this list, as PeopleUpdata does; a successful add does not.
                        Intent intent=new Intent();
                        intent.putExtra("message","success");
                        setResult(RESULT_OK,intent);
                    }
                    break;
            }
        }
    }
    public void initView() {
        View titlebar=this.findViewById(R.id.visa_peoplelist_title);
        ((TextView)titlebar.findViewById(R.id.textHeadTitle)).setText("联系人列表");
        ImageView title_btn=(ImageView)titlebar.findViewById(R.id.title_btn);
        title_btn.setImageResource(R.drawable.add_white);
        title_btn.setVisibility(View.VISIBLE);
        // The add button starts the editor without extras, which leaves it in add mode.
        title_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context,VisaSetPeopleActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        listView=(ListView)findViewById(R.id.visa_peoplelistview);
        listView.setDrawingCacheEnabled(true);
        // QuickAdapter calls convert once for each visible row; the row layout is filled in
        // setListViewItem.
        adapter=new QuickAdapter<VisaParam>(context,R.layout.visa_people_listview_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, VisaParam item) {
                setListViewItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        finishButton = (Button)findViewById(R.id.peoplelist_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisaPeopleListActivity.this.finish();
            }
        });
    }
    /**
     * The load runs asynchronously, and vpList and the adapter are only replaced when it finishes.
     */
    public void loadData(){
        DownloadTask dlk=new DownloadTask();
        dlk.execute("http://203.0.113.10:8009/China_Vietnam_home/Linkman");
    }
    //获取某一个联系人的信息
    public VisaParam getVisaParam(JSONObject js){
        VisaParam vp=null;
        if (js !=null &&js.length()!=0){
            vp=new VisaParam();
            try {
                String harvest=js.getString("harvest_address");
                // A literal "null" text for the address is stored as empty, so the row and the
                // editor never show the word.
                if(harvest.equals("null")){
                    harvest="";
                }
                vp.setHarvest_address(harvest);
                vp.setLinkmanid(js.getInt("linkmanid"));
                vp.setMobile(js.getString("mobile"));
                vp.setName(js.getString("name"));
                vp.setSet_default(js.getString("set_default"));
                vp.setUserid(js.getInt("userid"));
                vp.setWechat(js.getString("wechat"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vp;
    }
    //设置联系人列表里面ListView的Item显示
    public void setListViewItem( BaseAdapterHelper helper, VisaParam item){
        helper.setText(R.id.item_text,item.getName());
        helper.setText(R.id.item_text2_2,item.getMobile());
        helper.setText(R.id.item_text3_2,item.getWechat());
        View layout_view=helper.getView(R.id.relativeLayout);
        // The position tag is how the shared layoutClick listener knows which vpList entry was
        // tapped; the delete and edit buttons below are tagged the same way.
        layout_view.setTag(helper.getPosition());
        layout_view.setOnClickListener(layoutClick);
        TextView layout_text1=(TextView)layout_view.findViewById(R.id.layout_text1);
        ImageView layout_img=(ImageView)layout_view.findViewById(R.id.layout_img);
        // set_default must parse as an integer, and parseInt throws otherwise; 1 shows the default
        // style and any other number shows the "set as default" style.
        if (Integer.parseInt(item.getSet_default())==1){
            layout_text1.setText("默认联系人");
            layout_text1.setTextColor(getResources().getColor(R.color.main_header_bg));
            layout_img.setImageResource(R.drawable.radio_checked);
        }else{
            layout_text1.setText("设为默认联系人");
            layout_text1.setTextColor(getResources().getColor(R.color.text_color_999));
            layout_img.setImageResource(R.drawable.radio_unchecked);
        }
        TextView delete_btn=(TextView) helper.getView(R.id.item_btn1);
        delete_btn.setTag(helper.getPosition());
        delete_btn.setOnClickListener(deleteClick);
        TextView alter_btn=(TextView) helper.getView(R.id.item_btn2);
        alter_btn.setTag(helper.getPosition());
        alter_btn.setOnClickListener(alterClick);
    }
    /**
     * These are set by the click listeners just before work starts. DeletePeople reads deleteIndex
     * when it is constructed, and PeopleUpdata reads layoutIndex when doInBackground runs.
     */
    private int layoutIndex=0,deleteIndex=0,alterIndex=0;
    /**
     * String.valueOf turns a null value into the text "null" before encoding; Java requires every
     * platform to support UTF-8, so the checked exception is wrapped as unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    public View.OnClickListener layoutClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layoutIndex=Integer.parseInt(v.getTag().toString());
            System.out.println("更新联系人 + "+layoutIndex);
            // The loop keeps the last index whose set_default is "1", or -1 if none is.
            int index=-1;
            for (int i=0;i<vpList.size();i++){
                VisaParam vp=vpList.get(i);
                if (vp.getSet_default().equals("1")){
                    index=i;
                }
            }
            // Tapping the row that is already default sends nothing. For example, if the default
            // is at index 1, tapping row 1 does nothing and tapping row 2 starts PeopleUpdata for
            // index 2.
            if (layoutIndex!=index){
                PeopleUpdata pu=new PeopleUpdata();
                pu.execute("http://203.0.113.10:8009/China_Vietnam_home/Linkman_operate");
            }
        }
    };
    //删除联系人事件
    public View.OnClickListener deleteClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteIndex=Integer.parseInt(v.getTag().toString());
            System.out.println("删除联系人 + "+deleteIndex);
            int index=-1;
            for (int i=0;i<vpList.size();i++){
                VisaParam vp=vpList.get(i);
                if (vp.getSet_default().equals("1")){
                    index=i;
                }
            }
            // The default contact cannot be deleted. When index is -1 (no default), every row can
            // be deleted.
            if (deleteIndex!=index){
                DeletePeople dp=new DeletePeople();
                dp.execute("http://203.0.113.10:8009/China_Vietnam_home/Linkman_operate");
            }else{
                Toast.makeText(context, "无法删除默认联系人", Toast.LENGTH_SHORT).show();
            }
        }
    };
    //修改联系人事件
    public View.OnClickListener alterClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alterIndex=Integer.parseInt(v.getTag().toString());
            System.out.println("修改联系人 + "+alterIndex);
            // All fields, including a non-empty set_default, are passed in the extras, and that is
            // what switches VisaSetPeopleActivity into edit mode for this linkmanid.
            VisaParam vp=vpList.get(alterIndex);
            Intent intent=new Intent();
            intent.setClass(context, VisaSetPeopleActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("setName",vp.getName());
            bundle.putString("setMobile",vp.getMobile());
            bundle.putString("setWechat",vp.getWechat());
            bundle.putString("set_default",vp.getSet_default());
            bundle.putInt("setLinkmanid",vp.getLinkmanid());
            bundle.putString("setHarvest",vp.getHarvest_address());

            intent.putExtras(bundle);
            startActivityForResult(intent, 103);
        }
    };
    //删除联系人任务
    class DeletePeople extends AsyncTask<String,Object,String> {
        /**
         * This field initialiser runs when the task is constructed in deleteClick, so it captures
         * the entry at deleteIndex at click time.
         */
        private final VisaParam vp = vpList.get(deleteIndex);
        @Override
        protected String doInBackground(String... params) {
            String info = "?type=delete&userid=" + UserInfoParam.getUserid() + "&linkmanid=" + vp.getLinkmanid();
            String str = ptools.sendMessageToServerByGet(params[0], info);
            // "err" is treated as a failed request. A body that is not a JSON object leaves str as
            // the raw text, which also fails the "success" check.
            if(!str.equals("err")) {
                try {
                    JSONObject json = new JSONObject(str);
                    str=json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                System.out.println("访问服务器失败");
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            System.out.println(str);
            if (str.equals("success")){
                // The entry is removed by object rather than by index, and then the adapter is
                // rebuilt from vpList so that the row tags are renumbered.
                vpList.remove(vp);
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("删除联系人成功")
                        .setPositiveButton("确定",null)
                        .show();
                adapter.clear();
                adapter.addAll(vpList);
            }else{
                Toast.makeText(context, "删除联系人失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //更新当前联系人为默认联系人任务
    class PeopleUpdata extends AsyncTask<String,Object,String>{
        @Override
        protected String doInBackground(String... params) {
            // The entry is read when the background work runs, using the layoutIndex set by the
            // last tap.
            VisaParam vp=vpList.get(layoutIndex);
            // The row's current name, mobile and wechat are resent with set_default=1; the harvest
            // address is not part of this request.
            String info="?type=update&userid="+UserInfoParam.getUserid()+"&name="+encodeParam(vp.getName())+"&mobile="+encodeParam(vp.getMobile())
                    +"&wechat="+encodeParam(vp.getWechat())+"&set_default=1&linkmanid="+vp.getLinkmanid();
            String str = ptools.sendMessageToServerByGet(params[0], info);
            if(!str.equals("err")) {
                try {
                    JSONObject js = new JSONObject(str);
                    str = js.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            System.out.println(str);
            if (str.equals("success")){
                // After success, exactly the tapped row holds "1" and every other row holds "0",
                // which keeps the single default that layoutClick and deleteClick search for.
                for (int i=0;i<vpList.size();i++){
                    VisaParam vp=vpList.get(i);
                    if(i==layoutIndex){
                        vp.setSet_default("1");
                        // The new default's details are stored under the same add* keys that
                        // VisaSetPeopleActivity writes for the saved contact.
                        SharedPreferences sp=SharedPreferences.getInstance();
                        sp.putString("addName",vp.getName());
                        sp.putString("addMobile",vp.getMobile());
                        sp.putString("addWechat",vp.getWechat());
                        sp.putString("addHarvest",vp.getHarvest_address());
                        Intent intent=new Intent();
                        intent.putExtra("message","success");
                        // The caller of this list gets RESULT_OK with "success" once the default
                        // has changed.
                        setResult(RESULT_OK,intent);
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("设置默认联系人成功")
                                .setPositiveButton("确定",null)
                                .show();
                    }else{
                        vp.setSet_default("0");
                    }

                }
                adapter.clear();
                adapter.addAll(vpList);
            }else{
                Toast.makeText(context, "设置默认联系人失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //获取联系人列表任务
    class DownloadTask extends AsyncTask<String,Object,List<VisaParam>>{
        @Override
        protected List<VisaParam> doInBackground(String... params) {
            // When the response is "err", this list is returned empty and the screen shows no
            // contacts.
            List<VisaParam> list=new ArrayList<VisaParam>();
            String str = ptools.sendMessageToServerByGet(params[0], "?userid=" + UserInfoParam.getUserid());
            if(!str.equals("err")){
                try {
                    // fastjson parses the array; each element is turned back into text and parsed
                    // with org.json, because getVisaParam takes an org.json JSONObject.
                    JSONArray jsa= JSONArray.parseArray(str);
                    for(int i=0;i<jsa.size();i++){
                        JSONObject js=new JSONObject(jsa.getString(i));
                        VisaParam vp=getVisaParam(js);
                        if (vp !=null){
                            list.add(vp);
                        }
                    }
                } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<VisaParam> list) {
            // vpList is replaced rather than merged, so the list and the adapter both hold exactly
            // the server's current contacts.
            vpList=list;
            if (adapter.getCount()> 0){
                adapter.clear();
            }
            adapter.addAll(list);
        }
    }
}
