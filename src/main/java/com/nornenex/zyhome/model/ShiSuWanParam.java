package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Plain holder: shopId stays 0 and the other fields stay null until set.
 */
public class ShiSuWanParam implements Serializable,NotObfuscateInterface {

    private int shopId;
    private String shopname;
    private String address;
    private String mobile;
    private String details;
    /**
     * Declared as List and Map interfaces, which are not Serializable. Serializing this object
     * throws NotSerializableException unless the concrete list and every map in it are
     * serializable, as ArrayList and HashMap are.
     */
    private List<Map<String,String>> shop_picture_bean;
    private String pic_show;

    /**
	 * @return the shopId
	 */
	public int getShopId() {
		return shopId;
	}

	/**
	 * @param shopId the shopId to set
	 */
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}


	public String getPic_show() {
		return pic_show;
	}

	public void setPic_show(String pic_show) {
		this.pic_show = pic_show;
	}

	/**
	 * @return the shopname
	 */
	public String getShopname() {
		return shopname;
	}

	/**
	 * @param shopname the shopname to set
	 */
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	 * @return the shop_picture_bean
	 */
	public List<Map<String, String>> getShop_picture_bean() {
		// Returns the stored list itself, so a caller's changes write straight into this object.
		return shop_picture_bean;
	}

	/**
	 * @param shop_picture_bean the shop_picture_bean to set
	 */
	public void setShop_picture_bean(List<Map<String, String>> shop_picture_bean) {
		this.shop_picture_bean = shop_picture_bean;
	}


}
