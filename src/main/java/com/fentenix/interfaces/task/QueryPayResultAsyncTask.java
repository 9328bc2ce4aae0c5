/*
 * Runs a payment-result query as a background task and relays its events to a PayhubCallback.
 * onPreExecute announces the query. onPostExecute then hands the activity inherited from the
 * superclass, the charge flag and payInfo to the QueryPayInfoInterface. The result comes back
 * through an adapter that forwards success and failure unchanged, and a null PayhubCallback only
 * silences these notifications.
 */
package com.fentenix.interfaces.task;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.QueryPayInfoInterface;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayhubCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;

public class QueryPayResultAsyncTask extends AbstractAsyncTask{

	private static final String tag = QueryPayResultAsyncTask.class.getSimpleName();
	private final PayhubCallback payhubCallback;
	private PayInfoBean payInfo;
	private QueryPayInfoInterface queryPayInfo;

	public QueryPayResultAsyncTask(PayhubCallback payhubCallback, PayInfoBean payInfo, QueryPayInfoInterface queryPayInfo) {
		this.payhubCallback = payhubCallback;
		this.payInfo = payInfo;
		this.queryPayInfo = queryPayInfo;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (payhubCallback != null) {
			payhubCallback.onPreQueryPayResult();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// payInfo and queryPayInfo are used without null checks, so the constructor must be given
		// both.
		final boolean charge = payInfo.isCharge();
		queryPayInfo.onQueryPayResult(activity, charge, payInfo, new QueryPayResultCallback(){
			
			@Override
			public void onQueryPayResultSuccess(QueryRsp response) {
				if (payhubCallback != null) {
					payhubCallback.onQueryPayResultSuccess(response);
				}
			}

			@Override
			public void onQueryPayResultFail(int retCode, String errMsg, Object... objs) {
				if (payhubCallback != null) {
					payhubCallback.onQueryPayResultFail(retCode, errMsg, objs);
				}
			}
		});
	}

	@Override
	protected final void runCallback(Callback callback) {
		// Calls back with null as the argument, so the callback itself must be non-null.
		callback.onCallback(null);
	}
}
