package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * Serializable record with no setter that validates or converts anything. The int ids stay 0 and
 * the Strings stay null until set.
 */
public class RechargeParam implements Serializable,NotObfuscateInterface{

	private int recordid;
	private int userid;
	private String mobile;
	private String face_value;
	/**
	 * Money amounts are kept as Strings, so parse them before comparing or adding. As text "9"
	 * sorts after "10", and "10" + "5" concatenates to "105".
	 */
	private String money;
	private String pay_time;
	private String status;
	private int card_codeid;
	private String operator_name;
	private String mode;
	private int flowid;
	private String number;
	private String card_code;
	/**
	 * onlineid (an int) and orderid (a String) are separate fields, and setting one never fills
	 * the other.
	 */
	private int onlineid;//订单号
	private String dong;
	private String rmb;//人民币
	/**
	 * operatorid and operator_name are set separately, so changing one leaves the other stale
	 * until it is set too.
	 */
	private int operatorid;


	private int cardid;
	/**
	 * price is held apart from face_value. Both are plain Strings and nothing keeps them equal.
	 */
	private String price; //面值
	private String orderid;
	private String body; //充值的类型，电话充值，钻石充值
	/**
	 * recharge_money and actual_money are set independently. Nothing here derives one from the
	 * other or checks the paid amount against the payable one.
	 */
	private String recharge_money;//应付
	private String actual_money;//实付

	/**
	 * @param recordid the recordid to set
	 */
	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	/**
	 * @return the recordid
	 */
	public int getRecordid() {
		return recordid;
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
	 * @param face_value the face_value to set
	 */
	public void setFace_value(String face_value) {
		this.face_value = face_value;
	}

	/**
	 * @return the face_value
	 */
	public String getFace_value() {
		return face_value;
	}

	/**
	 * @param money the money to set
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * @return the money
	 */
	public String getMoney() {
		return money;
	}

	/**
	 * @param pay_time the pay_time to set
	 */
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	/**
	 * @return the pay_time
	 */
	public String getPay_time() {
		return pay_time;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param card_codeid the card_codeid to set
	 */
	public void setCard_codeid(int card_codeid) {
		this.card_codeid = card_codeid;
	}

	/**
	 * @return the card_codeid
	 */
	public int getCard_codeid() {
		return card_codeid;
	}

	/**
	 * @param operator_name the operator_name to set
	 */
	public void setOperator_name(String operator_name) {
		this.operator_name = operator_name;
	}

	/**
	 * @return the operator_name
	 */
	public String getOperator_name() {
		return operator_name;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param flowid the flowid to set
	 */
	public void setFlowid(int flowid) {
		this.flowid = flowid;
	}

	/**
	 * @return the flowid
	 */
	public int getFlowid() {
		return flowid;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param card_code the card_code to set
	 */
	public void setCard_code(String card_code) {
		this.card_code = card_code;
	}

	/**
	 * @return the card_code
	 */
	public String getCard_code() {
		return card_code;
	}

	/**
	 * @return the onlineid
	 */
	public int getOnlineid() {
		return onlineid;
	}

	/**
	 * @param onlineid the onlineid to set
	 */
	public void setOnlineid(int onlineid) {
		this.onlineid = onlineid;
	}

	/**
	 * @return the dong
	 */
	public String getDong() {
		return dong;
	}

	/**
	 * @param dong the dong to set
	 */
	public void setDong(String dong) {
		this.dong = dong;
	}

	/**
	 * @return the rmb
	 */
	public String getRmb() {
		return rmb;
	}

	/**
	 * @param rmb the rmb to set
	 */
	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	/**
	 * @return the operatorid
	 */
	public int getOperatorid() {
		return operatorid;
	}

	/**
	 * @param operatorid the operatorid to set
	 */
	public void setOperatorid(int operatorid) {
		this.operatorid = operatorid;
	}
	/**
	 * @return the cardid
	 */
	public int getCardid() {
		return cardid;
	}

	/**
	 * @param cardid the cardid to set
	 */
	public void setCardid(int cardid) {
		this.cardid = cardid;
	}
	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * @return the orderid
	 */
	public String getOrderid() {
		return orderid;
	}

	/**
	 * @param orderid the orderid to set
	 */
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	/**
	 * @return the recharge_money
	 */
	public String getRecharge_money() {
		return recharge_money;
	}

	/**
	 * @param recharge_money the recharge_money to set
	 */
	public void setRecharge_money(String recharge_money) {
		this.recharge_money = recharge_money;
	}

	/**
	 * @return the actual_money
	 */
	public String getActual_money() {
		return actual_money;
	}

	/**
	 * @param actual_money the actual_money to set
	 */
	public void setActual_money(String actual_money) {
		this.actual_money = actual_money;
	}

}
