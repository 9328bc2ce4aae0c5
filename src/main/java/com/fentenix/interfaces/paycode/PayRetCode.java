/*
 * Integer result codes shared by the payment and result-query code. Negative values are outcomes
 * decided on the client, such as failure, cancel, staying on the screen, an unsupported pay type
 * or a plugin update. 0 is success, and positive values are compared against a server RetCode.
 * Several names share one value, so a received code cannot tell them apart: 6999 stands for three
 * card states, and each of 6251 to 6255 appears under two names. Because of that, two such names
 * used as case labels in one switch will not compile.
 */
package com.fentenix.interfaces.paycode;

/**
 * The number at the end of a name is not its value, so compare by the constant itself:
 * ORDER_IN_BUSSINESS_322 is 6900 and UNENOUGH_BALANCE_IN_CARD_317 is 6903, the values
 * QueryPayResult checks.
 */
public class PayRetCode {
	// 支付失败错误码
	public static final int PAY_FAIL = -100;
	// 用户取消支付
	public static final int PAY_CANCEL = -101;
	// 用户取消查询
	public static final int PAY_CANCEL_QUERY = -1010;
	// 支付SDK不做任何处理，保持当前界面
	public static final int STAY_CURRENT_UI = -102;
	// 保持当前界面
	public static final int STAY_CURRENT_UI1 = -112;
	// 支付SDK执行，用户未操作，提示用户下一次操作或是弹出提示
	public static final int USER_SHOW_CONFIRMDLG = -103;
	// 不支持该支付方式
	public static final int DONT_SUPPORT_PAYTYPE = -104;
	//支付插件需要更新
	public static final int PLUGIN_UPDATE = -105;

	
	// 支付成功
	public static final int PAY_SUCCEED = 0;

	// 绑卡过期 6420
	public static final int OVERDUE_BINDED_CARD_320 = 6420;
	// 不能从银行卡中扣款 6421
	public static final int CANT_DEDUCT_FROM_CARD_321 = 6421;
	// 订单正在处理 6900
	public static final int ORDER_IN_BUSSINESS_322 = 6900;
	// 银行卡没钱 6903
	public static final int UNENOUGH_BALANCE_IN_CARD_317 = 6903;
	// 银行拒绝即单笔上限超限 123
	public static final int OVERFLOW_LIMIT_OF_BANK_123 = 123;
	// 以下错误码均为 6999
	// 银行卡过期
	public static final int OVERDUE_OF_CARD_330 = 6999;
	// 银行卡状态非法
	public static final int ILLEAL_STATUS_OF_CARD_331 = 6999;
	// 卡不支持网络支付
	public static final int UNSPPORT_NETWORK_PAYMENT_332 = 6999;
	// 超过当前银行卡绑卡上限
	public static final int OVERFLOW_BINDING_CARD_LIMIT_333 = 6251;
	// 超过银行卡当日支付次数上限
	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_TODAY_334 = 6254;

	// 超过银行卡当日支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_TODAY_335 = 6252;
	// 超过银行卡当月支付次数上限
	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_MONTH_336 = 6255;
	// 超过银行卡当月支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_MONTH_337 = 6253;
	// 超过银行卡当天支付限额
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_IN_BANK_338 = 338;
	// 银行卡绑定手机号有变化
	public static final int PHONENUM_OF_BINDED_CARD_HAS_CHANGED_339 = 339;
	// （单笔上限超过）
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340 = 6251;
	// （单天次数超过）
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_DAY_341 = 6254;
	// （单天金额超过）
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_DAY_342 = 6252;
	// (单月次数超过)
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_MONTH_343 = 6255;
	// （单月金额超过）
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_MONTH_344 = 6253;
	// 单笔金额超过单次限定金额，且鉴权下发短信,输入短信验证码
	public static final int OVERFLOW_PAYMENT_AND_AUTH_PWD_350 = 6410;
	// 密码鉴权失败
	public static final int PASSWORD_AUTHED_FAILED_351 = 6411;

	// 定制类错误
	public static final int PAY_OR_CHARGE = 9876;
}
