package com.nornenex.zyhome.model;

import com.nornenex.zyhome.common.NotObfuscateInterface;

import java.io.Serializable;

/**
 * Plain serializable holder with no checks. Every field starts null except type, which starts at
 * 0, so an unset type cannot be told apart from a real 0.
 */
public class HomeParam implements Serializable,NotObfuscateInterface{

	private int type;
	private String[] itemimg;
	private String itemname;
	private String itemabstract;
	private String itembtn;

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
	 * @return the itemimg
	 */
	public String[] getItemimg() {
		// Returns the stored array itself, so changing its elements changes this object too.
		return itemimg;
	}

	/**
	 * @param itemimg the itemimg to set
	 */
	public void setItemimg(String[] itemimg) {
		this.itemimg = itemimg;
	}

	/**
	 * @return the itemname
	 */
	public String getItemname() {
		return itemname;
	}

	/**
	 * @param itemname the itemname to set
	 */
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	/**
	 * @return the itemabstract
	 */
	public String getItemabstract() {
		return itemabstract;
	}

	/**
	 * @param itemabstract the itemabstract to set
	 */
	public void setItemabstract(String itemabstract) {
		this.itemabstract = itemabstract;
	}

	/**
	 * @return the itembtn
	 */
	public String getItembtn() {
		return itembtn;
	}

	/**
	 * @param itembtn the itembtn to set
	 */
	public void setItembtn(String itembtn) {
		this.itembtn = itembtn;
	}

}
