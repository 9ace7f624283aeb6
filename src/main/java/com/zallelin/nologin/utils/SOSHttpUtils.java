/*
 * Client for the SOS contact service: each static method packs its arguments as form pairs, starts
 * a new thread, makes a blocking request through HttpJsonUtils2 and hands the parsed SOSHttpReturn
 * to the callback. Querying uses GET; adding, editing, deleting and sending an alert use
 * form-encoded POST. Calls return at once, the callback runs on the worker thread rather than the
 * caller's, and separate calls are not ordered, so an add followed at once by a query may see the
 * list before the add.
 */
package com.zallelin.nologin.utils;

import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SOSHttpUtils {

	/**
	 * All five endpoints share one host and path prefix, so changing the server means editing each
	 * constant.
	 */
	public static final String URL_QUERY_SOS_CONTACTS="https://api.vendor.example/pushServer/api/sos/queryAll";
	public static final String URL_ADD_SOS_CONTACT="https://api.vendor.example/pushServer/api/sos/add";
	public static final String URL_EDIT_SOS_CONTACT="https://api.vendor.example/pushServer/api/sos/update";
	public static final String URL_DELETE_SOS_CONTACT="https://api.vendor.example/pushServer/api/sos/delete";
	public static final String URL_SEND_TO_SOS_CONTACTS="https://api.vendor.example/pushServer/api/sos/sos";


	public static void addSOSContact(int uid,String uname,String phone,String remark,SOSOperationCallbackInterface callback){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",""+uid));
		params.add(new BasicNameValuePair("uname",uname));
		params.add(new BasicNameValuePair("phone",phone));
		// The remark is sent under the form key remake, as the edit request also does.
		params.add(new BasicNameValuePair("remake",remark));
		new Thread(){
			public void run() {
				// SOSHttpReturn is passed where HttpReturn2 is expected, so it must be assignable
				// to that type; with a null callback the result is discarded.
				SOSHttpReturn mReturn=HttpJsonUtils2.doPostFormEncoded_Sync(URL_ADD_SOS_CONTACT, params, SOSHttpReturn.class);
				if(callback!=null){
					callback.callback(mReturn);
				}
			};
		}.start();

	}
	public static void querySOSContacts(int uid,SOSQueryCallbackInterface callback){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",""+uid));
		new Thread(){
			public void run() {
				// The uid is handed to the GET helper rather than the form-encoded POST one used
				// elsewhere.
				SOSHttpReturn mReturn=HttpJsonUtils2.doGetHttpRequest_Sync(URL_QUERY_SOS_CONTACTS, params, SOSHttpReturn.class);
				if(callback!=null){
					callback.callback(mReturn);
				}
			};
		}.start();

	}

	public static void sendToSOSContacts(int uid,double lat,double lng,SOSQueryCallbackInterface callback){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",""+uid));
		// Coordinates become text through Java double formatting, so 31.5 becomes "31.5" while a
		// small value such as 0.0001 becomes "1.0E-4".
		params.add(new BasicNameValuePair("lat",""+lat));
		params.add(new BasicNameValuePair("lng",""+lng));
		new Thread(){
			public void run() {
				SOSHttpReturn mReturn=HttpJsonUtils2.doPostFormEncoded_Sync(URL_SEND_TO_SOS_CONTACTS, params, SOSHttpReturn.class);
				if(callback!=null){
					callback.callback(mReturn);
				}
			};
		}.start();

	}

	public static void editSOSContact(int id,int uid,String uname,String phone,String remark,SOSOperationCallbackInterface callback){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();

		// Same fields as addSOSContact plus the id, sent first.
		params.add(new BasicNameValuePair("id",""+id));
		params.add(new BasicNameValuePair("uid",""+uid));
		params.add(new BasicNameValuePair("uname",uname));
		params.add(new BasicNameValuePair("phone",phone));
		params.add(new BasicNameValuePair("remake",remark));
		new Thread(){
			public void run() {
				SOSHttpReturn mReturn=HttpJsonUtils2.doPostFormEncoded_Sync(URL_EDIT_SOS_CONTACT, params, SOSHttpReturn.class);
				if(callback!=null){
					callback.callback(mReturn);
				}
			};
		}.start();

	}
	public static void deleteSOSContact(int id,SOSOperationCallbackInterface callback){
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",""+id));
		new Thread(){
			public void run() {
				SOSHttpReturn mReturn=HttpJsonUtils2.doPostFormEncoded_Sync(URL_DELETE_SOS_CONTACT, params, SOSHttpReturn.class);
				if(callback!=null){
					callback.callback(mReturn);
				}
			};
		}.start();

	}

	/**
	 * Callback for query and send; it is invoked on the background thread, so UI work must be
	 * posted back to the main thread.
	 */
	public interface SOSQueryCallbackInterface{
		 void callback(SOSHttpReturn result);
	}
	/**
	 * Callback for add, edit and delete, invoked on the background thread with the result typed as
	 * HttpReturn2.
	 */
	public interface SOSOperationCallbackInterface{
		 void callback(HttpReturn2 result);
	}


}
