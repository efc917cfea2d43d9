/*
 * Reuses VisaTourismFragment and reports visa type 3 instead.
 */
package com.nornenex.zyhome.fragment;

/**
 * 工作签证
 */
public class VisaWorkFragment extends VisaTourismFragment
{

	@Override
	public int getVisaType()
	{
		return 3;
	}
}
