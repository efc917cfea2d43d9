/*
 * Shows a mobile top-up exchange screen with two rows of three tiles: one to choose a carrier and
 * one to choose a denomination, paid for with sign-in points. When the view is built, the carrier
 * list and a denomination list are fetched in background tasks, and the tiles are filled in when
 * each reply arrives. Picking a carrier resets the denomination choice and fetches that carrier's
 * denominations again. The exchange button sends the chosen denomination and the user id. On
 * success the new point balance goes back to the host activity.
 */
package com.nornenex.zyhome.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.SignPointsExchangeActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.SignParam;
import com.nornenex.zyhome.model.UserInfoParam;

import java.util.ArrayList;
import java.util.List;

public class SignPointsMobileFragment extends Fragment {
	
	private View view;
	private PayTools ptools;
	
	/**
	 * Index of the selected carrier tile. It also gives the carrier id sent to the server, which
	 * is this index plus one.
	 */
	private int opState = 0;//运营商选择状态
	private int exState = 0;//面额选择状态
	/**
	 * The order of these ids matches the index stored as each tile's tag, so tag i, opParams entry
	 * i and tile i line up.
	 */
	private int[] opRId = {R.id.operator1, R.id.operator2, R.id.operator3};//运营商列表id
	private int[] exRId = {R.id.exchange1, R.id.exchange2, R.id.exchange3};//面额列表id
	private List<SignParam> opParams = new ArrayList<SignParam>();//运营商参数
	private List<SignParam> exParams = new ArrayList<SignParam>();//面额参数
	
