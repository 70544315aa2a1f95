/*
 * Main screen of the app. It reads NFC tags through foreground dispatch and passes the extracted
 * ID on to Scan_returnActivity. It also shows a web view and four bottom tabs that switch which
 * panel is visible. The account tab logs in, registers and fetches jifen through SOAP calls run on
 * worker threads. Each worker stores its result in a shared field (detail_check, jifen or
 * detail_version) and then posts a message to a Handler. The message's arg1 is 100 for a completed
 * call and 900 for any exception. The signed-in phone number is kept in the "userchayicha"
 * preferences, with "123" marking the signed-out state.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import card.CardManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MIDActivity extends Activity {
	/**
	 * Tags the board TextView so refreshStatus can tell a hint (HINT, set by showHint) from tag
	 * data (DATA, set by showData). Only a hint is ever replaced.
	 */
	private enum ContentType {
		HINT, DATA, MSG,
	};
	
	/**
	 * Receives either the NFC hint or the extracted tag ID. It is hidden in onCreate but still
	 * written to.
	 */
	private TextView board;
	/**
	 * Null on devices without NFC. Every NFC call in this class checks for null first.
	 */
	private NfcAdapter nfcAdapter;
	/**
	 * Built once in onCreate with a SINGLE_TOP intent aimed back at this activity, so dispatched
	 * tags arrive through onNewIntent.
	 */
	private PendingIntent pendingIntent;
	private Resources res;
	/**
	 * Vibration length in milliseconds used by vibrate(), so 200L gives a 0.2 second pulse.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private ImageView bu_button;
	private Button call_118114, updata_button ;
	private LinearLayout mid_tools , save_id , unsave_id , mid_118114 ,mid_aboutus  ;
	private Drawable spliter ;
	private LinearLayout home_img_bn_Layout  , style_img_bn_layout , shopping_img_bn_layout , show_img_bn_layout ;
	private Button weather_button , xiecheng_button , cyzl_button , mtjt_button , tcsp_button , gtjy_button , jsjj_button , aboutus_button ;
	/**
	 * Signed-in phone number, or the marker "123" when the stored "user" value has 3 or fewer
	 * characters. It is refreshed in onStart, onRestart, the shopping-tab click and showAccount.
	 */
	private String user = "" ;
	private EditText login_unsave_tel , login_unsave_pw;
	private Button login_unsave_login , login_unsave_save ;
	/**
	 * Loaded from preferences in onCreate, onStart and onRestart, with defaults "0" for
	 * isnotsuperuser and an empty string for ent_str.
	 */
	private String isnotsuperuser = "" ;
	private String ent_str = "" ;
	/**
	 * Response of login_check or login_save, written by a worker thread just before it posts
	 * message 100. The login, register and save handlers read its text only after that message.
	 */
	private Object detail_check = null ;
	/**
	 * Response of check_jifen, set just before jifenHandler receives arg1 100.
	 */
	private Object jifen = null ;
	private Button score_button , look_jifen , out_of ;
	private TextView user_id_lab , user_jifen_lab , havenfc ;
	private String load_who ;
	/**
	 * A single progress dialog shared by every network action. Each action replaces it with a new
	 * one, and each handler dismisses whichever dialog is current.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Response of selectappnewversion. It stays null until a version check succeeds, and
	 * versionHandler tests for that.
	 */
	private Object detail_version ;
	private ProgressWebView browser;
	private Button btn_codeisgood  , btn_weather , btn_yaojian , btn_xiecheng  ;
	private Button inmall ;
	private AnimationDrawable animationDrawable ;
	PackageInfo info ;
	
	/**
	 * Reloads the account from preferences when the activity comes back from being stopped. For
	 * example, a stored "13800000000" (11 characters) becomes user, while a stored "123" (3
	 * characters, not more than 3) or a missing value gives "123". Any exception is swallowed and
	 * leaves the earlier values in place.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		try{
			SharedPreferences preferences = getSharedPreferences("userchayicha", MODE_PRIVATE);
			String account = preferences.getString("user", "");
			if(account.length()>3){
				user = account ;
			}else{
				user = "123" ;
			}
			isnotsuperuser = preferences.getString("isnotsuperuser", "0");
			ent_str = preferences.getString("entmsg", "");
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Same preference reload as onRestart. It also runs on the first start, so after a restart
	 * both methods apply the same values.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		try{
			SharedPreferences preferences = getSharedPreferences("userchayicha", MODE_PRIVATE);
			String account = preferences.getString("user", "");
			if(account.length()>3){
				user = account ;
			}else{
				user = "123" ;
			}
			isnotsuperuser = preferences.getString("isnotsuperuser", "0");
			ent_str = preferences.getString("entmsg", "");
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Makes the web view open each link the user taps inside itself. Returning true tells WebView
	 * the navigation has already been handled by loadUrl.
	 */
	private class HelloWebViewClient extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        view.loadUrl(url);  
	        return true;      
	    }          
	}  
	
	/**
	 * Single 200 ms pulse, used as feedback before opening the scanner.
	 */
	private void vibrate() {
		final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
	
	
	  /**
	   * Stops foreground dispatch while the activity is not in front. It must mirror the enable
	   * call in onResume.
	   */
	  protected void onPause() {
			super.onPause();
			if (nfcAdapter != null) {
				nfcAdapter.disableForegroundDispatch(this);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			if (nfcAdapter != null) {
				nfcAdapter.enableForegroundDispatch(this, pendingIntent,
						CardManager.FILTERS, CardManager.TECHLISTS);
			}
			refreshStatus();
		}

		@Override
		protected void onNewIntent(Intent intent) {
			Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String msg = ((p == null) ? null : CardManager.load(p, res));
			showData(msg);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			refreshStatus();
		}

		/**
		 * Chooses one of three tips: no adapter, adapter enabled, or adapter disabled. It sets the
		 * window title to app name, "  --  ", tip. havenfc is only rewritten when an adapter
		 * exists.
		 */
		private void refreshStatus() {
			String tip;
			if (nfcAdapter == null) {
				tip = res.getString(R.string.tip_nfc_notfound);
			} else if (nfcAdapter.isEnabled()) {
				tip = res.getString(R.string.tip_nfc_enabled);
				havenfc.setText("靠近NFC芯片即可读取");
			} else {
				tip = res.getString(R.string.tip_nfc_disabled);
				havenfc.setText("您的设备具有NFC功能，但尚未开启，请在系统设置中打开NFC功能");
			}
			StringBuilder s = new StringBuilder(res.getString(R.string.app_name));
			s.append("  --  ").append(tip);
			setTitle(s);
			CharSequence text = board.getText();
			// Replaces the board text only if it is empty or currently a hint, so tag data already
			// shown by showData is kept.
			if (text == null || board.getTag() == ContentType.HINT) {
				showHint();
			}
		}

		/**
		 * Handles text returned by CardManager.load. Non-empty text is reduced to the ID and
		 * handed to the result screen. Null or empty text shows the hint instead.
		 */
		private void showData(String data) {
			if (data != null && data.length() != 0) {
				board.setTag(ContentType.DATA);
				try{
					// Cuts out the text between "ID:</b>" and the next "<br/>". The +7 skips the 7
					// characters of the marker. For "<b>ID:</b>04A1<br/>x" the first cut leaves
					// "04A1<br/>x" and the second leaves "04A1". If the second cut throws, data
					// keeps what the first cut produced.
					int i=data.indexOf("ID:</b>")+7;
					data=data.substring(i);
					int b=data.indexOf("<br/>");
					data=data.substring(0,b);
				}catch(Exception e){
					
				}
				board.setText(data) ;
				Intent intent = new Intent();
				intent.setClass(MIDActivity.this, Scan_returnActivity.class);
				// The extracted ID is trimmed and prefixed with "NFC:" under the extra key "str"
				// for Scan_returnActivity.
				intent.putExtra("str", "NFC:"+data.trim());
				startActivity(intent);
				// After starting the result screen this activity finishes and the process ends
				// with System.exit.
				this.finish();
				System.exit(0) ;
			} else {
				showHint();
			}
		}

		/**
		 * Chooses a hint matching the NFC state. It is parsed as HTML, so the string resources may
		 * carry markup, and the HINT tag lets refreshStatus replace it later.
		 */
		private void showHint() {
			String hint;
			if (nfcAdapter == null) {
				hint = res.getString(R.string.msg_nonfc);
			} else if (nfcAdapter.isEnabled()) {
				hint = res.getString(R.string.msg_nocard);
			} else {
				hint = res.getString(R.string.msg_nfcdisabled);
			}
			board.setTag(ContentType.HINT);
			board.setText(Html.fromHtml(hint));
		}

		/**
		 * Wires the whole screen. Order matters: board, res and nfcAdapter must be set before the
		 * launch intent is handled, and the bottom tab layouts must exist before the initial tab
		 * state is applied at the end.
		 */
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// A window feature has to be requested before setContentView, or Android throws.
				this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
				setContentView(R.layout.activity_mid);
				res = getResources();
				getWindow().getDecorView();

				// The board is kept gone but still receives hint and data text, so the NFC logic
				// keeps working without showing it.
				board = (TextView) this.findViewById(R.id.txt_nfc);
				board.setVisibility(View.GONE);
				board.setMovementMethod(LinkMovementMethod.getInstance());
				board.setFocusable(false);
				board.setClickable(false);
				board.setLongClickable(false);

				nfcAdapter = NfcAdapter
						.getDefaultAdapter(this);

				// SINGLE_TOP makes dispatched tags reuse this running instance through onNewIntent
				// instead of stacking a new activity. The zero flags give a plain PendingIntent.
				Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

				// Runs the launch intent through the tag path. An activity opened by a tag reads
				// it at once, and a normal launch just shows the hint.
				onNewIntent(getIntent());
				
				browser = (ProgressWebView) this.findViewById(R.id.webkit);  
		        // Every link tapped in the browser stays inside this view.
		        browser.setWebViewClient(new HelloWebViewClient());  
		        browser.loadUrl("http://www.portal-site.example/");  
		        browser.getSettings().setJavaScriptEnabled(true);
		        
		        save_id = (LinearLayout) findViewById(R.id.mid_saveID) ;
		        unsave_id = (LinearLayout) findViewById(R.id.mid_unsaveID) ;
		        mid_tools = (LinearLayout) findViewById(R.id.mid_tools) ;
		        login_unsave_login = (Button) findViewById(R.id.login_unsave_login) ;
		        login_unsave_save = (Button) findViewById(R.id.login_unsave_save) ;
		        login_unsave_tel = (EditText) findViewById(R.id.login_unsave_tel) ;
		        login_unsave_pw = (EditText) findViewById(R.id.login_unsave_pw) ;
		        look_jifen = (Button) findViewById(R.id.look_jifen) ;
		        out_of = (Button) findViewById(R.id.out_of) ;
		        user_id_lab = (TextView) findViewById(R.id.user_id) ;
		        user_jifen_lab = (TextView) findViewById(R.id.user_jifen) ;
		        havenfc = (TextView) findViewById(R.id.have_nfc) ;

		        // Opens Save_my_idActivity from the account panel.
		        look_jifen.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MIDActivity.this, Save_my_idActivity.class);
						startActivity(intent);
					}
				});
		        
		        // Signs out by storing the marker "123" instead of removing the key. The
		        // length-over-3 check maps it back to "123", and the login form replaces the
		        // account panel.
		        out_of.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SharedPreferences sharedPreferences = getSharedPreferences("userchayicha",
								MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putString("user", "123") ;
						editor.commit() ;
						save_id.setVisibility(LinearLayout.GONE);
						unsave_id.setVisibility(LinearLayout.VISIBLE);
					}
				});
		        
		        // Login: the phone must be exactly 11 characters and the password at least 6 (5 is
		        // rejected, 6 is accepted). Otherwise a toast is shown and nothing is sent.
		        login_unsave_login.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String tel = login_unsave_tel.getText().toString() ;
						String pw = login_unsave_pw.getText().toString() ;
						if(tel.length()!=11){
							Toast.makeText(MIDActivity.this, "电话号码格式不合法", Toast.LENGTH_LONG).show();
							return ;
						}
						if(pw.length()<6){
							Toast.makeText(MIDActivity.this, "密码必须6位以上", Toast.LENGTH_LONG).show();
							return ;
						}
						mpDialog = new ProgressDialog(MIDActivity.this);
						mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mpDialog.setTitle("提示") ;
					    mpDialog.setMessage("正在进行网络通讯，请稍等...");
					    mpDialog.setIndeterminate(false);
					    mpDialog.setCancelable(false);
					    mpDialog.show();
						// Runs the SOAP call off the UI thread. The result goes back through
						// loginHandler, which was created on the UI thread and so runs there.
						new Thread(new Runnable() {  
							public void run() {  
								// 在这里执行特定的查询服务  
								try {  
									// 服务器端提供的命名空间地址，这个地址不能瞎写，否则无法成功  
									final String NAMESPACE = "http://WebXml.com.cn/";  
									// 准备调用的方法名  
									final String METHOD_NAME = "login_check" ;
									// 调用的WebService地址  
									final String url = "http://203.0.113.10:11121/WebService.asmx" ;
									
									// 创建HttpTransportSE对象，传递WebService服务器地址  
									HttpTransportSE ht = new HttpTransportSE(url, 15000);
									ht.debug = true;
									
									// 使用SoapObject 指定方法名和命名空间  
									SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
									// Reads the edit texts again on the worker thread, so the
									// values sent are those in the fields when the thread runs.
									rpc.addProperty("tel", login_unsave_tel.getText().toString());
									rpc.addProperty("pw", login_unsave_pw.getText().toString());
									
									// SOAP 1.1 envelope with dotNet set, so ksoap2 writes the
									// parameters in the namespace-qualified form an ASMX service
									// expects.
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
									//设置envelope 设置要调用的SoapObject    
									envelope.bodyOut = rpc;
									// dotNet 设置为true  
									envelope.dotNet = true;  
									envelope.setOutputSoapObject(rpc);
									//调用方法  
									final String SOAP_ACTION = "http://WebXml.com.cn/login_check" ;
									// Blocks until the server answers or the 15000 ms timeout
									// passes. Any failure, including a timeout, falls into the
									// catch and sends 900.
									ht.call(SOAP_ACTION, envelope);
									// The response's text is what the handlers compare, as "-1",
									// "-2" or "0".
									detail_check= envelope.getResponse();  // 获取服务器端返回的消息
									Message msg = new Message();
									msg.arg1 = 100 ;
									loginHandler.sendMessage(msg);
								} catch (Exception e) {  
									Message msg = new Message();
									// arg1 900 marks any exception. The handlers treat it as a
									// network failure.
									msg.arg1 = 900 ;
									loginHandler.sendMessage(msg);
								}  
							}  
						}).start();
					}
				});
		        
		        // Register: same checks and the same login_check call as login. The answer goes to
		        // registerHandler, which reads the codes differently and may follow up with
		        // login_save.
		        login_unsave_save.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String tel = login_unsave_tel.getText().toString() ;
						String pw = login_unsave_pw.getText().toString() ;
						if(tel.length()!=11){
							Toast.makeText(MIDActivity.this, "电话号码格式不合法", Toast.LENGTH_LONG).show();
							return ;
						}
						if(pw.length()<6){
							Toast.makeText(MIDActivity.this, "密码必须6位以上", Toast.LENGTH_LONG).show();
							return ;
						}
						mpDialog = new ProgressDialog(MIDActivity.this);
						mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mpDialog.setTitle("提示") ;
					    mpDialog.setMessage("正在进行网络通讯，请稍等...");
					    mpDialog.setIndeterminate(false);
					    mpDialog.setCancelable(false);
					    mpDialog.show();
						new Thread(new Runnable() {  
							public void run() {  
								// 在这里执行特定的查询服务  
								try {  
									// 服务器端提供的命名空间地址，这个地址不能瞎写，否则无法成功  
									final String NAMESPACE = "http://WebXml.com.cn/";  
									// 准备调用的方法名  
									final String METHOD_NAME = "login_check" ;
									// 调用的WebService地址  
									final String url = "http://203.0.113.10:11121/WebService.asmx" ;
									
									// 创建HttpTransportSE对象，传递WebService服务器地址  
									HttpTransportSE ht = new HttpTransportSE(url, 15000);
									ht.debug = true;
									
									// 使用SoapObject 指定方法名和命名空间  
									SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
									rpc.addProperty("tel", login_unsave_tel.getText().toString());
									rpc.addProperty("pw", login_unsave_pw.getText().toString());
									
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
									//设置envelope 设置要调用的SoapObject    
									envelope.bodyOut = rpc;
									// dotNet 设置为true  
									envelope.dotNet = true;  
									envelope.setOutputSoapObject(rpc);
									//调用方法  
									final String SOAP_ACTION = "http://WebXml.com.cn/login_check" ;
									ht.call(SOAP_ACTION, envelope);
									detail_check= envelope.getResponse();  // 获取服务器端返回的消息
									Message msg = new Message();
									msg.arg1 = 100 ;
									registerHandler.sendMessage(msg);
								} catch (Exception e) {  
									Message msg = new Message();
									msg.arg1 = 900 ;
									registerHandler.sendMessage(msg);
								}  
							}  
						}).start();
					}
				});
		        
		        // Reloads the optional preference values once at creation. Exceptions leave the
		        // defaults assigned in the field declarations.
		        try{
		        	SharedPreferences preferences = getSharedPreferences("userchayicha", MODE_PRIVATE);
					isnotsuperuser = preferences.getString("isnotsuperuser", "0");
					ent_str = preferences.getString("entmsg", "");
		        }catch(Exception e){
		        	
		        }
		        
		        /* 给右下角图标加动画 开始 */
		        
		        bu_button = (ImageView) findViewById(R.id.bu_button) ;
		        // The bu_style resource must be an animation list, since the cast to
		        // AnimationDrawable below would fail for any other drawable.
		        bu_button.setImageResource(R.drawable.bu_style) ;
		     // 显示動畫效果
		        animationDrawable = (AnimationDrawable) bu_button.getDrawable();
		        animationDrawable.start() ;
		        
		        // Clears every tab selection, vibrates, opens ScanActivity and then ends the
		        // process.
		        bu_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						home_img_bn_Layout.setSelected(false);
						style_img_bn_layout.setSelected(false);
						shopping_img_bn_layout.setSelected(false);
						show_img_bn_layout.setSelected(false);
						vibrate();
						Intent intent = new Intent();
						intent.setClass(MIDActivity.this, ScanActivity.class);
						startActivity(intent);
						System.exit(0) ;
					}
				});
		        // Consumes long presses so they do nothing.
		        bu_button.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						return true ;
					}
				});
		        
		      /* 给右下角图标加动画 结束 */
		        
		        call_118114 = (Button) findViewById(R.id.call_118114) ;
		        mid_aboutus = (LinearLayout) findViewById(R.id.mid_aboutus) ;
		        mid_118114 = (LinearLayout) findViewById(R.id.mid_118114) ;
		        // Hides all content panels before the tab listeners and the final home-tab state
		        // are set up.
		        mid_tools.setVisibility(LinearLayout.GONE);
		        save_id.setVisibility(LinearLayout.GONE);
				unsave_id.setVisibility(LinearLayout.GONE);
				mid_118114.setVisibility(LinearLayout.GONE);
		        mid_aboutus.setVisibility(LinearLayout.GONE);
		        weather_button = (Button) findViewById(R.id.weather_button) ;
		        // This and the following link buttons each open a fixed web address through
		        // ACTION_VIEW, in whatever app handles it.
		        weather_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://w.sina.cn/");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        xiecheng_button = (Button) findViewById(R.id.xiecheng_button) ;
		        xiecheng_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.ctrip.com/");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        aboutus_button = (Button) findViewById(R.id.aboutus_button) ;
		        aboutus_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.vendor-site.example/");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        cyzl_button = (Button) findViewById(R.id.cyzl_button) ;
		        cyzl_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.partner-one.example/Home/Appdown");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        mtjt_button = (Button) findViewById(R.id.mtjt_button) ;
		        mtjt_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.partner-two.example/publish/portal1/");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        tcsp_button = (Button) findViewById(R.id.tcsp_button) ;
		        tcsp_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.partner-three.example/index.html");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        gtjy_button = (Button) findViewById(R.id.gtjy_button) ;
		        gtjy_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.partner-four.example");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        jsjj_button = (Button) findViewById(R.id.jsjj_button) ;
		        jsjj_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.partner-five.example/");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		        
		        updata_button = (Button) findViewById(R.id.updata_button) ;
		        // Version check: shows a spinner, then asks selectappnewversion with no
		        // parameters. The 5000 ms timeout is shorter than the 15000 ms used by the account
		        // calls.
		        updata_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mpDialog = new ProgressDialog(MIDActivity.this);
						mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mpDialog.setTitle("提示") ;
					    mpDialog.setMessage("正在检查版本信息……");
					    mpDialog.setIndeterminate(false);
					    mpDialog.setCancelable(false);
					    mpDialog.show();
						new Thread(new Runnable() {  
							public void run() {  
								// 在这里执行特定的查询服务  
								try {  
									// 服务器端提供的命名空间地址，这个地址不能瞎写，否则无法成功  
									final String NAMESPACE = "http://WebXml.com.cn/";  
									// 准备调用的方法名  
									final String METHOD_NAME = "selectappnewversion" ;
									// 调用的WebService地址  
									final String url = "http://203.0.113.10:11121/WebService.asmx" ;
									
									// 创建HttpTransportSE对象，传递WebService服务器地址  
									HttpTransportSE ht = new HttpTransportSE(url, 5000);
									ht.debug = true;
									
									// 使用SoapObject 指定方法名和命名空间  
									SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
									
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
									//设置envelope 设置要调用的SoapObject    
									envelope.bodyOut = rpc;
									// dotNet 设置为true  
									envelope.dotNet = true;  
									envelope.setOutputSoapObject(rpc);
									//调用方法  
									final String SOAP_ACTION = "http://WebXml.com.cn/selectappnewversion" ;
									ht.call(SOAP_ACTION, envelope);
									detail_version= envelope.getResponse();  // 获取服务器端返回的消息
									Message msg = new Message();
									msg.arg1 = 100 ;
									versionHandler.sendMessage(msg);
								} catch (Exception e) {  
									Message msg = new Message();
									msg.arg1 = 900 ;
									versionHandler.sendMessage(msg);
								}  
							}  
						}).start();
					}
				});
		        score_button = (Button) findViewById(R.id.score_button) ;
		        // Opens this package's page in the app store through a market: URI.
		        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		        score_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			    		Uri uri = Uri.parse("market://details?id=" + getPackageName());  
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		        // ACTION_CALL dials immediately without a confirmation screen. Android requires
		        // the CALL_PHONE permission for this and throws a SecurityException without it.
		        call_118114.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:118114"));
						startActivity(intent);
					}
				});
		        
		        
		     /* 按钮点击事件 选择状态 开始 */
		        
		        home_img_bn_Layout= (LinearLayout) findViewById(R.id.bottom_home_layout_ly) ;
		        // Each bottom tab marks itself selected, clears the other three and shows exactly
		        // one panel. Home shows mid_118114, style shows mid_tools and show shows
		        // mid_aboutus.
		        home_img_bn_Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						home_img_bn_Layout.setSelected(true);
						style_img_bn_layout.setSelected(false);
						shopping_img_bn_layout.setSelected(false);
						show_img_bn_layout.setSelected(false);
						mid_tools.setVisibility(LinearLayout.GONE);
						save_id.setVisibility(LinearLayout.GONE);
						unsave_id.setVisibility(LinearLayout.GONE);
						mid_aboutus.setVisibility(LinearLayout.GONE);
						mid_118114.setVisibility(LinearLayout.VISIBLE);
					}
				});
		        style_img_bn_layout= (LinearLayout) findViewById(R.id.bottom_style_layout_ly) ;
		        style_img_bn_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						home_img_bn_Layout.setSelected(false);
						style_img_bn_layout.setSelected(true);
						shopping_img_bn_layout.setSelected(false);
						show_img_bn_layout.setSelected(false);
						save_id.setVisibility(LinearLayout.GONE);
						unsave_id.setVisibility(LinearLayout.GONE);
						mid_118114.setVisibility(LinearLayout.GONE);
						mid_aboutus.setVisibility(LinearLayout.GONE);
						mid_tools.setVisibility(LinearLayout.VISIBLE);
					}
				});
		        shopping_img_bn_layout= (LinearLayout) findViewById(R.id.bottom_shopping_layout_ly) ;
		        // Account tab: re-reads the stored user first, so a login or logout made elsewhere
		        // is reflected before choosing between the login form and the account panel.
		        shopping_img_bn_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences preferences = getSharedPreferences("userchayicha", MODE_PRIVATE);
						String account = preferences.getString("user", "");
						if(account.length()>3){
							user = account ;
						}else{
							user = "123" ;
						}
						
						home_img_bn_Layout.setSelected(false);
						style_img_bn_layout.setSelected(false);
						shopping_img_bn_layout.setSelected(true);
						show_img_bn_layout.setSelected(false);
						mid_tools.setVisibility(LinearLayout.GONE);
						mid_118114.setVisibility(LinearLayout.GONE);
						mid_aboutus.setVisibility(LinearLayout.GONE);
						// intern() returns the pooled string, so == with the literal matches
						// exactly when user equals "123".
						if(user.intern()=="123"){
							save_id.setVisibility(LinearLayout.GONE);
							unsave_id.setVisibility(LinearLayout.VISIBLE);
						}else{
							showAccount() ;
							unsave_id.setVisibility(LinearLayout.GONE);
						}
					}
				});
		        show_img_bn_layout= (LinearLayout) findViewById(R.id.bottom_show_layout_ly) ;
		        show_img_bn_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						home_img_bn_Layout.setSelected(false);
						style_img_bn_layout.setSelected(false);
						shopping_img_bn_layout.setSelected(false);
						show_img_bn_layout.setSelected(true);
						mid_tools.setVisibility(LinearLayout.GONE);
						save_id.setVisibility(LinearLayout.GONE);
						unsave_id.setVisibility(LinearLayout.GONE);
						mid_118114.setVisibility(LinearLayout.GONE);
						mid_aboutus.setVisibility(LinearLayout.VISIBLE);
					}
				});
		        
		        // Starting state: home tab selected, with only mid_118114 visible.
		        home_img_bn_Layout.setSelected(true);
				style_img_bn_layout.setSelected(false);
				shopping_img_bn_layout.setSelected(false);
				show_img_bn_layout.setSelected(false);
				mid_tools.setVisibility(LinearLayout.GONE);
				save_id.setVisibility(LinearLayout.GONE);
				unsave_id.setVisibility(LinearLayout.GONE);
				mid_aboutus.setVisibility(LinearLayout.GONE);
				mid_118114.setVisibility(LinearLayout.VISIBLE);
				
		     /* 按钮点击事件 选择状态 结束 */
		        
			}
		
		/**
		 * Shows the account panel at once, then fetches jifen in the background. The labels are
		 * filled in by jifenHandler once the call ends.
		 */
		private void showAccount(){
			save_id.setVisibility(LinearLayout.VISIBLE);
			unsave_id.setVisibility(LinearLayout.GONE);
			mpDialog = new ProgressDialog(MIDActivity.this);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setTitle("提示") ;
		    mpDialog.setMessage("正在进行网络通讯，请稍等...");
		    mpDialog.setIndeterminate(false);
		    mpDialog.setCancelable(false);
		    mpDialog.show();
			new Thread(new Runnable() {  
				public void run() {  
					// 在这里执行特定的查询服务  
					try { 
						// Reads the user again on the worker thread, so a number just committed by
						// a login handler is the one queried.
						SharedPreferences preferences = getSharedPreferences("userchayicha", MODE_PRIVATE);
						String account = preferences.getString("user", "");
						if(account.length()>3){
							user = account ;
						}else{
							user = "123" ;
						}
						// 服务器端提供的命名空间地址，这个地址不能瞎写，否则无法成功  
						final String NAMESPACE = "http://WebXml.com.cn/";  
						// 准备调用的方法名  
						final String METHOD_NAME = "check_jifen" ;
						// 调用的WebService地址  
						final String url = "http://203.0.113.10:11121/WebService.asmx" ;
						
						// 创建HttpTransportSE对象，传递WebService服务器地址  
						HttpTransportSE ht = new HttpTransportSE(url, 15000);
						
						ht.debug = true;
						
						// 使用SoapObject 指定方法名和命名空间  
						SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
						// The stored phone number is the only parameter, so the signed-out marker
						// "123" would be sent as is.
						rpc.addProperty("tel", user);  //参数  
						
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
						//设置envelope 设置要调用的SoapObject    
						envelope.bodyOut = rpc;
						// dotNet 设置为true  
						envelope.dotNet = true;  
						envelope.setOutputSoapObject(rpc);
						//调用方法  
						final String SOAP_ACTION = "http://WebXml.com.cn/check_jifen" ;
						ht.call(SOAP_ACTION, envelope);
						jifen = envelope.getResponse();  // 获取服务器端返回的消息
						Message msg = new Message();
						msg.arg1 = 100 ;
						jifenHandler.sendMessage(msg);
					} catch (Exception e) {  
						Message msg = new Message();
						msg.arg1 = 900 ;
						jifenHandler.sendMessage(msg);
					}  
				}  
			}).start();
		}
		
		

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.mid, menu);
			return true;
		}
		
		/**
		 * Runs on the UI thread after check_jifen. 900 shows the user with jifen marked
		 * unavailable, and 100 shows the server text. Any other arg1 only dismisses the dialog.
		 */
		Handler jifenHandler = new Handler(){  
			public void handleMessage(Message msg) {  
				mpDialog.dismiss();
				switch (msg.arg1) {  
				case 900:// 网络连接异常
					user_id_lab.setText("当前用户："+user) ;
					user_jifen_lab.setText("当前积分：无法获取");
					break;  
				case 100:  // 信息获取成功   
					user_id_lab.setText("当前用户："+user) ;
					user_jifen_lab.setText("当前积分："+jifen.toString());
					break;  
				}  
			}  
		};
		
		/**
		 * Result of login_save, started by registerHandler. The text "0" stores the typed phone
		 * and opens the account panel. Any other text, or 900, shows the network-error toast.
		 */
		Handler saveHandler = new Handler(){
			public void handleMessage(Message msg) {
				mpDialog.dismiss();
				switch (msg.arg1) {
				case 100:  // 信息获取成功   
					// The "0" text means success for both login_check and login_save in every
					// handler of this class.
					if(detail_check.toString().intern()=="0"){
						SharedPreferences sharedPreferences = getSharedPreferences("userchayicha",
								MODE_PRIVATE);
						//实例化SharedPreferences.Editor对象
						Editor editor = sharedPreferences.edit();
						//用putString的方法保存数据
						editor.putString("user", login_unsave_tel.getText().toString());
						//提交当前数据
						editor.commit();
						showAccount() ;
					}else{
						Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					}
					break;  
				case 900:// 网络连接异常
					Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					break;  
				}
			}
		};
		/**
		 * Reads the login_check answer for a registration attempt. "-1" means the number already
		 * exists, "-2" means it is free and login_save follows, and "0" means the credentials
		 * already match and the user is logged in directly.
		 */
		Handler registerHandler = new Handler(){  
			public void handleMessage(Message msg) {  
				mpDialog.dismiss();
				switch (msg.arg1) {  
				case 900:// 网络连接异常
					Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					break;  
				case 100:// 信息推送成功
					if(detail_check.toString().intern() == "-1"){
						Toast.makeText(MIDActivity.this, "该电话号码已经被注册，请使用注册时的密码进行登陆", Toast.LENGTH_LONG).show();
					}else if(detail_check.toString().intern() == "-2"){
						// A new spinner replaces the one dismissed above, and saveHandler
						// dismisses it when login_save returns.
						Toast.makeText(MIDActivity.this, "注册成功，自动登录", Toast.LENGTH_LONG).show();
						mpDialog = new ProgressDialog(MIDActivity.this);
						mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mpDialog.setTitle("提示") ;
					    mpDialog.setMessage("正在进行网络通讯，请稍等...");
					    mpDialog.setIndeterminate(false);
					    mpDialog.setCancelable(false);
					    mpDialog.show();
						new Thread(new Runnable() {  
							public void run() {  
								// 在这里执行特定的查询服务  
								try {  
									// 服务器端提供的命名空间地址，这个地址不能瞎写，否则无法成功  
									final String NAMESPACE = "http://WebXml.com.cn/";  
									// 准备调用的方法名  
									final String METHOD_NAME = "login_save" ;
									// 调用的WebService地址  
									final String url = "http://203.0.113.10:11121/WebService.asmx" ;
									
									// 创建HttpTransportSE对象，传递WebService服务器地址  
									HttpTransportSE ht = new HttpTransportSE(url, 15000);
									ht.debug = true;
									
									// 使用SoapObject 指定方法名和命名空间  
									SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
									rpc.addProperty("tel", login_unsave_tel.getText().toString());
									rpc.addProperty("pw", login_unsave_pw.getText().toString());
									
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
									//设置envelope 设置要调用的SoapObject    
									envelope.bodyOut = rpc;
									// dotNet 设置为true  
									envelope.dotNet = true;  
									envelope.setOutputSoapObject(rpc);
									//调用方法  
									final String SOAP_ACTION = "http://WebXml.com.cn/login_save" ;
									ht.call(SOAP_ACTION, envelope);
									detail_check= envelope.getResponse();  // 获取服务器端返回的消息
									Message msg = new Message();
									msg.arg1 = 100 ;
									saveHandler.sendMessage(msg);
								} catch (Exception e) {  
									Message msg = new Message();
									msg.arg1 = 900 ;
									saveHandler.sendMessage(msg);
								}  
							}  
						}).start();
					}else if(detail_check.toString().intern() == "0"){
						SharedPreferences sharedPreferences = getSharedPreferences("userchayicha",
								MODE_PRIVATE);
						//实例化SharedPreferences.Editor对象
						Editor editor = sharedPreferences.edit();
						//用putString的方法保存数据
						editor.putString("user", login_unsave_tel.getText().toString());
						//提交当前数据
						editor.commit();
						showAccount() ;
					}else{
						Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					}
					break;  
				}  
			} 
		};
		/**
		 * Login result. "-1" and "-2" show toasts that differ from registerHandler's for the same
		 * codes. "0" commits the phone to preferences before showAccount, whose worker reads it
		 * back.
		 */
		Handler loginHandler = new Handler(){  
			public void handleMessage(Message msg) {  
				mpDialog.dismiss();
				switch (msg.arg1) {  
				case 900:// 网络连接异常
					Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					break;  
				case 100:// 信息推送成功
					if(detail_check.toString().intern() == "-1"){
						Toast.makeText(MIDActivity.this, "密码错误", Toast.LENGTH_LONG).show();
					}else if(detail_check.toString().intern() == "-2"){
						Toast.makeText(MIDActivity.this, "该电话号码尚未注册，请点击注册", Toast.LENGTH_LONG).show();
					}else if(detail_check.toString().intern() == "0"){
						SharedPreferences sharedPreferences = getSharedPreferences("userchayicha",
								MODE_PRIVATE);
						//实例化SharedPreferences.Editor对象
						Editor editor = sharedPreferences.edit();
						//用putString的方法保存数据
						editor.putString("user", login_unsave_tel.getText().toString());
						//提交当前数据
						editor.commit();
						showAccount() ;
					}else{
						Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					}
					break;  
				}  
			} 
		};
		/**
		 * Compares the server's version text with the installed versionName.
		 */
		Handler versionHandler = new Handler() {
			public void handleMessage(Message msg) {
				mpDialog.dismiss();
				// 版本查询失败时没有可比较的结果
				if (msg.arg1 != 100 || detail_version == null) {
					Toast.makeText(MIDActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
					return;
				}
				// 获取应用内部版本号
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(getPackageName(),
							0);
					String version = packInfo.versionName;
					String ret_version = detail_version.toString();
					// Exact string equality only. For installed "1.2", a server answer of "1.2"
					// shows the up-to-date dialog, while "1.3", "1.1" or "1.2 " all offer the
					// download.
					if (ret_version.equals(version)) {
						// 弹出警告
						AlertDialog.Builder builder = new Builder(
								MIDActivity.this);
						builder.setMessage("当前使用的已经是最新的版本");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					} else {
						// 弹出警告
						AlertDialog.Builder builder = new Builder(
								MIDActivity.this);
						builder.setMessage("已经存在更新，点击确认进行下载");
						builder.setTitle("提示");
						// The download button opens a fixed APK address through ACTION_VIEW. The
						// install itself is left to whatever app handles that address.
						builder.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri
												.parse("http://www.vendor-site.example/uploads/soft/130918/1_1510521431.apk");
										intent.setData(content_url);
										startActivity(intent);
									}
								});
						builder.create().show();
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} ;
		/**
		 * Exit confirmation. Confirming kills this process outright, and cancelling only closes
		 * the dialog.
		 */
		protected void dialog() {
			AlertDialog.Builder builder = new Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// killProcess on its own pid ends the app without the normal finish
							// sequence.
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		/**
		 * Only the first back press of a key-down sequence is handled, because repeats have
		 * getRepeatCount above 0.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				// Back steps through the browser history only while the tools panel is visible.
				// Otherwise it asks whether to exit.
				if(browser.canGoBack()&&mid_tools.getVisibility()==LinearLayout.VISIBLE){
					browser.goBack();
				}else{
					dialog();
				}
			}
			// Returns false for every key, back included, and does not call the superclass.
			return false;
		}
}
