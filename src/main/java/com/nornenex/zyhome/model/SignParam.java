package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * Serializable holder with no validation. Int fields stay 0 and Strings stay null until set, so an
 * entry never filled in cannot be told from one holding zero.
 */
public class SignParam implements Serializable,NotObfuscateInterface{

	/**
	 * time is a String, so ordering entries by it only works if every value uses the same
	 * fixed-width format.
	 */
	private String time;
	private String details;
	/**
	 * points_str is separate from the int points. Neither setter updates the other, so keep both
	 * in step when one changes.
	 */
	private String points_str;
	private int points;
	private int deductionid;
	private int points_operatorid;
	private int exchange_recordid;
	/**
	 * points_operator_name is not derived from points_operatorid, so set both.
	 */
	private String points_operator_name;
	private int points_exchange_cardid;
	/**
	 * denomination is text; parse it before any arithmetic.
	 */
	private String denomination;
	/**
	 * balance_points is stored as given, not computed from points. Nothing here subtracts from it
	 * or checks it.
	 */
	private int balance_points;
	private int type;

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * @return the deductionid
	 */
	public int getDeductionid() {
		return deductionid;
	}

	/**
	 * @param deductionid the deductionid to set
	 */
	public void setDeductionid(int deductionid) {
		this.deductionid = deductionid;
	}

	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * @return the points_str
	 */
	public String getPoints_str() {
		return points_str;
	}

	/**
	 * @param points_str the points_str to set
	 */
	public void setPoints_str(String points_str) {
		this.points_str = points_str;
	}

	/**
	 * @return points_operatorid
	 */
	public int getPoints_operatorid() {
		return points_operatorid;
	}

	/**
	 * @param points_operatorid the points_operatorid to set
	 */
	public void setPoints_operatorid(int points_operatorid) {
		this.points_operatorid = points_operatorid;
	}

	/**
	 * @return the points_operator_name
	 */
	public String getPoints_operator_name() {
		return points_operator_name;
	}

	/**
	 * @param points_operator_name the points_operator_name to set
	 */
	public void setPoints_operator_name(String points_operator_name) {
		this.points_operator_name = points_operator_name;
	}

	/**
	 * @return the points_exchange_cardid
	 */
	public int getPoints_exchange_cardid() {
		return points_exchange_cardid;
	}

	/**
	 * @param points_exchange_cardid the points_exchange_cardid to set
	 */
	public void setPoints_exchange_cardid(int points_exchange_cardid) {
		this.points_exchange_cardid = points_exchange_cardid;
	}

	/**
	 * @return the denomination
	 */
	public String getDenomination() {
		return denomination;
	}

	/**
	 * @param denomination the denomination to set
	 */
	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}

	/**
	 * @return the balance_points
	 */
	public int getBalance_points() {
		return balance_points;
	}

	/**
	 * @param balance_points the balance_points to set
	 */
	public void setBalance_points(int balance_points) {
		this.balance_points = balance_points;
	}

	/**
	 * @return the exchange_recordid
	 */
	public int getExchange_recordid() {
		return exchange_recordid;
	}

	/**
	 * @param exchange_recordid the exchange_recordid to set
	 */
	public void setExchange_recordid(int exchange_recordid) {
		this.exchange_recordid = exchange_recordid;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

}
