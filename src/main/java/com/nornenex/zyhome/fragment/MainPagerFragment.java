/*
 * Shows the home page: a self-looping banner carousel of local drawables above a list of featured
 * items loaded from the server. `onActivityCreated` fills the image arrays, builds the views and
 * adapters, then starts `loadDate`. `loadDate` fetches the page data on a background thread,
 * stores every entry in `list_home` and keeps the pictures of the type 0 entry as carousel URLs.
 * It then signals `dateHandlerIn`, which turns the non-zero-type entries into list rows. Clicking
 * a row opens the shop screen with the row position, and the title-bar button opens the sign-in
 * screen.
 */
package com.nornenex.zyhome.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.SSWShopActivity;
import com.nornenex.zyhome.activity.SignHomePagaActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.HomeParam;
import com.nornenex.zyhome.ui.loadmore.LoadMoreListView;
import com.nornenex.zyhome.ui.loopviewpager.AutoLoopViewPager;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nornenex.zyhome.ui.viewpagerindicator.CirclePageIndicator;
import com.nornenex.zyhome.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPagerFragment extends Fragment {
    private View view;
    private String[] TITLES;

    private CirclePageIndicator indicator;
    private AutoLoopViewPager auPager;
    private TextView textHeadTitle;
    private LoadMoreListView listView;
    private QuickAdapter<HomeParam> adapter;

    private PayTools ptools;
    private int[] bannerImages;
    private int[] list_icon_images;

    private Bitmap[] lunboBit;
    /**
     * Written by the loader thread and read by `dateHandlerIn`; it holds every parsed entry,
     * including the carousel entry of type 0.
     */
    private List<HomeParam> list_home = new ArrayList<>();
    private boolean isLoadAll;
    private String[] lunbo_img_url;

    /**
     * Parallel to `list_icon_images`: index n of the three arrays gives the icon, name and
     * abstract of the n-th non-zero-type row.
     */
    private String[] itemname = {"美食盛宴", "品味越南", "海中翱翔"};
    private String[] itemabstract = {"舌尖上的越南", "览越南美景享人生美景", "幼滑白沙，潮平水清"};

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so
     * `handleMessage` and posted runnables run there rather than on the loader thread.
     */
    public Handler dateHandlerIn = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only entries whose type is not 0 become rows, and `id` counts those rows. For types
            // [0,1,2,3], entries 1, 2 and 3 take ids 0, 1 and 2. The three label arrays therefore
            // allow at most three such entries.
            if (list_home.size() > 0) {
                List<HomeParam> list = new ArrayList<>();
                int id=0;
                for (int i = 0; i < list_home.size(); i++) {
                    if (list_home.get(i).getType() != 0) {
                        HomeParam hpm = new HomeParam();
                        hpm.setType(list_home.get(i).getType());
                        String[] url = list_home.get(i).getItemimg();
                        hpm.setItemimg(url);
                        // The drawable resource id is stored as a decimal string, and `convert`
                        // turns it back into an int with `Integer.parseInt`.
                        hpm.setItembtn(list_icon_images[id] + "");
                        hpm.setItemname(itemname[id]);
                        hpm.setItemabstract(itemabstract[id]);
                        list.add(hpm);
                        id++;
                    }
                }
                adapter.addAll(list);
            }
            System.out.println("load date");
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_pager, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `bannerImages` must be set before `initView`, because the banner adapter's `getCount`
        // reads it. `list_icon_images` must be set before the handler runs.
        ptools = new PayTools(getContext());
        bannerImages = new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4};
        list_icon_images = new int[]{R.drawable.shi, R.drawable.su, R.drawable.wan};
        initData();
        initView();
        // Runs last because the handler it triggers calls `adapter.addAll`, and the adapter is
        // created in `initView`.
        loadDate();
    }

    private void initData() {
        isLoadAll = false;
    }

    public void initView() {
        TITLES = getResources().getStringArray(R.array.news_titles);
        View titlebar = view.findViewById(R.id.titlebar);
        textHeadTitle = (TextView) titlebar.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText(TITLES[0]);

        ImageView qiandaobtn = (ImageView) titlebar.findViewById(R.id.title_btn);
        qiandaobtn.setImageResource(R.drawable.qd);
        qiandaobtn.setVisibility(View.VISIBLE);
        qiandaobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignHomePagaActivity.class);
                startActivity(intent);
            }
        });

        auPager = (AutoLoopViewPager) view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        GalleryPagerAdapter galleryAdapter = new GalleryPagerAdapter();
        auPager.setAdapter(galleryAdapter);
        indicator.setViewPager(auPager);
        indicator.setPadding(5, 5, 10, 5);

        listView = (LoadMoreListView) view.findViewById(R.id.main_listview);
        listView.setDrawingCacheEnabled(true);
        adapter = new QuickAdapter<HomeParam>(getContext(), R.layout.main_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, HomeParam item) {
                // Only the first picture URL of each entry is shown as the row background.
                helper.setImageUrl(R.id.ssw_item_bg, item.getItemimg()[0]);
                helper.setImageResource(R.id.item_btn, Integer.parseInt(item.getItembtn()));
                helper.setText(R.id.ssw_item_name, item.getItemname());
                helper.setText(R.id.ssw_item_details, item.getItemabstract());
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);
        listView.setloadEnd();
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemId, long l) {
            // The list position of the clicked row is passed as the `itemId` extra, so the shop
            // screen receives the row index.
            Intent intent = new Intent(getContext(), SSWShopActivity.class);
            intent.putExtra("itemId", itemId);
            startActivity(intent);
        }
    };


    public void loadDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 100 ms, then posts with an empty body. The helper returns the literal
                    // string "err" when the request fails.
                    Thread.sleep(100);
                    String str = ptools.sendMessageToServerByPost("http://203.0.113.10:8009/China_Vietnam_home/Picture", "");
                    if (!str.equals("err")) {
                        // The array is parsed with fastjson, and each element is read back as a
                        // string and parsed again with `org.json` to get typed `getInt` and
                        // `getJSONArray`.
                        JSONArray jsa = JSONArray.parseArray(str);
                        for (int i = 0; i < jsa.size(); i++) {
                            JSONObject js = new JSONObject(jsa.getString(i));
                            HomeParam hp = new HomeParam();
                            hp.setType(js.getInt("type"));
                            org.json.JSONArray jsa2 = js.getJSONArray("picture");
                            String[] img = new String[jsa2.length()];
                            for (int j = 0; j < jsa2.length(); j++) {
                                img[j] = jsa2.get(j).toString();
                            }
                            hp.setItemimg(img);
                            list_home.add(hp);
                            if (js.getInt("type") == 0) {
                                // Every type 0 entry overwrites this field, so the last one in the
                                // response supplies the carousel URLs.
                                lunbo_img_url = img;
                            }
                        }
                        isLoadAll = true;
                        // An empty message is enough, because the handler reads its data from
                        // `list_home` and not from the message.
                        Message mes = new Message();
                        dateHandlerIn.sendMessage(mes);
                    } else {
                        System.out.println("网络错误");
                    }
                    // Downloads each carousel URL into the bitmap at the same index, so
                    // `lunboBit[i]` matches `lunbo_img_url[i]`.
                    lunboBit = new Bitmap[lunbo_img_url.length];
                    for (int i = 0; i < lunbo_img_url.length; i++) {
                        lunboBit[i] = BitmapUtil.getHttpBitmap(lunbo_img_url[i]);
                    }
                    Thread.yield();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure toast appears only when nothing was parsed. It is posted through
                    // the handler so that it runs on the handler's thread instead of the loader
                    // thread.
                    if (list_home.isEmpty()) {
                        dateHandlerIn.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(view.getContext(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * Carousel pages built from downloaded bitmaps. The page count comes from `lunbo_img_url` and
     * each page's image from `lunboBit`, so both must have been filled by `loadDate`.
     */
    public class GalleryPagerAdapterForServer extends PagerAdapter {

        @Override
        public int getCount() {
            return lunbo_img_url.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by `instantiateItem` is the ImageView itself, so identity
            // is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item = new ImageView(getContext());
            item.setImageBitmap(lunboBit[position]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(params);
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return item;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }

    /**
     * Carousel pages built from the four local banner drawables. Each page is a full-size
     * ImageView stretched with FIT_XY.
     */
    public class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(bannerImages[position]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(params);
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return item;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }
}
