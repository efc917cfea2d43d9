/*
 * Shows the member page: profile name, points and deduction balance loaded from the server,
 * shortcut icons, and a list of links. `onActivityCreated` sets the context, the network helper
 * and the photo helper before `initView` and `loadData`, because the listeners and tasks use them.
 * Tapping the head image opens a bottom sheet to take or pick a photo, cropped 1:1 and compressed.
 * The photo library then calls `takeSuccess`, which stores the image in `imgResult` and starts
 * `UploadHeadImage`. Its `onPostExecute` reads `imgResult` again to show the local file once the
 * server reports "success".
 */
package com.nornenex.zyhome.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.MemberSetPageActivity;
import com.nornenex.zyhome.activity.RechargeInfoActivity;
import com.nornenex.zyhome.activity.SignExchangeRecordActivity;
import com.nornenex.zyhome.activity.SignHomePagaActivity;
import com.nornenex.zyhome.activity.VisaOrderInfoListActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.MemberParam;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.ui.UploadImage;
import com.nornenex.zyhome.ui.ZQImageViewRoundOval;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberFragment extends TakePhotoFragment {
    private View view;
    private PayTools ptools;
    private Context context;
    private TakePhoto takePhoto;
    /**
     * Set in `takeSuccess` and read later in `UploadHeadImage.onPostExecute`, so it must still
     * hold the uploaded image when that task finishes.
     */
    private TImage imgResult;
    private ZQImageViewRoundOval member_head_img;
    private CropOptions cropOptions;   //裁剪参数
    private CompressConfig compressConfig;  //压缩配置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_member, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        ptools = PayTools.getInstance(context);
        takePhoto = getTakePhoto();
        // The dialog library is initialised with the context before `initView` attaches the
        // bottom-sheet listener.
        DialogUIUtils.init(context);
        initView();
        loadData();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        imgResult = result.getImage();
        UploadHeadImage uhi = new UploadHeadImage();
        // The task's first argument is the upload endpoint and the second is the local path of the
        // selected image.
        uhi.execute(new String[]{"http://203.0.113.10:8009/China_Vietnam_home/Upload_head_img", imgResult.getOriginalPath()});
    }

    public void initView() {
        View memberTitle = view.findViewById(R.id.member_title);
        TextView textHeadTitle = (TextView) memberTitle.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("我的");

        member_head_img = (ZQImageViewRoundOval) view.findViewById(R.id.member_head_img);
        member_head_img.setType(0);
        member_head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> strings = new ArrayList<>();
                strings.add("拍照");
                strings.add("从手机相册选择");
                DialogUIUtils.showBottomSheetAndCancel(context, strings, "取消", new DialogUIItemListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        // Crop and compression settings are rebuilt on every sheet selection. The
                        // crop is square (aspect 1:1), and compression caps size at 300 * 1024 =
                        // 307200 bytes and dimensions at 800 pixels.
                        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
                        compressConfig = new CompressConfig.Builder().setMaxSize(300 * 1024).setMaxPixel(800).create();
                        takePhoto.onEnableCompress(compressConfig, true);    //设置为需要压缩
                        // Each pick gets a fresh file named by the current time in milliseconds
                        // under `/temp` on external storage. `mkdirs` makes sure the folder exists
                        // before its Uri is handed to the photo library as the crop target.
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                        file.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(file);
                        // Position 0 is the first sheet entry (camera capture) and position 1 is
                        // the gallery. The cancel button goes to the empty `onBottomBtnClick`.
                        switch (position) {
                            case 0:
                                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                                break;
                            case 1:
                                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                                break;
                        }
                    }

                    @Override
                    public void onBottomBtnClick() {
                    }
                }).show();
            }
        });

        ImageView member_info1_img = (ImageView) view.findViewById(R.id.member_info1_img);
        // The tags 0 to 2 select the branch in `memberInfoClick`.
        member_info1_img.setTag(0);
        member_info1_img.setOnClickListener(memberInfoClick);
        ImageView member_info2_img = (ImageView) view.findViewById(R.id.member_info2_img);
        member_info2_img.setTag(1);
        member_info2_img.setOnClickListener(memberInfoClick);
        ImageView member_info3_img = (ImageView) view.findViewById(R.id.member_info3_img);
        member_info3_img.setTag(2);
        member_info3_img.setOnClickListener(memberInfoClick);

        TextView list_item1 = (TextView) view.findViewById(R.id.list_item1);
        TextView list_item2 = (TextView) view.findViewById(R.id.list_item2);
        TextView list_item3 = (TextView) view.findViewById(R.id.list_item3);
        TextView list_item4 = (TextView) view.findViewById(R.id.list_item4);

        // These are set as Integers, while `listTextClick` switches on their string form "0" to
        // "3".
        list_item1.setTag(0);
        list_item2.setTag(1);
        list_item3.setTag(2);
        list_item4.setTag(3);

        list_item1.setOnClickListener(listTextClick);
        list_item2.setOnClickListener(listTextClick);
        list_item3.setOnClickListener(listTextClick);
        list_item4.setOnClickListener(listTextClick);
    }

    public void loadData() {
        DownloadTask dlk = new DownloadTask();
        dlk.execute(new String[]{"http://203.0.113.10:8009/China_Vietnam_home/Mine_main_interface"});
    }

    public void ShowFragmentPage(MemberParam param) {
        // An empty URL leaves the existing head image untouched. Otherwise Glide loads the remote
        // image into the rounded view.
        if (!param.getHead_imgurl().equals("")) {
            Glide.with(context).load(param.getHead_imgurl()).into(member_head_img);
        }
        TextView member_name = (TextView) view.findViewById(R.id.member_name);
        TextView member_integral = (TextView) view.findViewById(R.id.member_integral);
        TextView member_offset = (TextView) view.findViewById(R.id.member_offset);
        member_name.setText(param.getName());
        // The values are shown with fixed prefixes, for example 120 points becomes "积分：120".
        member_integral.setText("积分：" + param.getPoints());
        member_offset.setText("抵用金：" + param.getDeduction_gold());
    }

    public View.OnClickListener memberInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            // The tag is turned back into an int through its string form.
            int index = Integer.parseInt(tag);
            Intent intent = new Intent();
            switch (index) {
                case 0:
                    intent.setClass(getActivity(), RechargeInfoActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    // Index 1 only shows a message and starts no screen.
                    Toast.makeText(context, "暂无订单", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    intent.setClass(getActivity(), VisaOrderInfoListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    public View.OnClickListener listTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            Intent intent = new Intent();
            switch (tag) {
                case "0":
                    intent.setClass(getActivity(), SignHomePagaActivity.class);
                    startActivity(intent);
                    break;
                case "1":
                    intent.setClass(getActivity(), SignExchangeRecordActivity.class);
                    startActivity(intent);
                    break;
                case "2":
                    call("4000000000");
                    break;
                case "3":
                    intent.setClass(getActivity(), MemberSetPageActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. NEW_TASK
     * is set on the intent before it is started.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    class DownloadTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The user id comes from the static `UserInfoParam` and is sent as a query string
            // appended to the URL.
            String str = ptools.sendMessageToServerByGet(strings[0], "?userid=" + UserInfoParam.getUserid());
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // "err" is the network helper's failure marker. Any other text is treated as a JSON
            // array.
            if (str.equals("err")) {
                Toast.makeText(context, "获取个人信息失败", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray jsa = JSONArray.parseArray(str);
                // Only the first object of the array is used. An empty array just logs and leaves
                // the page unchanged.
                if (jsa.size() > 0) {
                    JSONObject js = jsa.getJSONObject(0);
                    MemberParam param = new MemberParam();
                    param.setName(js.getString("name"));
                    param.setWhether_sign(js.getInteger("whether_sign"));
                    param.setPoints(js.getInteger("points"));
                    param.setDeduction_gold(js.getInteger("deduction_gold"));
                    param.setHead_imgurl(js.getString("head_imgurl"));
                    ShowFragmentPage(param);
                } else {
                    System.out.println("没有数据");
                }
            }
        }
    }

    class UploadHeadImage extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> map = new HashMap<>();
            // The user id is sent as a form field next to the file read from the local path in
            // `strings[1]`.
            map.put("userid", UserInfoParam.getUserid() + "");
            String str = UploadImage.uploadPost(strings[0], map, strings[1]);
            // On a response, the raw JSON is replaced by its `message` field. On failure "err" is
            // returned unchanged, and `onPostExecute` treats it like any other non-success result.
            if (!str.equals("err")) {
                str = JSON.parseObject(str).getString("message");
            } else {
                System.out.println("照片上传失败");
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // Only an exact "success" message counts. The head image is then reloaded from the
            // local file, not from the server.
            if (str.equals("success")) {
                Glide.with(context).load(new File(imgResult.getOriginalPath())).into(member_head_img);
                DialogUIUtils.showToastShort("头像上传成功");
            } else {
                Toast.makeText(context, "上传头像失败，请重新上传", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
