/*
 * Lets the user capture or pick a cropped, compressed passport photo for one transactor of a visa
 * order, uploads it in the background and shows the result. onCreate runs initView, which reads
 * the numtransactorid, visa_order and vc2flag extras, and then loadData, which fetches the stored
 * photo only when vc2flag parsed to 1. When the picker reports success, takeSuccess keeps the
 * image in imgResult and starts VisaUploadImage. That task's onPostExecute reads imgResult again
 * to show the local file and sets RESULT_OK for the caller. Both inner AsyncTask classes read the
 * shared fields ptools, context, visa_order and numtransactorid.
 */
package com.nornenex.zyhome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.ui.UploadImage;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaSetPeoplePhotoActivity extends TakePhotoActivity {

    /**
     * Shows the fetched or just-uploaded passport photo; tapping it opens the camera/gallery
     * bottom sheet.
     */
    private ImageView photo_people_img;
    /**
     * Hint image: swapped to the reupload drawable when state is 1 and hidden after a successful
     * upload.
     */
    private ImageView photo_upload_img;
    private Context context;
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    /**
     * Set in takeSuccess before the upload starts and read back in VisaUploadImage.onPostExecute
     * to display the local file.
     */
    private TImage imgResult;
    private PayTools ptools;
    private String vc2flag;
    /**
     * Parsed from the vc2flag extra: 1 loads the existing photo and lets the user leave without
     * uploading, while 0 blocks leaving until an upload succeeds.
     */
    private int state = 0;
    private int numtransactorid;
    private String visa_order;

    /**
     * Becomes true only when VisaUploadImage gets "success"; it then lets the bottom button finish
     * regardless of state.
     */
    private boolean uploadOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_setpeople_photo);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        context = this;
        ptools = new PayTools(context);
        // Initialised before initView so the bottom sheet and short toasts used later have a
        // context.
        DialogUIUtils.init(context);
        // The TakePhoto instance comes from the TakePhotoActivity base class, which routes results
        // back to takeSuccess, takeFail and takeCancel.
        takePhoto = getTakePhoto();

        // initView must run first because loadData tests state, which initView sets from the
        // extras.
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

        VisaUploadImage vui = new VisaUploadImage();
        // params[0] is the upload endpoint and params[1] the original image path; the multipart
        // upload runs off the main thread.
        vui.execute("http://203.0.113.10:8009/China_Vietnam_home/Upload_passport", imgResult.getOriginalPath());
    }

    public void initView() {
        TextView titile = (TextView) findViewById(R.id.visa_setpeople_photo_titile).findViewById(R.id.textHeadTitle);
        titile.setText("护照上传");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras are assumed present; a missing bundle or a vc2flag that is null or not
        // numeric makes parseInt or getInt throw and onCreate fails.
        numtransactorid = bundle.getInt("numtransactorid");
        visa_order = bundle.getString("visa_order");
        vc2flag = bundle.getString("vc2flag");
        state = Integer.parseInt(vc2flag);

        photo_people_img = (ImageView) findViewById(R.id.photo_people_img);
        photo_people_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> strings = new ArrayList<>();
                strings.add("拍照");
                strings.add("从手机相册选择");
                DialogUIUtils.showBottomSheetAndCancel(context, strings, "取消", new DialogUIItemListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        //设置裁剪的宽高
                        cropOptions = new CropOptions.Builder().setOutputX(800).setOutputY(800).setWithOwnCrop(false).create();
                        //进行压缩
                        compressConfig = new CompressConfig.Builder().setMaxSize(307200).setMaxPixel(800).create();
                        takePhoto.onEnableCompress(compressConfig, true);

                        //设置存储图片的路径
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                        file.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(file);

                        // Position 0 is the first sheet item (capture) and 1 the second (gallery);
                        // any other position does nothing.
                        switch (position) {
                            case 0:
                                //拍照
                                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                                break;
                            case 1:
                                //从手机相册选择
                                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onBottomBtnClick() {

                    }
                }).show();
            }
        });

        photo_upload_img = (ImageView) findViewById(R.id.photo_upload_img);
        if (state == 1) {
            photo_upload_img.setImageResource(R.drawable.reupload);
        }

        Button setphoto_btn = (Button) findViewById(R.id.setphoto_btn);
        setphoto_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button leaves when this session uploaded successfully, or when state is
                // anything but 0.
                if (uploadOn) {
                    finish();
                } else {
                    if (state == 0) {
                        DialogUIUtils.showToastShort("请先上传护照照片");
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    public void loadData() {
        if (state == 1) {
            VisaLoadImage vli = new VisaLoadImage();
            vli.execute("http://203.0.113.10:8009/China_Vietnam_home/Get_passport");
        }
    }

    class VisaLoadImage extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // Values are appended to the query as they are, with no encoding.
            String data = "?userid=" + UserInfoParam.getUserid() + "&visa_orderid=" + visa_order + "&numtransactorid=" + numtransactorid;
            String result = ptools.sendMessageToServerByGet(params[0], data);
            // "err" is only logged and still returned, so onPostExecute fails to parse it, leaves
            // message empty and shows the failure toast.
            if (result.equals("err")) {
                System.out.println("获取照片失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            String message = "";
            String passport = "";
            // If parsing fails or either key is missing, message stays "" and the else branch
            // shows the toast.
            try {
                JSONObject js = new JSONObject(s);
                message = js.getString("message");
                passport = js.getString("passport");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (message.equals("success")) {
                // The passport field is passed to Glide as the image source.
                Glide.with(context).load(passport).into(photo_people_img);
            } else {
                Toast.makeText(context, "获取照片失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    class VisaUploadImage extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("userid", UserInfoParam.getUserid() + "");
            param.put("numtransactorid",(numtransactorid+""));
            param.put("visa_orderid",visa_order);

            // A non-"err" reply is parsed and message is replaced by its message field; if parsing
            // fails the raw reply is returned, which then fails the "success" check.
            String message = UploadImage.uploadPost(params[0], param, params[1]);
            if (!message.equals("err")) {
                try {
                    JSONObject js = new JSONObject(message);
                    message = js.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("照片上传失败");
            }

            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("success")) {
                // Shows the local original file rather than downloading the server copy.
                Glide.with(context).load(new File(imgResult.getOriginalPath())).into(photo_people_img);
                photo_upload_img.setVisibility(View.GONE);
                uploadOn = true;

                // The "success" message goes back to the caller with RESULT_OK;
                // VisaUploadPeopleActivity reloads its list when request 200 returns OK.
                Intent intent = new Intent();
                intent.putExtra("message", s);
                setResult(RESULT_OK, intent);
                DialogUIUtils.showToastShort("照片上传成功");
            } else {
                Toast.makeText(context, "上传照片失败，请重新上传", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
