package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape.
 * Adding, removing or renaming a field makes copies serialized earlier unreadable.
 */
public class MemberParam implements Serializable,NotObfuscateInterface{

	private String name;
	/**
	 * whether_sign, points and deduction_gold default to 0 when never set, and nothing here tells
	 * that apart from a real 0.
	 */
	private int whether_sign;
	private int points;
	private int deduction_gold;
	private String head_imgurl;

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
	 * @param whether_sign the whether_sign to set
	 */
	public void setWhether_sign(int whether_sign) {
		this.whether_sign = whether_sign;
	}

	/**
	 * @return the whether_sign
	 */
	public int getWhether_sign() {
		return whether_sign;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * @param deduction_gold the deduction_gold to set
	 */
	public void setDeduction_gold(int deduction_gold) {
		this.deduction_gold = deduction_gold;
	}

	/**
	 * @return the deduction_gold
	 */
	public int getDeduction_gold() {
		return deduction_gold;
	}

	/**
	 * @param head_imgurl the head_imgurl to set
	 */
	public void setHead_imgurl(String head_imgurl) {
		this.head_imgurl = head_imgurl;
	}

	/**
	 * @return the head_imgurl
	 */
	public String getHead_imgurl() {
		return head_imgurl;
	}

}