	//运营商列表点击事件
	public View.OnClickListener opItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer that setItemInfo stored, so parsing its text gives the tile
			// index back.
			String str = v.getTag().toString();
			int index = Integer.parseInt(str);
			setItemIndex(0, index, opRId);
		}
	};
	//面额列表点击事件
	public View.OnClickListener exItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String str = v.getTag().toString();
			int index = Integer.parseInt(str);
			setItemIndex(1, index, exRId);			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sign_points_mobile, container, false);
		// initView needs the inflated view. Its carrier selection already starts one denomination
		// download before loadData starts its own.
		initView();
		loadData();
		return view;
	}
	
	/**
	 * 初始化视图
	 */
	public void initView(){
		//网络请求方法实例化
		ptools = PayTools.getInstance(getActivity());
		//设置运营商选择
		setItemIndex(0, opState, opRId);
		//设置面额选择
		setItemIndex(1, exState, exRId);
		
		//充值按钮点击处理事件
		Button mobile_btn = (Button)view.findViewById(R.id.mobile_btn);
		mobile_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is needed on every click, because an AsyncTask can only be executed
				// once.
				ExchangeDeduction ed = new ExchangeDeduction();
				ed.execute("http://203.0.113.10:8009/China_Vietnam_home/Exchange_recharge_card");
			}
		});
	}
	
	/**
	 * 申请数据
	 */
	public void loadData(){
		// Both tasks call the same endpoint. The carrier request sends an empty query, and the
		// denomination request adds points_operatorid.
		DownloadOperator dlo = new DownloadOperator();
		dlo.execute("http://203.0.113.10:8009/China_Vietnam_home/Points_recharge_card");
		DownloadExchange dle = new DownloadExchange();
		dle.execute("http://203.0.113.10:8009/China_Vietnam_home/Points_recharge_card");
	}
	
	/**
	 * 设置列表参数信息
	 * @param car 列表区域分类，0表示运营商列表，1表示面额列表
	 * @param rId 各列表在界面中的id
	 */
	public void setItemInfo(int car, int[] rId){
		// Each list must hold at least rId.length entries, because entry i is read for tile i.
		for(int i=0;i<rId.length;i++){
			View item = view.findViewById(rId[i]);
			// Tile index i becomes the tag that the click listeners parse back.
			item.setTag(i);//设置列表唯一标示
			TextView item_operator = (TextView)item.findViewById(R.id.item_operator);
			TextView item_text1 = (TextView)item.findViewById(R.id.item_text1);
			TextView item_text2 = (TextView)item.findViewById(R.id.item_text2);
			switch(car){
			case 0:
				item.setOnClickListener(opItemClick);
				item_operator.setVisibility(View.VISIBLE);
				item_text1.setVisibility(View.GONE);
				item_text2.setVisibility(View.GONE);
				item_operator.setText(opParams.get(i).getPoints_operator_name());
				break;
			case 1:
				item.setOnClickListener(exItemClick);
				item_operator.setVisibility(View.GONE);
				item_text1.setVisibility(View.VISIBLE);
				item_text2.setVisibility(View.VISIBLE);
				item_text1.setText(exParams.get(i).getDenomination());
				// For example, a points value of "500" shows as "售价:500积分".
				String strText = "售价:"+exParams.get(i).getPoints_str()+"积分";
				item_text2.setText(strText);
				break;
			}
		}
	}
	/**
	 * 设置列表选择状态
	 * @param car 列表区域分类
	 * @param index 选择的序号
	 * @param rId 各列表在界面中的id
	 */
	public void setItemIndex(int car, int index, int[] rId){
		// Paints the tile at index in the selected style and every other tile in the outlined
		// style.
		for(int i=0;i<rId.length;i++){
			View item = view.findViewById(rId[i]);
			TextView item_operator = (TextView)item.findViewById(R.id.item_operator);
			TextView item_text1 = (TextView)item.findViewById(R.id.item_text1);
			TextView item_text2 = (TextView)item.findViewById(R.id.item_text2);
			switch(car){
			case 0:
				// This is assigned on every pass, not only for the selected tile, so the state
				// always ends equal to index.
				opState = index;
				if(i == index){
					item.setBackgroundResource(R.drawable.blue_box);
					item_operator.setTextColor(getResources().getColor(R.color.white));
					//重新获取所选运营商的面额信息
					exState = 0;
					DownloadExchange dle = new DownloadExchange();
					dle.execute("http://203.0.113.10:8009/China_Vietnam_home/Points_recharge_card");
					// Recursive call that repaints the denomination row at once, before the new
					// data arrives.
					setItemIndex(1, exState, exRId);
				}else{
					item.setBackgroundResource(R.drawable.blue_border);
					item_operator.setTextColor(getResources().getColor(R.color.text_color_blue));
				}
				break;
			case 1:
				exState = index;
				if(i == index){
					item.setBackgroundResource(R.drawable.blue_box);
					item_text1.setTextColor(getResources().getColor(R.color.white));
					item_text2.setTextColor(getResources().getColor(R.color.white));
				}else{
					item.setBackgroundResource(R.drawable.blue_border);
					item_text1.setTextColor(getResources().getColor(R.color.text_color_blue));
					item_text2.setTextColor(getResources().getColor(R.color.text_color_blue));
				}
				break;
			}
		}
	}
	
	/**
	 * 下载运营商信息
	 */
	class DownloadOperator extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String info = "";
			// The carrier list needs no query parameters, so an empty string is passed.
			String str = ptools.sendMessageToServerByGet(params[0], info);
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			// A reply of "err" from the request is treated as a network failure. Anything else is
			// parsed as JSON with a "message" field.
			if(str.equals("err")){
				Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject json = JSON.parseObject(str);
				String message = json.getString("message");
				if(message.equals("success")){
					JSONArray jsa = JSON.parseArray(json.getString("jsonarray"));
					// Entries are appended to opParams, which is not cleared here.
					for(int i=0;i<jsa.size();i++){
						SignParam sp = new SignParam();
						JSONObject jo = jsa.getJSONObject(i);
						sp.setPoints_operatorid(jo.getInteger("points_operatorid"));
						sp.setPoints_operator_name(jo.getString("points_operator_name"));
						opParams.add(sp);
					}
					setItemInfo(0, opRId);
				}else{
					Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}	
	}
	/**
	 * 下载面额信息
	 */
	class DownloadExchange extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			// Reads opState when the task runs. For example, opState 2 asks for
			// points_operatorid=3.
			int points_operatorid = opState + 1;
			String info = "?points_operatorid="+points_operatorid;
			String str = ptools.sendMessageToServerByGet(params[0], info);
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			if(str.equals("err")){
				Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject json = JSON.parseObject(str);
				String message = json.getString("message");
				if(!message.equals("success")){
					Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					JSONArray jsa = JSON.parseArray(json.getString("jsonarray"));
					// Cleared before refilling, so the list holds only the latest carrier's
					// denominations.
					exParams.clear();
					for(int i=0;i<jsa.size();i++){
						SignParam sp = new SignParam();
						JSONObject jo = jsa.getJSONObject(i);
						sp.setPoints_exchange_cardid(jo.getInteger("points_exchange_cardid"));
						sp.setDenomination(jo.getString("denomination"));
						sp.setPoints_str(jo.getString("points"));
						exParams.add(sp);
					}
					setItemInfo(1, exRId);
				}
			}
		}	
	}
	
	/**
	 * 上传积分扣除信息
	 */
	class ExchangeDeduction extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			// If denominations have not loaded yet, "err" is returned without a request, and the
			// failure toast is shown.
			if (exState >= exParams.size()) return "err";//面额未加载
			// For example, a card id of 7 gives "?points_exchange_cardid=7&userid=" followed by
			// the current user id.
			String info = "?points_exchange_cardid="
					+exParams.get(exState).getPoints_exchange_cardid()+
					"&userid="+UserInfoParam.getUserid();
			String str = ptools.sendMessageToServerByGet(params[0], info);
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			if(str.equals("err")){
				Toast.makeText(getActivity(), "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject json = JSON.parseObject(str);
				String message = json.getString("message");
				// Only "success" and "points_not_enough" get their own messages. Any other value
				// falls to the generic failure toast.
				switch(message){
				case "success":
					int points = json.getInteger("balance_points");
					((SignPointsExchangeActivity) getActivity()).setSignCode(points);
					Toast.makeText(getActivity(), "兑换成功", Toast.LENGTH_SHORT).show();
					break;
				case "points_not_enough":
					Toast.makeText(getActivity(), "兑换失败，积分不足", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}	
	}
	
}
