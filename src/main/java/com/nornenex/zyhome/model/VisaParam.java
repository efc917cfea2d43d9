package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * One bean holds visa details, contact data and order data together. The fields marked as required
 * are not enforced: nothing here checks them, so an unset one stays null. Int fields default to 0.
 */
public class VisaParam implements Serializable,NotObfuscateInterface{

	//必填的
	private String visaid; //签证ID
	private String enter; //入境城市
	private String enter_type; //入境类型
	private String stay_time; //停留时间
	private String valid_time; //有效期
	private String price; //定价
	private String visa_type; //签证类型

	//选填的
	private String is_self; //是否支持自提
	private String normal_time; //普办
	private String urgent_time; //急办
	private String appoint_time; //预约
	/**
	 * whether_express, like is_self and set_default, is a flag held as a String. Compare such
	 * values with equals, since == tests identity.
	 */
	private String whether_express; //是否支持物流

	 //联系人
	private int linkmanid;
	/**
	 * Contact fields. linkmanid stays 0 until set, so 0 does not separate a contact with that id
	 * from no contact.
	 */
	private String name;
	private String mobile;
	private String wechat;
	/**
	 * Nothing in this class ensures that only one contact is marked as default.
	 */
	private String set_default;//是否默认
	private String harvest_address;

	//订单
	private String visa_orderid;
	/**
	 * Order fields are set one by one. Nothing here keeps them consistent with the visa fields
	 * above.
	 */
	private String passport;
	private int numtransactorid;//办理人id

	/**
	 * The time fields are Strings. Ordering them as text only holds if all of them share one
	 * fixed-width format.
	 */
	private String current_time;//下单时间
	private String handling_time;//经办时间
	private String out_time;//出证时间
	private String out_express;//快递公司
	private String out_reason;//出证原因
    /**
     * sign_for is a String set separately from the int logistics_state, and nothing links the two.
     */
    private String sign_for;//快递状态
    private int logistics_state;

	private int visa_number;
	/**
	 * total_price and actual_amount are ints, so any fractional amount is lost. Neither is
	 * computed from price or visa_number here: an order of 2 visas at 300 still needs total_price
	 * set to 600 by the caller.
	 */
	private int total_price; //总价
	private int actual_amount; //实付金额
	private String vc2name; //经办人名字
	private String vc2flag; //经办人头像
	/**
	 * Any int other than 0 or 1 is stored as is, because the setter does not reject it.
	 */
	private int express; //0表示不配送， 1表示配送
	private String commissions;
	private String take_place;
	private String visa_date;
	/**
	 * This userid belongs to the order and is not read from UserInfoParam's static userid, so copy
	 * it in explicitly.
	 */
	private int userid;

	/**
	 * @param visaid the visaid to set
	 */
	public void setVisaid(String visaid) {
		this.visaid = visaid;
	}

	/**
	 * @return the visaid
	 */
	public String getVisaid() {
		return visaid;
	}

	/**
	 * @param enter the enter to set
	 */
	public void setEnter(String enter) {
		this.enter = enter;
	}

	/**
	 * @return the enter
	 */
	public String getEnter() {
		return enter;
	}

	/**
	 * @param enter_type the enter_type to set
	 */
	public void setEnter_type(String enter_type) {
		this.enter_type = enter_type;
	}

	/**
	 * @return the enter_type
	 */
	public String getEnter_type() {
		return enter_type;
	}

	/**
	 * @param stay_time the stay_time to set
	 */
	public void setStay_time(String stay_time) {
		this.stay_time = stay_time;
	}

	/**
	 * @return the stay_time
	 */
	public String getStay_time() {
		return stay_time;
	}

	/**
	 * @param valid_time the valid_time to set
	 */
	public void setValid_time(String valid_time) {
		this.valid_time = valid_time;
	}

