/*
 * Polls the server for the payment result of one order, with bounded automatic retries and then a
 * prompt to the user. queryPayResult builds a QueryReq and an HTTP callback and sends them. A 0
 * RetCode reports success, and a decoded failure code reports failure. A missing response, -1, -2
 * or 6900 leads to retryQuery, which spends one unit of retryCount and posts MSG_RETRY_QUERY to
 * the handler after retryDelayMs. When retries run out, a dialog either restarts the whole query
 * through MSG_START_QUERY_AGAIN or reports PAY_CANCEL_QUERY. The finished flag and retryCount are
 * shared between the HTTP callback, the dialog listeners and the handler.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.http.HttpCallback;
import com.fentenix.resource.util.ResourceUtil;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryPayResult {

	// 重新发送查询请求
	private static final int MSG_RETRY_QUERY = 2;
	// 用户选择继续查询后重新开始整个查询流程
	private static final int MSG_START_QUERY_AGAIN = 3;

	private Activity activity;
	// 自动重试查询的次数
	private int maxRetryCount = 3;
	/**
	 * Retries still allowed in the current round; it counts down from maxRetryCount and is reset
	 * to it only when the user chooses to continue.
	 */
	private volatile int retryCount;
	// 重试查询的时间间隔（秒）
	private int retryIntervalSeconds = 5;
	/**
	 * Set in the constructor to 5 * 1000 = 5000 ms. With 3 retries, one round makes at most four
	 * requests about five seconds apart before the prompt appears.
	 */
	private int retryDelayMs;
	/**
	 * Set by dismissPD on success or on a final failure, after which sendQuery sends nothing.
	 * Nothing here clears it, so later calls on this instance send no request.
	 */
	private volatile boolean finished = false;
	private PreferencesHelper preferencesHelper;
	private QueryReq queryRequest;
	private HttpCallback queryCallback;

	/**
	 * Only compared with PAY_SUCCEED when the prompt is built; the default PAY_CANCEL is negative.
	 */
	private int payMethod = PayRetCode.PAY_CANCEL;
	private String orderId;
	private int payType;
	private QueryPayResultCallback resultCallback;

	public QueryPayResult(Activity activity) {
		this.activity = activity;
		preferencesHelper = new PreferencesHelper(this.activity);
		retryDelayMs = retryIntervalSeconds * 1000;
		retryCount = maxRetryCount;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public void queryPayResult(String orderId, int payType,
			final QueryPayResultCallback callback) {
		LogUtil.trace("PayActivity", "queryPayResult()", "start query payResult");
		this.orderId = orderId;
		this.payType = payType;
		resultCallback = callback;
		queryRequest = new QueryReq(orderId);
		final Integer payTypeBoxed = payType;
		queryCallback = new HttpCallback() {

			@Override
			public void onPreExecute() {
				LogUtil.debug("");
			}

			@Override
			public void onPostExeute(JSONObject result) {
				LogUtil.debug("onPostExeute");
				Response r = Response.decodeJson(QueryRsp.class, result);
				QueryRsp response = (QueryRsp) r;
				// -99 marks a reply that did not decode to a QueryRsp. It goes to the retry branch
				// together with -1, -2 and 6900, so the else branch below only runs with a
				// non-null response.
				int retCode = -99;
				if (null != response) {
					retCode = response.getmHeader().RetCode;
				}
				LogUtil.info("pay response.getRetCode() = " + retCode);
				if (retCode == 0) {
					dismissPD();
					if (callback != null) {
						callback.onQueryPayResultSuccess(response);
					}
				} else if (retCode == -2 || retCode == -1 || retCode == -99
						|| retCode == PayRetCode.ORDER_IN_BUSSINESS_322) {
					final Integer finalPayType = payTypeBoxed;
					retryQuery();
				} else {
					dismissPD();
					String errMsg;
					if (!TextUtils.isEmpty(response.getmHeader().ErrMsg)) {
						errMsg = response.getmHeader().ErrMsg;
					} else {
						errMsg = ResourceUtil.getString(activity, "");
					}
					// Which extra arguments follow errMsg depends on the code: 6420 passes an
					// empty card number, 6903 and 6904 pass the whole response, and any other code
					// passes none.
					if (retCode == PayRetCode.OVERDUE_BINDED_CARD_320) {
						String cardNo = "";
						if (callback != null) {
							callback.onQueryPayResultFail(retCode, errMsg,
									cardNo);
						}
						return;
					} else if (retCode == PayRetCode.UNENOUGH_BALANCE_IN_CARD_317) {
						if (callback != null) {
							callback.onQueryPayResultFail(retCode, errMsg,
									response);
						}
						return;
					} else if (retCode == 6904) {
						if (callback != null) {
							callback.onQueryPayResultFail(retCode, errMsg,
									response);
						}
						return;
					}
					if (callback != null) {
						callback.onQueryPayResultFail(retCode, errMsg);
					}
				}
			}

			@Override
			public void onError(JSONObject error) {
				ErrorRsp errorRsp = new ErrorRsp();
				errorRsp.bodyReadFrom(error);

				if (callback != null) {
					final Integer error_payType = payTypeBoxed;
					retryQuery();
				}
			}

			// Ends the query by setting finished, so sendQuery ignores later sends. It also drops
			// any retry already posted, so a delayed MSG_RETRY_QUERY cannot reach the server after
			// a result was delivered.
			public void dismissPD() {
				finished = true;
				if (handler != null) {
					handler.removeMessages(MSG_RETRY_QUERY);
				}
			}

			private void retryQuery() {
				// With the defaults, retryCount goes 3, 2, 1, 0 over three failed replies; the
				// fourth failure finds 0 and shows the prompt instead.
				if (retryCount > 0) {
					retryCount--;
					if (handler != null) {
						handler.sendEmptyMessageDelayed(
								MSG_RETRY_QUERY, retryDelayMs);
					}
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							activity);
					String confirm = "";
					String cancel;
					if (payMethod < PayRetCode.PAY_SUCCEED) {
						confirm = "";
						cancel = "";
					} else {
						confirm = "";
						cancel = "";
					}
					OnClickListener alertListener = new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Map<String, String> params = new HashMap<String, String>();
							params.put("type", "continue_search");
							// Resets the budget before posting, so the restarted round again gets
							// maxRetryCount automatic retries.
							retryCount = maxRetryCount;
							// Goes through the handler, which calls queryPayResult again with the
							// saved order, type and callback. That builds a new request and HTTP
							// callback and replaces the fields the retry message uses.
							handler.sendEmptyMessage(MSG_START_QUERY_AGAIN);
						}
					};
					OnClickListener cancelListener = new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissPD();
							if (dialog != null) {
								dialog.dismiss();
							}
							Map<String, String> params = new HashMap<String, String>();
							params.put("type", "cancel_search");
							// Reports -1010 with a null message after dismissPD has stopped any
							// further sends.
							callback.onQueryPayResultFail(
									PayRetCode.PAY_CANCEL_QUERY, null);
						}
					};
					// Not cancelable, so back or an outside tap cannot close it. The user must
					// pick continue or cancel, and only those buttons end or restart the query.
					AlertDialog dialog = alert
							.setTitle("")
							.setCancelable(false)
							.setPositiveButton(confirm, alertListener)
							.setNegativeButton(cancel, cancelListener)
							.setMessage(
									"未查到充值结果，是否继续查询")
							.create();
					dialog.show();
				}
			}
		};
		sendQuery(queryRequest, queryCallback);
	}

	private void sendQuery(QueryReq req, HttpCallback callback) {
		if (finished) {
			return;
		}
		HttpReqTask.getInstance().query(req, callback);
	}

	/**
	 * Created with the no-argument Handler constructor, which binds to the Looper of the thread
	 * that builds this object. Construct QueryPayResult on a thread with a Looper, normally the UI
	 * thread, because retries and restarts run from its messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RETRY_QUERY:
				// Resends the stored request with the stored callback; both come from the latest
				// queryPayResult call.
				sendQuery(queryRequest, queryCallback);
				break;

			case MSG_START_QUERY_AGAIN:
				queryPayResult(orderId, payType, resultCallback);
				break;

			default:
				break;
			}
		}
	};
}
