/*
 * Holds, as a lazily created singleton, the fixed list of three drawable ids used as introduction
 * pages, and reports its length. getIntroductionList returns the field itself, so a caller's
 * writes are seen by later callers.
 */
package com.almetor.androidclient.ui.welcome;

import com.almetor.androidclient.R;

/*
 * 新功能列表信息类
 */

public class NewFunctionIntroductionListInfo {
	// 单例实例
	private static NewFunctionIntroductionListInfo introductionListInfo=null;
	// 以整型数组存放新功能展示页
	private int[] introductionList ={R.drawable.img_introduction_01, R.drawable.img_introduction_02, R.drawable.img_introduction_03};
	
	public static NewFunctionIntroductionListInfo getIntroductionListInfo(){
		if(null == introductionListInfo){
			introductionListInfo = new NewFunctionIntroductionListInfo();
		}
		return introductionListInfo;
	}
	
	/**
	 * @return 得到新功能展示页的个数
	 */
	public int getIntroductionCount(){
		return this.introductionList.length; // 得到introductionList数组的长度
	}
	
	/**
	 * @return 得到包含新功能展示页面的数组
	 */
	public int[] getIntroductionList(){
		return this.introductionList;
	}
	
	
}
