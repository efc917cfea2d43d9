/*
 * Builds the express-delivery step of a visa order: pre-fills the recipient fields from saved
 * preferences, lets the user choose a fee mode and a handling-time mode through radio-style rows,
 * and fetches handling-time details for the chosen mode and date. timeType, appoint_time,
 * express_fee and vParam are shared state, read by the download task and by getVisaInfo when the
 * order is posted. onCreateView must inflate the view before onActivityCreated runs initView and
 * loadData. A successful post opens VisaOrderInfoActivity with the server's raw response.
 */
package com.nornenex.zyhome.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.VisaOrderInfoActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.model.VisaParam;
import com.nornenex.zyhome.utils.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaExpressOnlineFragment extends Fragment {

    View view;
    private Context context;
    private PayTools ptools;
    /**
     * Order id read from the host activity's intent in initView and sent with both requests.
     */
    String visa_order = "";
    private String visa_name = "";
    private String visa_phone = "";
    private String visa_harvest ="";

    private EditText express_edit1,express_edit2,express_edit3;
    TextView time_text2_2,time_text3_2,time_text4_2,time_text5_2,time_text6_2;

    /**
     * Reset on each next-button click and cleared by any empty recipient field.
     */
    private boolean nextOn = true;
    /**
     * Index of the chosen fee row: 0 = 预付, 1 = 到付, matching feeResId and feeBtnText.
     */
    private int express_fee = 0;
    private int[] feeResId = {R.id.express_single_btn1,R.id.express_single_btn2};
    private String[] feeBtnText = {"预付","到付"};

    /**
     * Index of the chosen time row, 0 to 2, matching timeRexId and timeBtnText; the download sends
     * it plus one.
     */
    int timeType = 0;
    private int[] timeRexId = {R.id.time_single_btn1,R.id.time_single_btn2,R.id.time_single_btn3};
    private String[] timeBtnText = {"正常","加急","指定"};
    /**
     * Empty until a date is picked in the date dialog; it is sent as-is in both requests.
     */
    String appoint_time = "";
    /**
     * Last successful handling-time response; until one arrives it is a fresh VisaParam, which
     * getVisaInfo still reads.
     */
    VisaParam vParam = new VisaParam();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Context is set here, so toasts from the tasks depend on this having run.
        context = getActivity();
        ptools = new PayTools(context);

        // initView must come first: the download's onPostExecute writes to time views that
        // initView looks up.
        initView();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_visa_express_online, container, false);

        return view;
    }

    public void initView(){

        Intent intent = getActivity().getIntent();
        // The launching intent must carry extras holding "visa_order".
        visa_order = intent.getExtras().getString("visa_order");

        initRecipient();

        // Besides drawing the radio state, this call attaches the click listeners and the index
        // tags the listeners read back.
        setExpressTime(timeType);

        time_text2_2 = (TextView)view.findViewById(R.id.time_text2_2);
        time_text3_2 = (TextView)view.findViewById(R.id.time_text3_2);
        time_text4_2 = (TextView)view.findViewById(R.id.time_text4_2);
        time_text5_2 = (TextView)view.findViewById(R.id.time_text5_2);
        time_text6_2 = (TextView)view.findViewById(R.id.time_text6_2);

        time_text2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The date dialog opens only in the 指定 mode (timeType 2); in the other modes this
                // text only displays data.
                if(timeType == 2) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sdf.format(System.currentTimeMillis());

                    System.out.println("date == " + date);
                    String[] time = date.split("-");
                    // Today's date is split from the "yyyy-MM-dd" string to seed the dialog.
                    int year = Integer.parseInt(time[0]);
                    int month = Integer.parseInt(time[1]);
                    int day = Integer.parseInt(time[2]);

                    // DatePickerDialog expects a zero-based month
                    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                            // The month is shifted back to one-based with no zero padding, so a
                            // picked month index 0 is written as 1.
                            String selectTime = String.format("%d-%d-%d",selectedYear,selectedMonth+1,selectedDay);
                            System.out.println(selectTime);
                            appoint_time = selectTime;
                            // Refetch handling details for the newly picked date.
                            loadData();
                        }
                    }, year, month - 1, day);
                    datePicker.show();
                }
            }
        });

        Button nextBtn = (Button)view.findViewById(R.id.express_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each later empty-field check overwrites prompt, so if the name and the address
                // are both empty, the address message is shown.
                nextOn = true;
                String text1 = express_edit1.getText().toString();
                String text2 = express_edit2.getText().toString();
                String text3 = express_edit3.getText().toString();
                String prompt = "";
                if(text1.equals("")){
                    nextOn = false;
                    prompt = "请填写收件人名称";
                }
                if(text2.equals("")){
                    nextOn = false;
                    prompt = "请填写收件人手机号";
                }
                if(text3.equals("")){
                    nextOn = false;
                    prompt = "请填写收件人地址";
                }

                if(nextOn){
                    UploadInfo ui = new UploadInfo();
                    ui.execute("http://203.0.113.10:8009/China_Vietnam_home/Confirm_visa_order");
                }else{
                    Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The recipient fields and the fee choice; the self pick-up tab has neither.
     */
    public void initRecipient(){

        // Missing keys fall back to empty strings, leaving the fields blank.
        SharedPreferences sp = SharedPreferences.getInstance();
        visa_name = sp.getString("addName", "");
        visa_phone = sp.getString("addMobile","");
        visa_harvest = sp.getString("addHarvest","");

        express_edit1 = (EditText) view.findViewById(R.id.express_edit1);
        express_edit2 = (EditText) view.findViewById(R.id.express_edit2);
        express_edit3 = (EditText) view.findViewById(R.id.express_edit3);

        express_edit1.setText(visa_name);
        express_edit2.setText(visa_phone);
        express_edit3.setText(visa_harvest);

        // Draws the fee rows with the default choice 0 and attaches their click listener and tags.
        setExpressFee(express_fee);
    }

    public void loadData(){

        DownloadTask dlk = new DownloadTask();
        dlk.execute("http://203.0.113.10:8009/China_Vietnam_home/Handling_time");
    }

    public View.OnClickListener feeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag is the row index set in setExpressFee.
            int tag = (Integer)view.getTag();
            setExpressFee(tag);
        }
    };

    public View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int tag = (Integer)view.getTag();
            setExpressTime(tag);
            // Choosing 指定 does not fetch right away; it shows a prompt and waits for a date from
            // the dialog, whose callback calls loadData.
            if(tag == 2){
                time_text2_2.setText("选择日期"+" ▼");
            }else{
                loadData();
            }
        }
    };

    public void setExpressFee(int id){

        // Ids above 1 are ignored and leave the current choice unchanged.
        if(id <= 1) {

            express_fee = id;
            // Every call re-binds the tag and listener for each row and redraws all the radio
            // images, so only the chosen row shows as checked.
            for (int i = 0; i < feeResId.length; i++) {
                RelativeLayout layout = (RelativeLayout) view.findViewById(feeResId[i]);
                layout.setTag(i);
                layout.setOnClickListener(feeClick);

                TextView text = (TextView) layout.findViewById(R.id.btn_text);
                text.setText(feeBtnText[i]);

                ImageView img = (ImageView) layout.findViewById(R.id.btn_img);
                if (i == id) {
                    img.setImageResource(R.drawable.radio_checked);
                } else {
                    img.setImageResource(R.drawable.radio_unchecked);
                }
            }
        }
    }

    public void setExpressTime(int id){

        // Ids above 2 are ignored and leave the current choice unchanged.
        if(id <= 2) {

            timeType = id;
            for (int i = 0; i < timeRexId.length; i++) {
                RelativeLayout layout = (RelativeLayout) view.findViewById(timeRexId[i]);
                layout.setTag(i);
                layout.setOnClickListener(timeClick);

                TextView text = (TextView) layout.findViewById(R.id.btn_text);
                text.setText(timeBtnText[i]);

                ImageView img = (ImageView) layout.findViewById(R.id.btn_img);
                if (i == id) {
                    img.setImageResource(R.drawable.radio_checked);
                } else {
                    img.setImageResource(R.drawable.radio_unchecked);
                }
            }

            // The label beside time_text2_2 switches between appointed time and current time to
            // match the mode.
            TextView time_text2_1 = (TextView) view.findViewById(R.id.time_text2_1);
            if(timeType == 2){
                time_text2_1.setText("指定时间");
            }else{
                time_text2_1.setText("当前时间");
            }
        }
    }

    public void setHandTimeInfo(VisaParam vp){

        // This also replaces the "选择日期 ▼" prompt that timeClick puts in the same view.
        time_text2_2.setText(vp.getCurrent_time());
        time_text3_2.setText(vp.getHandling_time());
        time_text4_2.setText(vp.getOut_time());
        time_text5_2.setText(vp.getOut_express());
        time_text6_2.setText(vp.getOut_reason());

    }

    public Map<String, String> getVisaInfo(){

        // The zero-based indexes become the server's 1-based codes. For example, timeType 2 (指定)
        // is sent as 3; express_fee 1 (到付) is sent as 1 and 0 (预付) as 2, as VisaOrderInfoActivity reads them.
        int handle_time_type = timeType + 1;
        int feeId = 2 - express_fee;

        Map<String, String> info = new HashMap<String, String>();

        info.put("userid", "" + UserInfoParam.getUserid());
        info.put("visa_orderid",visa_order);
        // sign_for is fixed at "1" and take_place is left empty on this express form.
        info.put("sign_for", "1");
        info.put("handle_time_type", "" + handle_time_type);
        // The handling fields come from vParam, so they reflect the last successful download.
        info.put("current_time", vParam.getCurrent_time());
        info.put("appoint_time",appoint_time);
        info.put("handle_time", vParam.getHandling_time());
        info.put("out_time", vParam.getOut_time());
        info.put("out_express", vParam.getOut_express());
        info.put("sign_name", express_edit1.getText().toString());
        info.put("sign_mobile",express_edit2.getText().toString());
        info.put("sign_address",express_edit3.getText().toString());
        info.put("express_fee","" + feeId);
        info.put("take_place","");

        return info;
    }

    /**
     * Fetches handling-time details for the current mode, date and order, and shows them once they
     * arrive.
     */
    class DownloadTask extends AsyncTask<String, Object, VisaParam>{

        @Override
        protected VisaParam doInBackground(String... strings) {

            VisaParam param = null;
            int type = timeType + 1;
            // timeType and appoint_time are read when the task runs. For example, timeType 0 with
            // no date picked gives "?type=1&appoint_time=&visa_orderid=" and the order's id.
            String info = "?type=" + type + "&appoint_time=" + appoint_time + "&visa_orderid=" + visa_order;
            String str = ptools.sendMessageToServerByGet(strings[0],info);
            // "err" is the failure marker from PayTools; in that case a toast is shown and nothing
            // is updated.
            if(!str.equals("err")){

                try {
                    // Any of the five keys missing raises JSONException, which yields null with no
                    // toast.
                    JSONObject js = new JSONObject(str);

                    param = new VisaParam();
                    param.setCurrent_time(js.getString("current_time"));
                    param.setHandling_time(js.getString("handling_time"));
                    param.setOut_time(js.getString("out_time"));
                    param.setOut_express(js.getString("out_express"));
                    param.setOut_reason(js.getString("out_reason"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    param = null;
                }
            }else{
                // the toast is shown on the UI thread in onProgressUpdate
                publishProgress();
                param = null;
            }

            return param;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Toast.makeText(context,"获取信息失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(VisaParam vp) {

            // A null result leaves vParam and the displayed times as they were.
            if(vp != null){

                vParam = vp;
                setHandTimeInfo(vp);

            }
        }
    }

    /**
     * Posts the order built by getVisaInfo, then opens the order-info screen with the server's
     * reply.
     */
    class UploadInfo extends AsyncTask<String, Object, String>{

        @Override
        protected String doInBackground(String... strings) {

            String getStr = null;
            Map<String, String> info = getVisaInfo();
            String str = ptools.sendMessageToServerByPost(strings[0], info);
            // On "err" the result stays null, so onPostExecute opens nothing.
            if(str.equals("err")){
                // the toast is shown on the UI thread in onProgressUpdate
                publishProgress();
            }else{
                getStr = str;
            }

            return getStr;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Toast.makeText(context,"提交订单失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String str) {

            if(str != null) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), VisaOrderInfoActivity.class);
                Bundle bundle = new Bundle();
                // Passes the marker 1 under "class" and the unparsed response under "json".
                bundle.putInt("class",1);
                bundle.putString("json", str);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
