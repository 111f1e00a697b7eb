package com.gardevik.im.widget;

import com.gardevik.im.bean.TrustPlatsBean;

/**
 * 信任平台树形结构
 */
public class TrustTree {

	// 定义一个当前结点的变量
	private TrustPlatsBean currentTrustPlatsBean;
	// 根结点，用来判断当前结点是否为根
	private TrustPlatsBean root;


	// 实现树的初始化
	public TrustTree(TrustPlatsBean trustPlatsBean) {

		// The current-node cursor starts at the root.
		root = trustPlatsBean;
		currentTrustPlatsBean = trustPlatsBean;
	}

	/**
	 * 是否为根结点
	 * 
	 * @return true为是，false为否
	 */
	public boolean isRoot() {
		return root.equals(currentTrustPlatsBean);
	}

	public TrustPlatsBean getFather() {

		// This moves the cursor up instead of just reading it, so repeated calls climb toward the
		// root.
		currentTrustPlatsBean = currentTrustPlatsBean.getFather();
		return currentTrustPlatsBean;
	}

	/**
	 * 为当前结点添加子结点
	 */
	public void addChild(TrustPlatsBean trustPlatsBean) {
		currentTrustPlatsBean.addChild(trustPlatsBean);
	}

}