	/**
	 * @return the valid_time
	 */
	public String getValid_time() {
		return valid_time;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param visa_type the visa_type to set
	 */
	public void setVisa_type(String visa_type) {
		this.visa_type = visa_type;
	}

	/**
	 * @return the visa_type
	 */
	public String getVisa_type() {
		return visa_type;
	}

	/**
	 * @param is_self the is_self to set
	 */
	public void setIs_self(String is_self) {
		this.is_self = is_self;
	}

	/**
	 * @return the is_self
	 */
	public String getIs_self() {
		return is_self;
	}

	/**
	 * @param normal_time the normal_time to set
	 */
	public void setNormal_time(String normal_time) {
		this.normal_time = normal_time;
	}

	/**
	 * @return the normal_time
	 */
	public String getNormal_time() {
		return normal_time;
	}

	/**
	 * @param urgent_time the urgent_time to set
	 */
	public void setUrgent_time(String urgent_time) {
		this.urgent_time = urgent_time;
	}

	/**
	 * @return the urgent_time
	 */
	public String getUrgent_time() {
		return urgent_time;
	}

	/**
	 * @param appoint_time the appoint_time to set
	 */
	public void setAppoint_time(String appoint_time) {
		this.appoint_time = appoint_time;
	}

	/**
	 * @return the appoint_time
	 */
	public String getAppoint_time() {
		return appoint_time;
	}

	/**
	 * @param whether_express the whether_express to set
	 */
	public void setWhether_express(String whether_express) {
		this.whether_express = whether_express;
	}

	/**
	 * @return the whether_express
	 */
	public String getWhether_express() {
		return whether_express;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * @return the userid
	 */
	public int getUserid() {
		return userid;
	}

	/**
	 * @param linkmanid the linkmanid to set
	 */
	public void setLinkmanid(int linkmanid) {
		this.linkmanid = linkmanid;
	}

	/**
	 * @return the linkmanid
	 */
	public int getLinkmanid() {
		return linkmanid;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param wechat the wechat to set
	 */
	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	/**
	 * @return the wechat
	 */
	public String getWechat() {
		return wechat;
	}

	/**
	 * @param set_default the set_default to set
	 */
	public void setSet_default(String set_default) {
		this.set_default = set_default;
	}

	/**
	 * @return the set_default
	 */
	public String getSet_default() {
		return set_default;
	}

	/**
	 * @param harvest_address the harvest_address to set
	 */
	public void setHarvest_address(String harvest_address) {
		this.harvest_address = harvest_address;
	}

	/**
	 * @return the harvest_address
	 */
	public String getHarvest_address() {
		return harvest_address;
	}

	/**
	 * @param visa_orderid the visa_orderid to set
	 */
	public void setVisa_orderid(String visa_orderid) {
		this.visa_orderid = visa_orderid;
	}

	/**
	 * @return the visa_orderid
	 */
	public String getVisa_orderid() {
		return visa_orderid;
	}

	/**
	 * @param passport the passport to set
	 */
	public void setPassport(String passport) {
		this.passport = passport;
	}

	/**
	 * @return the passport
	 */
	public String getPassport() {
		return passport;
	}

	/**
	 * @param numtransactorid the numtransactorid to set
	 */
	public void setNumtransactorid(int numtransactorid) {
		this.numtransactorid = numtransactorid;
	}

	/**
	 * @return the numtransactorid
	 */
	public int getNumtransactorid() {
		return numtransactorid;
	}

	/**
	 * @param vc2name the vc2name to set
	 */
	public void setVc2name(String vc2name) {
		this.vc2name = vc2name;
	}

	/**
	 * @return the vc2name
	 */
	public String getVc2name() {
		return vc2name;
	}

	/**
	 * @param vc2flag the vc2flag to set
	 */
	public void setVc2flag(String vc2flag) {
		this.vc2flag = vc2flag;
	}

	/**
	 * @return the vc2flag
	 */
	public String getVc2flag() {
		return vc2flag;
	}

	/**
	 * @param current_time the current_time to set
	 */
	public void setCurrent_time(String current_time) {
		this.current_time = current_time;
	}

	/**
	 * @return the current_time
	 */
	public String getCurrent_time() {
		return current_time;
	}

	/**
	 * @param handling_time the handling_time to set
	 */
	public void setHandling_time(String handling_time) {
		this.handling_time = handling_time;
	}

	/**
	 * @return the handling_time
	 */
	public String getHandling_time() {
		return handling_time;
	}

	/**
	 * @param out_time the out_time to set
	 */
	public void setOut_time(String out_time) {
		this.out_time = out_time;
	}

	/**
	 * @return the out_time
	 */
	public String getOut_time() {
		return out_time;
	}

	/**
	 * @param out_express the out_express to set
	 */
	public void setOut_express(String out_express) {
		this.out_express = out_express;
	}

	/**
	 * @return the out_express
	 */
	public String getOut_express() {
		return out_express;
	}

	/**
	 * @param out_reason the out_reason to set
	 */
	public void setOut_reason(String out_reason) {
		this.out_reason = out_reason;
	}

	/**
	 * @return the out_reason
	 */
	public String getOut_reason() {
		return out_reason;
	}

	/**
	 * @param sign_for the sign_for to set
	 */
	public void setSign_for(String sign_for) {
		this.sign_for = sign_for;
	}

	/**
	 * @return the sign_for
	 */
	public String getSign_for() {
		return sign_for;
	}

	/**
	 * @param visa_number the visa_number to set
	 */
	public void setVisa_number(int visa_number) {
		this.visa_number = visa_number;
	}

	/**
	 * @return the visa_number
	 */
	public int getVisa_number() {
		return visa_number;
	}

	/**
	 * @param total_price the total_price to set
	 */
	public void setTotal_price(int total_price) {
		this.total_price = total_price;
	}

	/**
	 * @return the total_price
	 */
	public int getTotal_price() {
		return total_price;
	}

	/**
	 * @param actual_amount the actual_amount to set
	 */
	public void setActual_amount(int actual_amount) {
		this.actual_amount = actual_amount;
	}

	/**
	 * @return the actual_amount
	 */
	public int getActual_amount() {
		return actual_amount;
	}

	/**
	 * @param express the express to set
	 */
	public void setExpress(int express) {
		this.express = express;
	}

	/**
	 * @return the express
	 */
	public int getExpress() {
		return express;
	}

	/**
	 * @param commissions the commissions to set
	 */
	public void setCommissions(String commissions) {
		this.commissions = commissions;
	}

	/**
	 * @return the commissions
	 */
	public String getCommissions() {
		return commissions;
	}

	/**
	 * @param take_place the take_place to set
	 */
	public void setTake_place(String take_place) {
		this.take_place = take_place;
	}

	/**
	 * @return the take_place
	 */
	public String getTake_place() {
		return take_place;
	}

	/**
	 * @param visa_date the visa_date to set
	 */
	public void setVisa_date(String visa_date) {
		this.visa_date = visa_date;
	}

	/**
	 * @return the visa_date
	 */
	public String getVisa_date() {
		return visa_date;
	}

	/**
	 * @return the logistics_state
	 */
	public int getLogistics_state() {
		return logistics_state;
	}

	/**
	 * @param logistics_state the logistics_state to set
	 */
	public void setLogistics_state(int logistics_state) {
		this.logistics_state = logistics_state;
	}

}
