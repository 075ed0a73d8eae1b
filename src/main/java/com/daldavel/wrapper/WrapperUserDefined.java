/*
 * Bridges native game code to Android by taking text as byte arrays, decoding it with the
 * activity's TextEncodingType, and then starting view intents, showing dialogs on the UI thread,
 * or POSTing small XML documents over HTTP and scanning the reply line by line. Most methods go
 * through the static activity field, which setActivity on the shared instance must fill before any
 * of them runs. Popups report back through selectedPopupBtn, which callers poll with
 * isSelectedPopup and clear with ResetSelectedPopup. RecieveRanking fills static parallel ranking
 * arrays that the Get* accessors read back. SetRunDataLog and SetGoldDataLog fill the counters
 * that SendItemDataLog later uploads.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.view.KeyEvent;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.MainActivity;
import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * All state lives in static fields, so the whole process shares one set of ranking rows, counters
 * and dialogs, however many instances exist.
 */
public class WrapperUserDefined {
	/**
	 * Written only by setActivity; each intent, dialog, system-service and decoding call
	 * dereferences it, so it must be set before any of those methods runs.
	 */
	static MainActivity activity = null;
	
    /**
     * Created eagerly and handed out by getInstance; setActivity is an instance method, so callers
     * reach it through this object even though it writes a static field.
     */
    private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();
    /**
     * -1 means no button has been pressed; alertPopup resets it to -1 and its positive button sets
     * it to 1.
     */
    public static int selectedPopupBtn = -1;
    /**
     * Shared by ShowProgressDialog and KillProgressDialog; each show replaces the reference, so a
     * kill dismisses only the most recently created dialog.
     */
    private static ProgressDialog progressDialog = null;	
    
    /**
     * Row i of rankWeapnIcon, rankScore and rankNickName together describe one ranking entry
     * filled by RecieveRanking; rankingCnt counts the completed rows (at most 21) and myRanking
     * holds the player's own rank.
     */
    public static int[] rankWeapnIcon = new int[21];
    public static int[] rankScore = new int[21];   public static String[] rankNickName = new String[21]; public static int myRanking; public static int rankingCnt;   
    /**
     * Rune counters set by SetRunDataLog; SendItemDataLog sends them in this order as rune1
     * through rune5.
     */
    public static int totalGetRuneCount =0; public static int battleGetRuneCount =0; public static int eventGetRuneCount=0; public static int chargeGetRuneCount=0; public static int totalUseRuneCount=0;
    /**
     * Gold counters set by SetGoldDataLog; SendItemDataLog sends them in this order as gold1
     * through gold5.
     */
    public static int totalGetGoldCount =0; public static int battleGetGoldCount =0; public static int eventGetGoldCount=0; public static int chargeGetGoldCount=0; public static int totalUseGoldCount=0;

    public WrapperUserDefined() {}
    
    public static WrapperUserDefined getInstance() {
    	return wrapperUserDefined;
    }
    
    public void setActivity(MainActivity _activity) {
    	activity = _activity;
    }
    
