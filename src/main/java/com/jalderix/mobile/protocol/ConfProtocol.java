/*
 * Fetches the server configuration for a user and, when the reply's code is 0, saves every part of
 * it through OtherConfApp and SipConfApp. It then hands the parsed result to the callback and
 * publishes a ConfEvent. The request sends the locally stored etag with the uid, and the etag from
 * a successful reply is saved for the next request. SIP values are saved in a fixed order so that
 * the proxy finally stored can be compared with the one in use before. SIP is restarted only when
 * the two differ.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.data.ConfEvent;
import com.jalderix.mobile.protocol.pojo.ConfPojo;

import java.util.Map;

import org.json.JSONObject;

public class ConfProtocol extends BasePostEntityProvider<ConfPojo> {
	
	/**
	 * Field initializers run after the super constructor returns, so the map exists when the
	 * constructor body adds its keys; getParams returns this same map.
	 */
	private Map<String, String> mParams = getBaseParams();
	
	public ConfProtocol(String uid, IProviderCallback<ConfPojo> callback) {
		super(callback);
		
		mParams.put("etag", OtherConfApp.getConfEtag(AppConfigure.getAppContext()));
		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONF);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public void onResponse(String resp) {
		try {
			ConfPojo pojo = new Gson().fromJson(resp.toString(), ConfPojo.class);
			if(pojo.code == 0) {
				OtherConfApp.saveConfEtag(AppConfigure.getAppContext(), pojo.etag);
				if(pojo.data != null) {
					OtherConfApp.saveExplainUrl(AppConfigure.getAppContext(), pojo.data.explain_url);
					OtherConfApp.saveWapUrl(AppConfigure.getAppContext(), pojo.data.wap);
					OtherConfApp.saveServicePhone(AppConfigure.getAppContext(), pojo.data.cs_phone);
					OtherConfApp.saveQQ(AppConfigure.getAppContext(), pojo.data.cs_qq);
					// Only the exact string "y" enables direct dialling; null or any other value
					// stores false.
					OtherConfApp.saveOpenDirect(AppConfigure.getAppContext(), "y".equals(pojo.data.direct_dial));
					OtherConfApp.saveTitleMsg(AppConfigure.getAppContext(), pojo.data.msg);
					
					SipManager.loadSo(pojo.data.sip_lib);
					
					// Read before any save below; otherwise the comparison after the backup step
					// would always see the new value and never restart SIP.
					String curServer = SipConfApp.getServer(AppConfigure.getAppContext());
					
					SipConfApp.saveServer(AppConfigure.getAppContext(), pojo.data.sip_proxy);
					SipConfApp.saveRealm(AppConfigure.getAppContext(), pojo.data.sip_realm);
					SipConfApp.savePort(AppConfigure.getAppContext(), pojo.data.sip_port);
					SipConfApp.saveExprie(AppConfigure.getAppContext(), pojo.data.sip_exiire);
					// "tcp" is stored as transport 1, and any other value, including null, as 0.
					SipConfApp.saveTranstype(AppConfigure.getAppContext(), "tcp".equals(pojo.data.sip_protocol) ? 1 : 0);
					
					// pick one of the comma-separated backup proxies at random
					if(pojo.data.sip_proxy_bk != null && pojo.data.sip_proxy_bk.length() > 5) {
						// A backup string of five characters or fewer is ignored, and the proxy
						// from sip_proxy stays stored. With "a,b,c", Math.random()*3 lies in [0,3)
						// and truncates to 0, 1 or 2, so each entry is equally likely; a single
						// entry is used directly.
						String[] sipbks = pojo.data.sip_proxy_bk.split(",");
						int po = 0;
						if(sipbks.length > 1)
							po = (int)(Math.random() * sipbks.length);
						// Overwrites the server saved from sip_proxy a few lines up; the whole
						// backup list is kept as well.
						SipConfApp.saveServer(AppConfigure.getAppContext(), sipbks[po]);
						SipConfApp.saveServerBk(AppConfigure.getAppContext(), pojo.data.sip_proxy_bk);
					}
					// Compares the proxy now stored, primary or backup, against the one read
					// before the update.
					if(!SipConfApp.getServer(AppConfigure.getAppContext()).equals(curServer)) {
						SipManager.initSip();
					}
					
					SipConfApp.savePrefixDisplay(AppConfigure.getAppContext(), pojo.data.show_prefix);
					SipConfApp.savePrefixHide(AppConfigure.getAppContext(), pojo.data.hide_prefix);
					SipConfApp.savePrefixP2P(AppConfigure.getAppContext(), pojo.data.p2p_prefix);
					
					if("1".equals(pojo.data.wifitoggle))
						OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), true);
					else
						OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), false);
					
					OtherConfApp.saveCompanyName(AppConfigure.getAppContext(), pojo.data.company);
					OtherConfApp.saveCopyright(AppConfigure.getAppContext(), pojo.data.copyright);
				}
				// Parses the raw reply a second time so goods, flow_goods and dial_msg are stored
				// as their original JSON text; each is read only when Gson found the matching
				// field non-null.
				JSONObject goodsJsonObject = new JSONObject(resp);
				if(pojo.goods != null) {
					String goods = goodsJsonObject.getJSONArray("goods").toString();
					OtherConfApp.saveGoods(AppConfigure.getAppContext(), goods);
				}
				if (pojo.flow_goods != null) {
					String flowGoods = goodsJsonObject.getJSONArray("flow_goods").toString();
					OtherConfApp.saveFlowGoods(AppConfigure.getAppContext(), flowGoods);
				}
				if (pojo.dial_test != null) {
					OtherConfApp.setDialTest(AppConfigure.getAppContext(), pojo.dial_test.url, pojo.dial_test.interval, pojo.dial_test.timeout);
				}
				if (pojo.dial_msg != null) {
					String dialmsg = goodsJsonObject.getJSONObject("dial_msg").toString();
					OtherConfApp.saveDialMsg(AppConfigure.getAppContext(), dialmsg);
				}
				// Reached only for code 0; a non-zero code or any exception leaves no result set
				// by this method and publishes no ConfEvent.
				setResult(pojo);
				NotificationCenter.defaultCenter().publish(new ConfEvent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
