/*
 * Runs a purchase flow in which a payment web page is shown in a dialog and a background thread
 * then polls a server for the outcome, reporting it through resultPostInApp. iapBuyItem saves the
 * pending order with propertyUtil, opens a WebView dialog that posts the order, and starts
 * progressThread. progressThread reads the order back, shows a progress dialog, and posts it to a
 * check endpoint until an answer other than WAIT arrives, the poll limit passes, or the user
 * cancels. The saved poll count lets iapStoreStart resume an unfinished check later.
 * iapRestoreItem separately fetches a JSON list of earlier purchases and reports its entries.
 */
package com.daldavel.module.inapp.thirdpartybilling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldavel.module.inapp.DefaultBilling;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ThirdPartyBilling extends DefaultBilling {
	
	/**
	 * Production endpoints; each use site picks the matching test endpoint below when the
	 * inherited isUseTestServer flag is true.
	 */
	private static final String RequestUrl = "https://shop.billing.example/google/checkout/itemcart/";	
	private static final String ResultCheckUrl = "https://shop.billing.example/chargecheck/check/";
	private static final String RestoreItemUrl = "https://shop.billing.example/restore/getlist";
	
	private static final String RequestUrlforTest = "http://test.shop.billing.example/google/checkout/itemcart/";	
	private static final String ResultCheckUrlforTest = "http://test.shop.billing.example/chargecheck/check/";
	private static final String RestoreItemUrlforTest = "http://test.shop.billing.example/restore/getlist";
	
	/**
	 * Static, so the dialogs and polling thread are shared by every instance and read by the
	 * handler and the dialog listeners.
	 */
	private static Dialog billingDialog = null;
    private static ProgressDialog progressDialog = null;
    private static Thread progressThread = null;
    
    /**
     * Starts true, so a buy call made before isBilling() has run takes the resume path; that path
     * calls isBilling(), which sets this field from the saved order key.
     */
    private static boolean isBilling = true;
    /**
     * Cleared by the progress dialog's cancel listener and read once per second by the polling
     * loop, so a cancel ends polling within one iteration.
     */
    private static boolean isProgressThreadAlive = true;
    
    /**
     * Poll spacing in loop counts used once the count reaches 120; below that, the loop polls
     * every 5th count.
     */
    private static int resultCheckDelay = 10;
    /**
     * The loop stops at this value times 10, so 18 gives 180 iterations of about one second each;
     * the progress value loopCnt * 10 / 18 then reaches 100, the dialog's maximum.
     */
    private static int resultCheckLimitDelayNum = 18; 

    /**
     * English defaults; setLanguage replaces them with Korean text when the device country is
     * "kr".
     */
    private String Toast_BillingViewClose = "Checking buy item...";
    private String Toast_ProgressDialogCanceled = "Item buy canceled.";
    private String Toast_ProgressBuySuccess = "Item buy Success.";
    private String Toast_ProgressStoreStart = "Found previous progress.";
    private String Toast_ProgressClose = "Check progress timeout.";
    private String Toast_RestoreItemSuccess = "Item Restored.";
    private String Progress_Message = "Waiting for check buy item...";

	public ThirdPartyBilling(Activity _activity) {
		super(_activity);
	}
	
	@Override
    protected int iapInitialize( String[] pids, String _appid, boolean _useAutoLogging, int cbRef ){
		// Stores the app id and callback reference used by later posts and result reports; it
		// always returns 1.
		appid = _appid;
		useAutoLogging = _useAutoLogging;
		CallBackRef = cbRef;
		
		setLanguage();
		
    	return 1;
    }
	
	@Override
	protected void iapUninitialize() {
		// After this, appid is empty, so a later buy posts "&appid=" with no value.
		CallBackRef = 0;
		appid = "";
	}
	
	/**
	 * After payment, start second Payment processing.<br>
	 * It loads the transaction information from the server.
	 */
	@Override
	protected void iapStoreStart(){
		// Without a network connection nothing is resumed.
		if(!checkNetworkState()) return;
		
		// isBilling() is true only when a non-empty order key is saved, meaning an earlier
		// purchase never got a final answer.
		if(isBilling()){
			// progressThread creates and shows dialogs, so it has to run on the UI thread even
			// when this is called from elsewhere.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, Toast_ProgressStoreStart, Toast.LENGTH_SHORT).show();
					progressThread();
				}
			});	
		}
	}
	
	/**
	 * don't use
	 */
	@Override
	protected void iapStoreEnd(){
	}
	
	/**
	 * Restore items that are saved on the server.
	 */
	@Override
	protected void iapRestoreItem(final String hubuid) {
		LogI("RestoreItem");
		
		if(!checkNetworkState()) return;
		
		// Guards against overlapping restores; a second call while one runs only shows a toast.
		if(useRestoring){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Now being restored...", Toast.LENGTH_SHORT).show();
				}
			});			
		} else{
			// Set before the thread starts, so a call arriving while the request is in flight sees
			// it.
			useRestoring = true;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// With null pid, quantity -1, and null order key and app id,
					// strPostDataBuilder yields only "&udid=<udid>&uid=<hubuid>".
					String responseStr = sendToServer(
							strPostDataBuilder(null, -1, hubuid, null, null),
							!isUseTestServer ? RestoreItemUrl : RestoreItemUrlforTest);
		            
					LogI("iapRestoreItem, responseStr : " + responseStr);
		    		
					try {
						// A "100" or "500" from sendToServer is not a JSON array, so it throws
						// JSONException and lands in the catch below.
						JSONArray toBeParsedArray = new JSONArray(responseStr);
						int jsonArrayLength = toBeParsedArray.length();
						
						for(int i=0; i<jsonArrayLength; i++){
							// Uses code 5, the same one the RESTORE branch of the polling thread
							// reports; here the purchase date fills the last argument, where the
							// polling thread passes a status word.
							resultPostInApp(
									5, 
									toBeParsedArray.getJSONObject(i).getString("itemcode"), 
									toBeParsedArray.getJSONObject(i).getInt("quantity"),
									hubuid,
									toBeParsedArray.getJSONObject(i).getString("orderkey"),
									toBeParsedArray.getJSONObject(i).getString("purchasedate"));
						}
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, Toast_RestoreItemSuccess, Toast.LENGTH_SHORT).show();
							}
						});
						
						// Cleared on both the success and JSONException paths, so a restore can be
						// requested again.
						useRestoring = false;
					} catch (JSONException e) {
						e.printStackTrace();
						
						LogI("RestoreItem Failed" + responseStr);
						useRestoring = false;
					}
				}
			}).start();			
		}
	}
	
	/**
	 * Start the item purchases.<br>
	 * Save all information to the transmission and local.
	 */
	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String hubuid, final String orderKey) {
		LogI("BuyItem");
		
		if(!checkNetworkState()) return;
		
		// While a purchase is marked pending, a new buy resumes checking the saved order instead
		// of starting another.
		if(isBilling){
			if(isBilling){		
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, Toast_ProgressStoreStart, Toast.LENGTH_SHORT).show();
					}
				});				
			}
			iapStoreStart();	
		} else{
			// The order is saved before the dialog opens because progressThread reads it only from
			// propertyUtil, and a later iapStoreStart needs it to resume; progressTime 0 makes
			// polling count from the start.
			propertyUtil.setProperty("pid", pid);
			propertyUtil.setProperty("quantity", String.valueOf(quantity));
			propertyUtil.setProperty("hubuid", hubuid);
			propertyUtil.setProperty("orderKey", orderKey);
			propertyUtil.setProperty("progressTime", "0");
			propertyUtil.storeProperty(null);
	        
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// Order matters: the web dialog is shown, progressThread creates, shows, and
	            	// starts polling, and hide() then leaves only the web dialog visible until its
	            	// cancel listener shows the progress dialog again.
	            	billingDialog = onCreateBillingDialog(createBillingView(strPostDataBuilder(pid, quantity, hubuid, orderKey, appid)));
					billingDialog.show();
	            	progressThread();
	            	progressDialog.hide();
	            }
	        });
		}
	}
	
	@Override
	protected void iapBuyFinish(){}
	
	@Deprecated
	@Override
	protected void iapSendLog(){
		// Kept as a forwarder to iapBuyFinish, which does nothing.
		iapBuyFinish();
	}
	
	/**
	 * don't use
	 */
	@Override
	protected void pause() {
	}
	
	/**
	 * don't use
	 */
	@Override
	protected void resume() {
	}
	
    
    /**
     * Show the progress dialog and poll the server for the result of the saved purchase.
     */
    private void progressThread(){    	
    	// Reset first, so a cancel from an earlier run does not stop the new loop at once.
    	isProgressThreadAlive = true;
    	
    	final String pid = propertyUtil.getProperty("pid");
    	
    	final String strQuantity = propertyUtil.getProperty("quantity");
    	final int quantity;
    	
    	// A missing or empty saved quantity becomes 0; any other text must be numeric, or
    	// Integer.valueOf throws NumberFormatException.
    	if(strQuantity == null) quantity = 0;
    	else if(strQuantity.equals("")) quantity = 0;
    	else quantity = Integer.valueOf(strQuantity);
    	
    	final String hubuid = propertyUtil.getProperty("hubuid");
    	final String orderKey = propertyUtil.getProperty("orderKey");
    	
    	LogI("progressThread pid : " + pid);
		LogI("progressThread quantity : " + strQuantity);
		LogI("progressThread hubuid : " + hubuid);
		LogI("progressThread orderKey : " + orderKey);
    	
    	// A new dialog replaces the static reference that the handler and the billing dialog's
    	// cancel listener use.
    	progressDialog = onCreateProgressDialog(pid, quantity, hubuid, orderKey);
    	progressDialog.show();			
		
		// Interrupting only wakes the older thread from Thread.sleep, where the exception is
		// caught and logged inside its loop.
		if((progressThread != null) && (progressThread.isAlive()))
			progressThread.interrupt();
		
		progressThread = new Thread(new Runnable()
        {
        	// Starts as "WAIT" so the loop runs before any answer, and a loop that ends without a
        	// different answer is reported as canceled.
        	String responseStr = "WAIT";
        	int loopCnt = 0;
        	Bundle b = new Bundle();
        	
            @Override
            public void run()
            {
            	/*
            	 * Restoration progress time after loading from property file.
            	 */
            	String savedProgressTime = propertyUtil.getProperty("progressTime");
            	// Resuming from the saved count gives only the remaining time: a saved 150 leaves
            	// 30 iterations before the 180 limit.
            	if((savedProgressTime != null) && (!savedProgressTime.equals(""))) loopCnt = Integer.valueOf(savedProgressTime);
            	
            	// The form carries itemcode, udid, uid, orderkey and appid; the -1 quantity is not
            	// included.
            	List<NameValuePair> postData = listPostDataBuilder(pid, -1, hubuid, orderKey, appid);
            	
            	/*
            	 * Do not exit the loop, if you are not successful.
            	 */
            	while(responseStr.startsWith("WAIT")){
            		// The limit is 180 iterations with the current values.
            		if(!(loopCnt < (resultCheckLimitDelayNum * 10))) break;
            		//루프 횟수 제한에 도달하면 while loop를 탈출한다.
            		
            		if(!isProgressThreadAlive) break;
            		//이 변수는 progressDialog가 상호작용에 의해 Cancel될 때 탈출해야 하기 때문에 사용한다.
            		
            		++loopCnt;
            		
            		LogI("loopCnt : " + loopCnt);
            		
            		// Saved every iteration so that a resume after a restart continues from this
            		// count.
            		propertyUtil.setProperty("progressTime", String.valueOf(loopCnt));
            		propertyUtil.storeProperty(null);
            		/*
            		 * check transaction result in server every delay time
            		 */
            		if((loopCnt < 120) && (loopCnt % 5 == 0)){
            			responseStr = sendToPost(postData, !isUseTestServer ? ResultCheckUrl : ResultCheckUrlforTest);
                		LogI("progressThread responeTmp : " + responseStr);
            		} else if(loopCnt % resultCheckDelay == 0){
            			responseStr = sendToPost(postData, !isUseTestServer ? ResultCheckUrl : ResultCheckUrlforTest);
                		LogI("progressThread responeTmp : " + responseStr);
            		}
            		
            		try {
						// This one-second sleep sets the pace of both the poll schedule and the
						// progress bar.
						Thread.sleep(1000);//thread wait
						
						// Progress scaled to 0–100: loopCnt 90 gives 900 / 18 = 50, and 180 gives
						// 100.
						b.putInt( "progressTime", ((loopCnt * 10) / resultCheckLimitDelayNum));
						
						Message msg = progressHandler.obtainMessage();
	            		msg.setData(b);
	            		progressHandler.sendMessage(msg);
	            		
					} catch (InterruptedException e) {
						e.printStackTrace();
						
						LogI("Thread Sleep Failed");
					}
            	}
            	
            	// Closed before the result is reported, whatever the outcome.
            	progressDialog.dismiss();			
            	
            	/*
            	 * 1. Cases for when the server still answers "wait" after the time limit or the check has been canceled.
            	 */
            	if( responseStr.startsWith("WAIT") ){
            		LogI("BUY_CANCELED");
            		
            		propertyUtil.setProperty("pid", "");
            		propertyUtil.setProperty("quantity", "0");
            		propertyUtil.setProperty("hubuid", "");
            		propertyUtil.setProperty("orderKey", "");
            		propertyUtil.setProperty("progressTime", "0");
            		propertyUtil.storeProperty(null);
            		
            		isBilling = false;
            		
            		resultPostInApp(
					    	4, 
					    	pid, 
					    	quantity,
					    	hubuid,
					    	orderKey, 
					    	"BUY_CANCELED" );
            	} else if( responseStr.startsWith("OK") ){
            		/*
            		 * 2. Case to answer "checking the purchase success."
            		 */
            		LogI("BUY_SUCCESS");
            		
            		propertyUtil.setProperty("pid", "");
            		propertyUtil.setProperty("quantity", "0");
            		propertyUtil.setProperty("hubuid", "");
            		propertyUtil.setProperty("orderKey", "");
            		propertyUtil.setProperty("progressTime", "0");
            		propertyUtil.storeProperty(null);
            		
            		// After clearing, isBilling() returns false, so the next buy starts a new
            		// purchase.
            		isBilling = false;
            		
            		resultPostInApp(
					    	2, 
					    	pid, 
					    	quantity,
					    	hubuid,
					    	orderKey, 
					    	"BUY_SUCCESS" );
            		
            		activity.runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            				Toast.makeText(activity, Toast_ProgressBuySuccess, Toast.LENGTH_SHORT).show();
            			}
            		});    
            	} else if( responseStr.startsWith("FAIL") ){
            		/*
            		 * 3. Case to answer "checking the purchase failure."
            		 */
            		LogI("BUY_FAILED");
            		
            		propertyUtil.setProperty("pid", "");
            		propertyUtil.setProperty("quantity", "0");
            		propertyUtil.setProperty("hubuid", "");
            		propertyUtil.setProperty("orderKey", "");
            		propertyUtil.setProperty("progressTime", "0");
            		propertyUtil.storeProperty(null);
            		
            		isBilling = false;
            		
            		// Code 3 reports a failure confirmed by the server.
            		resultPostInApp(
					    	3, 
					    	pid, 
					    	quantity,
					    	hubuid,
					    	orderKey, 
					    	"BUY_FAILED" );
            	} else if(responseStr.startsWith("RESTORE")){
            		/*
            		 * 4. In case of answering the "dealing item recovery."
            		 */
            		LogI("RESTORE_SUCCESS");
            		
            		propertyUtil.setProperty("pid", "");
            		propertyUtil.setProperty("quantity", "0");
            		propertyUtil.setProperty("hubuid", "");
            		propertyUtil.setProperty("orderKey", "");
            		propertyUtil.setProperty("progressTime", "0");
            		propertyUtil.storeProperty(null);
            		
            		isBilling = false;
            		
            		// Code 5 is the same code iapRestoreItem uses for restored items.
            		resultPostInApp(
					    	5, 
					    	pid, 
					    	quantity,
					    	hubuid,
					    	orderKey, 
					    	"RESTORE_SUCCESS" );
            	} else {
            		/*
            		 * 5. Messages other than the above cases, unrecognized messages.
            		 */
            		LogI("Wrong Return Value : " + responseStr);
            	}
            }
        });
		
        progressThread.start();
    }
    
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs this object;
     * handleMessage still moves work to the UI thread.
     */
    Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage( final Message msg )
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					int progressTime = msg.getData().getInt("progressTime");
					
					LogI("progressTime : " + progressTime );
					
					if(progressDialog != null){
						progressDialog.setProgress(progressTime);
						// At the maximum (loopCnt 180), the web dialog is cancelled if still open,
						// which also fires its own cancel listener.
						if(progressTime >= progressDialog.getMax()){
							if((billingDialog != null) && (billingDialog.isShowing()))
								billingDialog.cancel();
							Toast.makeText(activity, Toast_ProgressClose, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	};
    
    /**
     * Create a new progress dialog.<br><br>
     * The standby screen to wait for response from the billing server.
     * @param pid
     * @param quantity
     * @param hubuid
     * @param orderKey
     */
    private ProgressDialog onCreateProgressDialog(final String pid, final int quantity, final String hubuid, final String orderKey) {
    	ProgressDialog pDialog = new ProgressDialog(activity);
    	
    	// Horizontal style with max 100 matches the 0–100 value computed by the polling thread.
    	pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	pDialog.setMessage(Progress_Message);
    	// Cancelable, so the back key triggers the listener, which ends polling; with no answer
    	// yet, the thread then reports BUY_CANCELED.
    	pDialog.setCancelable(true);
    	pDialog.setMax(100);
    	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogI("ProgressDialog Canceled");
				isProgressThreadAlive = false;
				Toast.makeText(activity, Toast_ProgressDialogCanceled, Toast.LENGTH_SHORT).show();
			}
		});
    	
        return pDialog;
    }
    
    /**
     * Create a new billing dialog.<br><br>
     * Show the billing window that the web view.
     * @param customizeView
     */    
    private Dialog onCreateBillingDialog(View customizeView) {
    	Dialog dialog = new Dialog(activity);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Closing the payment page brings back the progress dialog that iapBuyItem hid, so the
    	// user sees the check continue.
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(activity, Toast_BillingViewClose, Toast.LENGTH_SHORT).show();
				progressDialog.show();
			}
		});
    	
    	ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	// With a null view the dialog is shown empty.
    	if( customizeView != null )
    		dialog.setContentView(customizeView, params);
    	
    	return dialog;
    }
    
    /**
     * Create a new view
     * @param strPostData
     */
    private View createBillingView( String strPostData ){
    	WebView webview = new WebView( activity );
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        webview.setLayoutParams(params);
        // For pid "p1", quantity 2, hubuid "h", orderKey "k" and appid "a", the body is
        // "itemcode=p1&quantity=2&udid=<udid>&uid=h&orderkey=k&appid=a" as UTF-8 bytes, with
        // values appended as given.
        byte[] postData = EncodingUtils.getBytes( strPostData, "UTF-8");
        webview.setWebViewClient( new WebViewCallBack() );
        // JavaScript is turned on for the payment page loaded into this view.
        webview.getSettings().setJavaScriptEnabled(true);
        // postUrl loads the checkout page with a POST, so the order reaches the server as form
        // data.
        webview.postUrl( !isUseTestServer ? RequestUrl : RequestUrlforTest, postData );
        
        return webview;
    }
    
    /**
     * Generate post data.
     * @param pid
     * @param quantity
     * @param hubuid
     * @param orderKey
     * @param appid
     */
    private List<NameValuePair> listPostDataBuilder(String pid, int quantity, String hubuid, String orderKey, String appid) {
    	// The quantity parameter is not added to this list; UrlEncodedFormEntity encodes the
    	// values when sendToPost sends them.
    	List<NameValuePair> postData = new ArrayList<NameValuePair>();
    	
    	postData.add(new BasicNameValuePair("itemcode", pid));
    	postData.add(new BasicNameValuePair("udid", (String) GetUDID()));
    	postData.add(new BasicNameValuePair("uid", hubuid));
    	postData.add(new BasicNameValuePair("orderkey", orderKey));
    	postData.add(new BasicNameValuePair("appid", appid));
    	
    	return postData;
    }
    
    /**
     * Generate post data
     * @param pid
     * @param quantity
     * @param hubuid
     * @param orderKey
     * @param appid
     */
    private String strPostDataBuilder(String pid, int quantity, String hubuid, String orderKey, String appid) {
    	// Each field is added only when present: quantity only when above 0, and udid only
    	// together with hubuid. A null pid leaves a leading "&".
    	StringBuffer postDataBuffer = new StringBuffer();
    	
    	if(pid != null)		postDataBuffer.append("itemcode=").append(pid);
    	if(quantity > 0)	postDataBuffer.append("&quantity=").append(Integer.toString(quantity));
    	if(hubuid != null)	{
    		postDataBuffer.append("&udid=").append(GetUDID());
    		postDataBuffer.append("&uid=").append(hubuid);
    	}
    	if(orderKey != null)postDataBuffer.append("&orderkey=").append(orderKey);
    	if(appid != null)	postDataBuffer.append("&appid=").append(appid);
    	
    	LogI("postDataBuilder : " + postDataBuffer.toString());
    	
    	return postDataBuffer.toString();
    }

    /**
     * Request to server.
     * @param postData
     * @param postUrl
     */
    private String sendToPost(List<NameValuePair> postData, String postUrl){    	
    	// Returns the response body, "100" when the response has no entity, or "500" for any
    	// exception, including the 20-second connect and read timeouts; neither code starts with
    	// WAIT.
    	String responseStr;
    	
    	try {            
    		HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(postUrl);
            
            //POST방식으로 parameter 넣기
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postData, "UTF-8");
            httpPost.setEntity(ent);
            
            HttpResponse responsePOST = client.execute(httpPost);
            HttpEntity responseEntity = responsePOST.getEntity();
            
            if (responseEntity != null){ 
            	responseStr = EntityUtils.toString(responseEntity);
            	LogI("sendToPost RESPONSE : " + responseStr);
            } else{
            	responseStr = "100";
            }
            
		} catch (Exception e) {
			e.printStackTrace();			
		
			responseStr = "500";
		}
        
		return responseStr;
    }
    
    /**
     * Request to server.
     * @param strPostData
     * @param postUrl
     */
    private String sendToServer(String strPostData, String postUrl){    	
    	// Follows the same return codes as sendToPost but sends the body as a raw string with a
    	// text/html content type.
    	String responseStr;
    	
    	try {
    		HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(postUrl);
            
            StringEntity entity = new StringEntity(strPostData, "UTF-8");
            
            httpPost.setHeader("Content-type", "text/html");
            httpPost.setEntity(entity);
            
            HttpResponse response = client.execute(httpPost);            
            HttpEntity responseEntity = response.getEntity();
            
            if (responseEntity != null){ 
            	responseStr = EntityUtils.toString(responseEntity);
            	LogI("sendToPost RESPONSE : " + responseStr);
            } else{
            	responseStr = "100";
            }
            
		} catch (Exception e) {
			e.printStackTrace();			
		
			responseStr = "500";
		}
        
		return responseStr;
    }
    
    /**
     * Check to purchase items.
     */
    private boolean isBilling(){
    	// A saved non-empty order key means a purchase still awaiting its result; this also
    	// updates the static isBilling field for iapBuyItem.
    	boolean useBilling = true;//true == 고객 결제 진행중
    	String savedOrderKey = propertyUtil.getProperty("orderKey");
    	
    	if(savedOrderKey == null){
    		LogI("isBilling : false");
    		isBilling = false;
    		useBilling = false;
    	} else if(savedOrderKey.equals("")){
    		LogI("isBilling : false");
    		isBilling = false;
    		useBilling = false;
    	} else{
    		LogI("isBilling : true");
    		isBilling = true;
    	}
    	
    	return useBilling;
    }
    
    /**
     * Set the billing window temporary string.
     */
    private void setLanguage(){
    	// Compares the lowercased country code, not the language, so only the "kr" region gets
    	// Korean text.
    	String language = activity.getResources().getConfiguration().locale.getCountry().toLowerCase();
    	
    	if("kr".equals(language)){
    		Toast_BillingViewClose = "구매 아이템 확인중...";
    		Toast_ProgressDialogCanceled = "구매가 취소되었습니다.";
    		Toast_ProgressBuySuccess = "구매에 성공하였습니다.";
    		Toast_ProgressStoreStart = "이전에 완료하지 못한 구매결과를 조회합니다.";
    		Toast_ProgressClose = "구매 시간이 종료되었습니다.";
    		Toast_RestoreItemSuccess = "아이템이 복구되었습니다.";
    		
    		// This message field belongs to DefaultBilling, so it is replaced for the shared
    		// network-check message too.
    		Toast_NetworkInactive = "네트워크가 활성화되어있지 않습니다.";
    		
    		Progress_Message = "구매한 아이템 확인중...";
    	}
    }
    
    /*
     * It occurred when the web view page is loaded.
     */
    class WebViewCallBack extends WebViewClient {
    	/*
    	 * After page load, log the url.
    	 */
        @Override
        public void onPageFinished(WebView view, String url) {
        	// Only logs each finished page URL; results come from polling, not from the page.
        	super.onPageFinished(view, url);
            
            LogI("url : " + url);             
        }
    }
}
