package com.wy.bean;

import java.io.Serializable;

/**
 * 版本检查结果（JsonAppClient.checkVersion的返回类型）
 */
public class Update implements Serializable {

	private static final long serialVersionUID = 1L;
}