    /**
     * Opens the URL from the string resource with whatever app handles ACTION_VIEW; no exception
     * is caught here, so an ActivityNotFoundException reaches the caller.
     */
    public static void GotoMoreGames() {
    	String DALDAVEL_URI = activity.getResources().getString(R.string.DaldaVel_URL);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DALDAVEL_URI));
        activity.startActivity(marketIntent);
    }
    
    /**
     * 사용자 정의 함수는 여기에 작성한다.
     */
    public static void YOUR_CUSTOM_FUNCTION() {
    	System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
    }
    
    /**
     * Returns 1 when an active network of any type is connected and 0 otherwise, including when
     * there is no active network and getActiveNetworkInfo gives null.
     */
    public static int CheckNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isConnected()) {
			return 1;
		}
		else {
			return 0;
		}
	}
    
	/**
	 * Returns 0 when the bytes cannot be decoded or no app can handle the URL, and returns 1
	 * otherwise, which includes the case where a launch is already pending and nothing is started.
	 */
	public static int GotoReview(byte[] _url) {
		int ret = 1;
		String url = null;
		
		try {
			url = new String(_url, activity.TextEncodingType);
		}
		catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		try {
			// The flag is set before startActivity, so later calls skip the launch and still
			// return 1; this method only sets the flag and never clears it.
			if(!activity.isGoingtostartActivity) {
				activity.isGoingtostartActivity = true;
				Intent reviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(reviewIntent);
			}
		}
		catch(ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				// runOnUiThread builds the dialog on the UI thread whichever thread called this
				// method; the dialog appears asynchronously, after the return value is already
				// fixed.
				activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	String titleStr = "\ub9ac\ubdf0?\ufffd\uae30";
				 		AlertDialog.Builder resultDialog = new AlertDialog.Builder(activity);
	             		resultDialog.setTitle(titleStr);
	             		resultDialog.setMessage("\ub9ac\ubdf0\ufffd??\ufffd\ufffd?.");
	             		resultDialog.setPositiveButton("???", new DialogInterface.OnClickListener() {
	                    	public void onClick(DialogInterface dialog, int which){
	                    		dialog.dismiss();
	                    	}
	                    });
	             		
	             		// Swallow every key so the dialog can only be closed with its button
	             		resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                     	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    		return true;
	                     	}
	                    });
	          
	             		resultDialog.create();
	                    resultDialog.show();
				 	}
			 	});
			 } catch (Exception ex) {
				 ex.printStackTrace();
			 }
			// Reached only on ActivityNotFoundException, so the caller learns of the failure even
			// while the dialog is still pending.
			ret = 0;
		}

		return ret;
	}

	/**
	 * Shows a modal one-button dialog and returns at once; the caller learns of the press by
	 * polling isSelectedPopup until it reads 1. If decoding fails, no dialog is shown and
	 * selectedPopupBtn keeps its earlier value.
	 */
	public static void alertPopup(byte[] toast, byte[] toastContent) {
		try {
			final String titleStr = new String(toast, activity.TextEncodingType);
			final String messageStr = new String(toastContent, activity.TextEncodingType);
			
		 	// Resetting before posting ensures that a poll right after this call reads -1 until
		 	// the user presses the button, rather than a stale 1 left by an earlier popup.
		 	selectedPopupBtn = -1;
            activity.runOnUiThread(new Runnable() {
            	public void run() {
    		 		AlertDialog.Builder resultDialog = new AlertDialog.Builder(activity);
                 		resultDialog.setTitle(titleStr);
                 		resultDialog.setMessage(messageStr);
                 		resultDialog.setPositiveButton("???", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int which){
                        		dialog.dismiss();
                        		// The only place that sets 1; since the key listener below
                        		// consumes every key, pressing this button is the only way to
                        		// close the dialog.
                        		selectedPopupBtn = 1;
                        	}
                        });
    
                 	// Returning true consumes every key, Back included, so key presses can neither
                 	// close the dialog nor leave selectedPopupBtn at -1 forever through a cancel.
                 	resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                         	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        		return true;
                         	}
                        });
              
                 	resultDialog.create();
                        resultDialog.show();
    	 		}
        	});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int isSelectedPopup() {  return selectedPopupBtn; }

	public static void ResetSelectedPopup() {  selectedPopupBtn = -1; }

	/**
	 * Decodes the message and posts the creation of an indeterminate spinner dialog to the UI
	 * thread; a decoding failure is only printed and no dialog appears.
	 */
	public static void ShowProgressDialog(byte[] PleaseWait) {
		try {
			final String messageStr = new String(PleaseWait, activity.TextEncodingType);
        	activity.runOnUiThread(new Runnable() {
        		public void run() {
        			// Each call creates a new dialog and overwrites the shared reference, so an
        			// earlier dialog that is still showing can no longer be dismissed through this
        			// field.
        			progressDialog = new ProgressDialog(activity);
        			progressDialog.setMessage(messageStr);
        			progressDialog.setIndeterminate(true);
        			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        			progressDialog.show();
        		}
        	});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * When called from the same non-UI thread as ShowProgressDialog, the dismissal is queued
	 * behind the earlier show; the null check covers a kill made before any show.
	 */
	public static void KillProgressDialog() {
		try {
			activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	if(progressDialog != null)
	            		progressDialog.dismiss();
	            }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}    	
	}
	
	/**
	 * Uploads one score entry and returns true only if a resultmsg line reads OK|NOT before any
	 * line stops the scan. It returns false without sending anything when there is no network,
	 * when decoding fails, or when the request or the parsing throws.
	 */
	public static boolean sendRanking(byte[] _url, byte[] hubid, byte[] nickname, int icon, int val, int mode) {
		boolean ret = false;
		BufferedReader rd = null;
		String temp, s = null;
		String url = null;
		int offset0, offset1;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Goes on if mobile data is connected or Wi-Fi association is COMPLETED. For example, with
        // mobile info null and Wi-Fi COMPLETED, the request is still sent; it is skipped only when
        // both checks fail.
        if((mobNetInfo == null || !mobNetInfo.isConnected()) && wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
        	ret = false;
        }
        else {
            String hubId = null, PlatformUdid = null, nicknameEncode = null;
            try {
            	// User text is escaped before it is put in the XML body, so a nickname containing
            	// < or & cannot close or add elements.
            	hubId = escapeXml(new String(hubid, activity.TextEncodingType));
            	nicknameEncode = escapeXml(new String(nickname, activity.TextEncodingType));
            	
            	// Without the substitution, string concatenation would write the text null into
            	// the did element.
            	PlatformUdid = Settings.System.getString(activity.getContentResolver(), Secure.ANDROID_ID);
            	if(PlatformUdid == null) {
            		PlatformUdid = "NULLERROR";
            	}
            	// Maps mode to the name sent to the server: 1 jail, 2 tower, 3 cave; 0 and any
            	// other value fall back to training.
            	temp = "training";
            	switch(mode) {
            	case 1: temp = "jail"; break;
            	case 2: temp = "tower"; break;
            	case 3: temp = "cave"; break;
            	}
            	s = new StringBuffer(
        				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n" + 
        				"<com2ushub type=\"gsa_astar2_ranking_set_data\" ver=\"1.0.0\" lang=\"eng\">\r\n" + 
        				"<icon>" + icon + "</icon>\r\n" + 
        				"<score>" + val + "</score>\r\n" + 
        				"<did>" + PlatformUdid + "</did>\r\n" + 
        				"<uid>" + hubId + "</uid>\r\n" +
        				"<nickname>" + nicknameEncode + "</nickname>\r\n" + 
        				"<mode>" + temp + "</mode>\r\n" + 
        				"</com2ushub>").toString();
            		
            	// utf8Str, not s, becomes the request body; s is only used below for the
            	// Content-Length parameter.
            	String utf8Str = new String(s.getBytes(), activity.TextEncodingType);
            	url = new String(_url, activity.TextEncodingType);

            	DefaultHttpClient httpClient = null;
            	try {
                	BasicHttpParams sHttpParams = new BasicHttpParams();
                    sHttpParams.setParameter("Content-Type", "text/xml");
                    sHttpParams.setParameter("Content-Length", String.valueOf(s.length()));

                    // Registers plain sockets for http on port 80 and the default SSL factory for
                    // https on port 443, so the decoded URL may use either scheme.
                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                    // Each call builds a fresh client and connection manager; the finally block
                    // shuts the manager down so no connection outlives the call.
                    httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(sHttpParams, registry), sHttpParams);
                    HttpPost httpPost = new HttpPost(url);
                    StringEntity entity = new StringEntity(utf8Str, activity.TextEncodingType);
                    entity.setContentType("text/xml");
                    httpPost.setEntity(entity);
                    HttpResponse resp = httpClient.execute(httpPost);
                    HttpEntity httpEntity = resp.getEntity();
                    InputStream instream = httpEntity.getContent();
                    rd = new BufferedReader(new InputStreamReader(instream, activity.TextEncodingType));
                    
					// Read the reply line by line; the upload succeeded once <resultmsg> reads OK|NOT
					while ((s=rd.readLine()) != null) {
						// The tag is the text between the first '<' and the first '>', so
						// "<result>100</result>" gives "result". Lines with no '<' are skipped,
						// and a line with '<' but no '>' makes substring throw, which ends in the
						// catch with false.
						offset0 = s.indexOf("<");
						if(offset0 < 0) { continue; } offset0 ++;
						offset1 = s.indexOf(">");
						temp = s.substring(offset0, offset1);
						
						if (temp.equals("result")) {
							// The value runs from just past '>' to the next '<': in
							// "<result>100</result>", '>' is at 7, so the value spans 8 to 11 and
							// reads "100". Any other code stops the scan with ret still false.
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							if(!temp.equals("100")) {
								break;
							}
						}
						if (temp.equals("resultmsg")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							// Exact, case-sensitive match; any other message stops reading, so ret
							// becomes true only when this line is seen.
							if(temp.equals("OK|NOT")) {
								ret = true;
							}
							else {
								break;
							}
						}
					}

					// Reached only when the read loop ends normally; any exception skips it and
					// goes to the catch, which forces false.
					rd.close();
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            		ret = false;
            	}
            	finally {
            		// Runs whether execute and parsing succeeded or threw, because it sits in the
            		// finally block.
            		if(httpClient != null) httpClient.getConnectionManager().shutdown();
            	}
            }
            catch(Exception e) {
            	// Catches decoding failures and a null hubid or nickname (escapeXml throws on
            	// null); no request is made in those cases.
            	e.printStackTrace();
            	return false;
            }
        }
        
		return ret;
	}
	
	/**
	 * Fetches the global ranking for a mode and nickname into the static arrays. It returns true
	 * only when the closing root tag line is read before a result or resultmsg check stops the
	 * scan; rows written before a failure stay in the arrays.
	 */
	public static boolean RecieveRanking(byte[] _url, byte[] nickname, int mode) {
		boolean ret = false;
		BufferedReader rd = null;
		String temp, s = null;
		String url = null;
		int offset0, offset1, offset2;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if((mobNetInfo == null || !mobNetInfo.isConnected()) && wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
        	ret = false;
        }
        else {
            String nick = null, PlatformUdid = null;
            try {
            	nick = escapeXml(new String(nickname, activity.TextEncodingType));
            	PlatformUdid = Settings.System.getString(activity.getContentResolver(), Secure.ANDROID_ID);
            	temp = "training";
            	switch(mode) {
            	case 1: temp = "jail"; break;
            	case 2: temp = "tower"; break;
            	case 3: temp = "cave"; break;
            	}
            	s = new StringBuffer(
        				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n" + 
        				"<com2ushub type=\"gsa_astar2_ranking_global\" ver=\"1.0.0\" lang=\"eng\">\r\n" + 
        				"<mode>" + temp + "</mode>\r\n" + 
        				"<nickname>" + nick + "</nickname>\r\n" + 
        				"</com2ushub>").toString();
            	String utf8Str = new String(s.getBytes(), activity.TextEncodingType);
            	url = new String(_url, activity.TextEncodingType);

            	DefaultHttpClient httpClient = null;
            	try {
                	BasicHttpParams sHttpParams = new BasicHttpParams();
                    sHttpParams.setParameter("Content-Type", "text/xml");
                    sHttpParams.setParameter("Content-Length", String.valueOf(s.length()));

                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                    httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(sHttpParams, registry), sHttpParams);
                    HttpPost httpPost = new HttpPost(url);
                    StringEntity entity = new StringEntity(utf8Str, activity.TextEncodingType);
                    entity.setContentType("text/xml");
                    httpPost.setEntity(entity);
                    HttpResponse resp = httpClient.execute(httpPost);
                    HttpEntity httpEntity = resp.getEntity();
                    InputStream instream = httpEntity.getContent();
                    rd = new BufferedReader(new InputStreamReader(instream, activity.TextEncodingType));
                    
                    // Reset before parsing so the counts describe only this reply; array slots at
                    // rankingCnt and beyond may still hold entries from earlier calls.
                    rankingCnt = 0;
                    myRanking = 0;
					// Each line holds one tag; the tag name ends at '>' or at its first attribute
					while ((s=rd.readLine()) != null) {
						System.out.println("S: Received: \"" + s + "\"");
						offset0 = s.indexOf("<");
						if(offset0 < 0) { continue; } offset0 ++;
						offset1 = s.indexOf(">", offset0);
						// Ending the tag at the first space drops attributes: in "<rankdata
						// myrank=\"3\">" the space at 9 comes before '>' at 20, so the tag is
						// "rankdata".
						offset2 = s.indexOf(" ", offset0);
						if(offset2 >= 0 && offset2 < offset1) {
							offset1 = offset2;
						}
						temp = s.substring(offset0, offset1);
						System.out.println("S: Tag: \"" + temp + "\"");
						
						if (temp.equals("result")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if(!temp.equals("100")) {
								break;
							}
						}
						if (temp.equals("resultmsg")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if(!temp.equals("OK|NOT")) {
								break;
							}
						}

						// Stored in the row at rankingCnt, which only advances on a closing
						// rankdata tag, so an entry's fields must all come before its closing tag;
						// the length check keeps writes inside the 21 slots.
						if (temp.equals("nickname")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if (rankingCnt < rankNickName.length) {
								rankNickName[rankingCnt] = temp;
							}
						}

						if (temp.equals("score")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if (rankingCnt < rankScore.length) {
								// Integer.valueOf throws NumberFormatException on non-numeric
								// text, which ends in the catch below with false.
								rankScore[rankingCnt] = Integer.valueOf(temp);
							}
						}
						if (temp.equals("icon")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if (rankingCnt < rankWeapnIcon.length) {
								rankWeapnIcon[rankingCnt] = Integer.valueOf(temp);
							}
						}
						// Reads the first attribute name after the tag and, for myrank, the quoted
						// value: in "<rankdata myrank=\"3\">" the name spans 10 to 16, and the
						// value starts at 18, two past '=' to skip the quote, and ends at the
						// quote at 19, giving 3. These lines must carry an '=', or substring
						// throws.
						if (temp.equals("rankdata") || temp.equals("myrankdata")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("=", offset0);
							temp = s.substring(offset0, offset1);
							System.out.println("S: Value: \"" + temp + "\"");
							if(temp.equals("myrank")) {
								offset0 = offset1 + 2;
								offset1 = s.indexOf("\"", offset0);
								temp = s.substring(offset0, offset1);
								System.out.println("S: Value: \"" + temp + "\"");
								myRanking = Integer.valueOf(temp);
							}
						}
						// A closing row tag completes one entry; the count stops at 21, after
						// which the length checks above skip every further write.
						if (temp.equals("/rankdata") || temp.equals("/myrankdata")) {
							if (rankingCnt < rankNickName.length && rankingCnt < rankScore.length && rankingCnt < rankWeapnIcon.length) {
								rankingCnt ++;
							}
							System.out.println("rankingCnt: " + rankingCnt);
						}

						// Success comes only from the closing root tag, which the earlier breaks
						// on a bad result or resultmsg prevent from being read.
						if (temp.equals("/com2ushub")) {
							ret = true;
						}
					}
					rd.close();
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            		ret = false;
            	}
            	finally {
            		if(httpClient != null) httpClient.getConnectionManager().shutdown();
            	}
            }
            catch(Exception e) {
            	e.printStackTrace();
            	return false;
            }
        }
        
		return ret;
	}
	
	/**
	 * Escapes the five XML special characters so user text cannot close or inject elements. For
	 * example, a<b becomes a&lt;b. A null value throws.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * No bounds checks: indices 0 to rankingCnt-1 hold rows from the latest reply, and any index
	 * outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	public static int GetRankCnt() { return rankingCnt; }
	public static int GetMyRank() { return myRanking; }
	public static int GetRankWeapIcon(int _idx) { return rankWeapnIcon[_idx]; }
	public static int GetRankScore(int _idx) { return rankScore[_idx]; }
	public static Object GetRankNickname(int _idx) { return rankNickName[_idx]; }
	
	/**
	 * Uploads the ten current rune and gold counters with the escaped hub id. Nothing is returned,
	 * and every failure is only printed, so the caller cannot tell whether the log arrived.
	 */
	public static void SendItemDataLog(byte[] _url, byte[] hubid) {
		String s, temp;
		String url = null;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The same connectivity test as in the ranking methods, written in positive form: proceed
        // if mobile data is connected or Wi-Fi association is COMPLETED.
        if((mobNetInfo != null && mobNetInfo.isConnected()) || wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
            String hubId = null, PlatformUdid = null;
            try {
            	hubId = escapeXml(new String(hubid, activity.TextEncodingType));
            	PlatformUdid = Settings.System.getString(activity.getContentResolver(), Secure.ANDROID_ID);
            	// The counters hold whatever the last SetRunDataLog and SetGoldDataLog calls
            	// stored, or 0 if those were never called.
            	s = new StringBuffer(
        				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n" + 
        				"<com2ushub type=\"gsa_astar2_itemlog\" ver=\"1.0.0\" lang=\"eng\">\r\n" +
        				"<uid>" + hubId + "</uid>\r\n" + 
        				"<rune1>" + totalGetRuneCount + "</rune1>\r\n" + 
        				"<rune2>" + battleGetRuneCount + "</rune2>\r\n" + 
        				"<rune3>" + eventGetRuneCount + "</rune3>\r\n" + 
        				"<rune4>" + chargeGetRuneCount + "</rune4>\r\n" + 
        				"<rune5>" + totalUseRuneCount + "</rune5>\r\n" + 
        				"<gold1>" + totalGetGoldCount + "</gold1>\r\n" + 
        				"<gold2>" + battleGetGoldCount + "</gold2>\r\n" + 
        				"<gold3>" + eventGetGoldCount + "</gold3>\r\n" + 
        				"<gold4>" + chargeGetGoldCount + "</gold4>\r\n" + 
        				"<gold5>" + totalUseGoldCount + "</gold5>\r\n" + 
        				"</com2ushub>").toString();
            	String utf8Str = new String(s.getBytes(), activity.TextEncodingType);
            	url = new String(_url, activity.TextEncodingType);

            	DefaultHttpClient httpClient = null;
            	try {
                	BasicHttpParams sHttpParams = new BasicHttpParams();
                    sHttpParams.setParameter("Content-Type", "text/xml");
                    sHttpParams.setParameter("Content-Length", String.valueOf(s.length()));

                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                    httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(sHttpParams, registry), sHttpParams);
                    HttpPost httpPost = new HttpPost(url);
                    StringEntity entity = new StringEntity(utf8Str, activity.TextEncodingType);
                    entity.setContentType("text/xml");
                    httpPost.setEntity(entity);
                    HttpResponse resp = httpClient.execute(httpPost);
                    HttpEntity httpEntity = resp.getEntity();
                    InputStream instream = httpEntity.getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(instream, activity.TextEncodingType));
					// The reply is scanned only to stop early on a result other than 100 or a
					// resultmsg other than OK|NOT; neither outcome is recorded.
					while ((s=rd.readLine()) != null) 
					{
						int offset0 = s.indexOf("<");
						if(offset0 < 0) { continue; } offset0 ++;
						int offset1 = s.indexOf(">", offset0);
						int offset2 = s.indexOf(" ", offset0);
						if(offset2 >= 0 && offset2 < offset1) {
							offset1 = offset2;
						}
						temp = s.substring(offset0, offset1);
						
						if (temp.equals("result")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							if(!temp.equals("100")) {
								break;
							}
						}
						if (temp.equals("resultmsg")) {
							offset0 = offset1 + 1;
							offset1 = s.indexOf("<", offset0);
							temp = s.substring(offset0, offset1);
							if(!temp.equals("OK|NOT")) {
								break;
							}
						}
					}
					rd.close();
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            	}
            	finally {
            		if(httpClient != null) httpClient.getConnectionManager().shutdown();
            	}
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
	}
	
	/**
	 * Stores the rune counters without checking them; they are sent on the next SendItemDataLog
	 * call.
	 */
	public static void SetRunDataLog(int totGet, int battlGet, int eventGet, int chargGet, int totUse) {
		totalGetRuneCount = totGet;
		battleGetRuneCount = battlGet;
		eventGetRuneCount = eventGet;
		chargeGetRuneCount = chargGet;
		totalUseRuneCount = totUse;
    }
	
	/**
	 * Stores the gold counters without checking them; they are sent on the next SendItemDataLog
	 * call.
	 */
	public static void SetGoldDataLog(int totGet, int battlGet, int eventGet, int chargGet, int totUse) {
		totalGetGoldCount = totGet;
		battleGetGoldCount = battlGet;
		eventGetGoldCount = eventGet;
		chargeGetGoldCount = chargGet;
		totalUseGoldCount = totUse;
    }
	
}
