/*
 * Provides a phone-and-password sign-in screen backed by a SOAP web service. Each button validates
 * the input, shows a non-cancelable spinner, and runs the service call on a worker thread. That
 * thread stores the reply in detail_check and posts a Message to a Handler: arg1 100 after a
 * reply, 900 after any exception. The Handler runs on the thread that built the activity; it
 * dismisses the spinner and branches on the reply string, and the save button's path can chain a
 * second call whose result reaches saveHandler. A reply of "0" stores the phone number in shared
 * preferences and finishes the activity.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

//是否注册的判断

public class Basic_loginActivity extends Activity {
	
	PackageInfo info;
	private Button login_unsave_login;
	private EditText login_unsave_tel;
	private EditText login_unsave_pw;
	private Button login_unsave_save;
	private enum ContentType
    {
         HINT,DATA,MSG
    }
	/**
	 * Reply from a version query, read only by versionHandler through toString(), so it must be
	 * non-null before that handler runs; it starts null by default.
	 */
	private Object detail_version;
	/**
	 * Reply of the latest SOAP call, written by a worker thread and read by the handler that
	 * thread then messages; the write comes before sendMessage, so the handler sees it. Each later
	 * call overwrites it, including the login_save call chained from registerHandler.
	 */
	private Object detail_check=null;
	private Object jifen=null;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_basic_login);
	        	        
	      //定义组件    
	        login_unsave_tel=(EditText) findViewById(R.id.login_unsave_tel);
	        login_unsave_pw=(EditText)findViewById(R.id.login_unsave_pw);
	        login_unsave_login=(Button)findViewById(R.id.login_unsave_login);
	        login_unsave_save=(Button)findViewById(R.id.login_unsave_save);
	        
	        
	        // Login flow: validate, then ask the service's login_check whether the number and
	        // password match; loginHandler turns the reply into a message or a finished login.
	        login_unsave_login.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					String tel=login_unsave_tel.getText().toString();
					String pw=login_unsave_pw.getText().toString();
					// Checks count characters, not digits: "1380013800" (10 characters) is
					// rejected and any 11-character text passes; a 5-character password is
					// rejected, "abcdef" passes. Only one toast shows, the phone check first.
					if(tel.length()!=11){
						Toast.makeText(Basic_loginActivity.this, "电话号码格式不合法", Toast.LENGTH_LONG).show();
					}else if(pw.length()<6)
					{
						Toast.makeText(Basic_loginActivity.this, "密码必须6位以上", Toast.LENGTH_LONG).show();
					}else
					{
						   // Not cancelable, so the user cannot start a second request until the
						   // handler dismisses it; the field is replaced each time, and handlers
						   // dismiss whichever dialog it holds last.
						   mpDialog = new ProgressDialog(Basic_loginActivity.this);
		    				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    				mpDialog.setTitle("提示");
		    	            mpDialog.setMessage("正在进行网络通讯，请稍等...");
		    	            mpDialog.setIndeterminate(false);
		    	            mpDialog.setCancelable(false);
		    	            mpDialog.show();
		    	            // Network calls run off the main thread; results come back through
		    	            // loginHandler, whose handleMessage runs on the main thread where the
		    	            // dialog and toasts may be touched.
		    	            new Thread(new Runnable(){

		    					@Override
		    					public void run() {
		    						try
		    						{
		    		            		String NAMESPACE = "http://WebXml.com.cn/";        // 以"http://WebXml.com.cn/"为命名空间 
		    		            		String METHOD_NAME = "login_check";                // 预调用的方法名
		    		                    String url = "http://203.0.113.10:11121/WebService.asmx";
		    		                    // The second argument is the timeout in milliseconds; a
		    		                    // timeout surfaces as an exception and so as arg1 900.
		    		                    HttpTransportSE ht = new HttpTransportSE(url, 15000);   // 超时15秒
		    		                    ht.debug = true;              //是否调用调试工具
		    		                    SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);      // 建立SoapObject对象
		    		                    // Values are read from the fields again here, on the
		    		                    // worker thread, rather than taken from the tel and pw
		    		                    // checked above.
		    		                    rpc.addProperty("tel", login_unsave_tel.getText().toString());//参数1
		    		                    rpc.addProperty("pw", login_unsave_pw.getText().toString());                 //参数2
		    		                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	// 创建SoapSerializationEnvelope，设置soap版本
		    		                    envelope.bodyOut = rpc;
		    		                    envelope.dotNet = true;   // .Net提供的WebService，这里要设置为true
		    		                    envelope.setOutputSoapObject(rpc);                  // 将SoapSerializationEnvelope的内容设置为SoapObject对象rpc
		    		                    String SOAP_ACTION = "http://WebXml.com.cn/login_check";// 预调用软件WebXml之命名空间及函数名称，此参数一定要加上
		    		                    ht.call(SOAP_ACTION, envelope);
		    		                    // getResponse gives the service's return value; its
		    		                    // toString() is what the handlers compare against "-1",
		    		                    // "-2" and "0".
		    		                    detail_check = envelope.getResponse();
		    		                    
		    							Message msg=new Message();
		                                // 100 means a reply arrived, whatever its content; the
		                                // handler still has to read the code in detail_check.
		                                msg.arg1 = 100;
		                                loginHandler.sendMessage(msg);
		    		                    
		                                
		    						}
		    						catch (Exception e)
		    			            {
		    							// Any exception, including connection failure, timeout or
		    							// a SOAP fault, ends here and becomes code 900, which the
		    							// handler reports as a network error.
		    							Message msg=new Message();
		    			                msg.arg1 = 900;
		    			                loginHandler.sendMessage(msg); 
		    			            }	
		    					}                		    	            }).start();
	    	           	                    
					}
				}
	        	
	        }						
			);
	        
	        // Save (register) flow: same validation and the same login_check call, but the reply
	        // goes to registerHandler, which registers only when the number is unknown.
	        login_unsave_save.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					String tel=login_unsave_tel.getText().toString();
					String pw=login_unsave_pw.getText().toString();
					if(tel.length()!=11){
						Toast.makeText(Basic_loginActivity.this, "电话号码格式不合法", Toast.LENGTH_LONG).show();
					}else if(pw.length()<6)
					{
						Toast.makeText(Basic_loginActivity.this, "密码必须6位以上", Toast.LENGTH_LONG).show();
					}else
					{
						   mpDialog = new ProgressDialog(Basic_loginActivity.this);
		    				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    				mpDialog.setTitle("提示");
		    	            mpDialog.setMessage("正在进行网络通讯，请稍等...");
		    	            mpDialog.setIndeterminate(false);
		    	            mpDialog.setCancelable(false);
		    	            mpDialog.show();
		    	            new Thread(new Runnable(){

		    					@Override
		    					public void run() {
		    						try
		    						{
		    		            		String NAMESPACE = "http://WebXml.com.cn/";        // 以"http://WebXml.com.cn/"为命名空间 
		    		            		String METHOD_NAME = "login_check";                // 预调用的方法名
		    		                    String url = "http://203.0.113.10:11121/WebService.asmx";
		    		                    HttpTransportSE ht = new HttpTransportSE(url, 15000);   // 超时15秒
		    		                    ht.debug = true;              //是否调用调试工具
		    		                    SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);      // 建立SoapObject对象
		    		                    rpc.addProperty("tel", login_unsave_tel.getText().toString());//参数1
		    		                    rpc.addProperty("pw", login_unsave_pw.getText().toString());                 //参数2
		    		                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	// 创建SoapSerializationEnvelope，设置soap版本
		    		                    envelope.bodyOut = rpc;
		    		                    envelope.dotNet = true;   // .Net提供的WebService，这里要设置为true
		    		                    envelope.setOutputSoapObject(rpc);                  // 将SoapSerializationEnvelope的内容设置为SoapObject对象rpc
		    		                    String SOAP_ACTION = "http://WebXml.com.cn/login_check";// 预调用软件WebXml之命名空间及函数名称，此参数一定要加上
		    		                    ht.call(SOAP_ACTION, envelope);
		    		                    detail_check = envelope.getResponse();
		    		                    
		    							Message msg=new Message();
		                                msg.arg1 = 100;
		                                // Routes to registerHandler instead of loginHandler; this
		                                // is the only difference from the login button's worker.
		                                registerHandler.sendMessage(msg);
		    		                    
		                                
		    						}
		    						catch (Exception e)
		    			            {
		    							Message msg=new Message();
		    			                msg.arg1 = 900;
		    			                registerHandler.sendMessage(msg); 
		    			            }	
		    					}                		    	            }).start();
	    	           	                    
					}
				}
	        	
	        }	
			);
	        

	    }
	  
	  /**
	   * Interprets login_check for registration: "-1" means the number exists with another
	   * password, "-2" means it is unknown so login_save is called next, and "0" means the
	   * credentials already match and the user is signed in directly; anything else is shown as a
	   * network error.
	   */
	  Handler registerHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) {

	        // Dismissed first on every path, so the spinner never outlives the request even when
	        // the reply is an error.
	        mpDialog.dismiss();
	        
			if(msg.arg1==100)
	        {
				// intern() returns the pooled instance, and string literals are pooled, so ==
				// works here like equals(): a reply "0" interns to the same object as the literal
				// "0".
				if(detail_check.toString().intern()=="-1")
					{
					Toast.makeText(Basic_loginActivity.this, "该电话号码已经被注册，请使用注册时的密码进行登陆", Toast.LENGTH_LONG).show();	
					
					}
					else if(detail_check.toString().intern()=="-2")
					{
						Toast.makeText(Basic_loginActivity.this, "注册成功，自动登录", Toast.LENGTH_LONG).show();	
						// A fresh dialog covers the chained login_save call; saveHandler dismisses
						// it.
						mpDialog = new ProgressDialog(Basic_loginActivity.this);
	    				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    				mpDialog.setTitle("提示");
	    	            mpDialog.setMessage("正在进行网络通讯，请稍等...");
	    	            mpDialog.setIndeterminate(false);
	    	            mpDialog.setCancelable(false);
	    	            mpDialog.show();
	    				// Second worker thread: same request shape with method and SOAP action
	    				// login_save; its reply overwrites detail_check and is read by
	    				// saveHandler.
	    				new Thread(new Runnable(){

							@Override
							public void run() {
								try
								{
				            		
				            		String NAMESPACE = "http://WebXml.com.cn/";        // 以"http://WebXml.com.cn/"为命名空间 
				            		String METHOD_NAME = "login_save";                // 预调用的方法名
				                    String url = "http://203.0.113.10:11121/WebService.asmx";
				                    HttpTransportSE ht = new HttpTransportSE(url, 15000);   // 超时15秒
				                    ht.debug = true;              //是否调用调试工具
				                    SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);      // 建立SoapObject对象
				                    rpc.addProperty("tel", login_unsave_tel.getText().toString());//参数1
				                    rpc.addProperty("pw", login_unsave_pw.getText().toString());                 //参数2
				                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	// 创建SoapSerializationEnvelope，设置soap版本
				                    envelope.bodyOut = rpc;
				                    envelope.dotNet = true;   // .Net提供的WebService，这里要设置为true
				                    envelope.setOutputSoapObject(rpc);                  // 将SoapSerializationEnvelope的内容设置为SoapObject对象rpc
				                    String SOAP_ACTION = "http://WebXml.com.cn/login_save";// 预调用软件WebXml之命名空间及函数名称，此参数一定要加上
				                    ht.call(SOAP_ACTION, envelope);
				                    detail_check = envelope.getResponse();
				                   
									Message msg = new Message();
		                            msg.arg1 = 100;
		                            saveHandler.sendMessage(msg);
									
								}
								catch (Exception e)
					               {
						                        Message msg = new Message();
					                            msg.arg1 = 900;
					                            saveHandler.sendMessage(msg); 
					               }								
								
							}
	    					
	    				}).start();
					}else if(detail_check.toString().intern()=="0")
					{	
			    			// Sign-in is recorded by storing the phone number under "user" in the
			    			// private "userchayicha" file; commit() writes before finish() closes
			    			// this screen.
			    			SharedPreferences preferences=getSharedPreferences("userchayicha", MODE_PRIVATE);// MODE_PRIVATE代表不可被外部程序访问
			    			SharedPreferences.Editor editor=preferences.edit();
			    			editor.putString("user", login_unsave_tel.getText().toString());
			    			editor.commit();
			    			Basic_loginActivity.this.finish();
					}
					else
					{
					// Any unexpected reply string, not just a failed connection, shows the
					// network-error text.
					Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
					}

	        }
	        else
	        {
	        	// Code 900: the worker caught an exception.
	        	Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
	        }
			
			}
	    };
	    
	    /**
	     * Handles the login_save reply: only "0" counts as success and signs the user in; every
	     * other reply, or code 900, shows the network-error toast.
	     */
	    Handler saveHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) {
	        	mpDialog.dismiss();
	        	 if(msg.arg1 == 100)
	              {	            	
	            	 if(detail_check.toString().intern()=="0")
						{	
			    			SharedPreferences preferences=getSharedPreferences("userchayicha", MODE_PRIVATE);// MODE_PRIVATE代表不可被外部程序访问
			    			SharedPreferences.Editor editor=preferences.edit();
			    			editor.putString("user", login_unsave_tel.getText().toString());
			    			editor.commit();
			    			Basic_loginActivity.this.finish();
						}
						else
						{
						Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
						}
	        }
	        else
	        {
	        	Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
	        }
	        
	      }
	    };
	      
	    /**
	     * Handles the login button's login_check reply: "-1" wrong password, "-2" number not
	     * registered, "0" signed in; other replies and code 900 show the network-error toast.
	     */
	    Handler loginHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) {

	        mpDialog.dismiss();
	        
			if(msg.arg1==100)
	        {
				if(detail_check.toString().intern()=="-1")
					{
					Toast.makeText(Basic_loginActivity.this, "密码错误", Toast.LENGTH_LONG).show();	
					
					}
					else if(detail_check.toString().intern()=="-2")
					{
						Toast.makeText(Basic_loginActivity.this, "该电话号码尚未注册，请点击注册", Toast.LENGTH_LONG).show();	
						
					}else if(detail_check.toString().intern()=="0")
					{	
			    			SharedPreferences preferences=getSharedPreferences("userchayicha", MODE_PRIVATE);// MODE_PRIVATE代表不可被外部程序访问
			    			SharedPreferences.Editor editor=preferences.edit();
			    			editor.putString("user", login_unsave_tel.getText().toString());
			    			editor.commit();
			    			Basic_loginActivity.this.finish();
					}
					else
					{
					Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
					}

	   
			
			}
	        else
	        {
	        	Toast.makeText(Basic_loginActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();	
	        }
	    }
	    };
	      
	      /**
	       * Spinner shared by all flows; each handler calls dismiss() on it first, so a handler
	       * must only run after a flow has assigned and shown it.
	       */
	      private ProgressDialog mpDialog;     
	    
	    
	    /**
	     * Compares the installed versionName with detail_version using exact string equality, so
	     * "1.0" against "1.0.0" counts as different and offers the download; equal strings show an
	     * up-to-date notice.
	     */
	    Handler versionHandler = new Handler()
	    {               	               
	    	@Override
	        public void handleMessage(Message msg) 
	        {
	              //关闭对话框
	            mpDialog.dismiss();
	            PackageManager pm=Basic_loginActivity.this.getPackageManager();
	            
				try {
					 //返回本地版
					PackageInfo pi=pm.getPackageInfo(Basic_loginActivity.this.getPackageName(), 0);
					String ver_now = pi.versionName;
					String ret_version=detail_version.toString();
					
					if(ret_version.equals(ver_now))
	    			{
	    				AlertDialog.Builder builder = new AlertDialog.Builder(Basic_loginActivity.this);
	    				builder.setMessage("当前使用的已经是最新的版本");
	    				 builder.setTitle("提示");	    				 
	    				 // The up-to-date dialog's button does nothing beyond closing it.
	    				 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    		                public void onClick(DialogInterface dialog, int which) {
	    		                       
	    		                    }
	    		                });
	    				                 builder.create().show();
	    			}
	    			else
	    			{
	    				AlertDialog.Builder builder = new AlertDialog.Builder(Basic_loginActivity.this);
	    				builder.setMessage("已经存在更新，点击确认进行下载");
	    				 builder.setTitle("提示");	    				 
	    				 builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
	    		                public void onClick(DialogInterface dialog, int which) {
	    		                	// ACTION_VIEW on an http URI lets the system pick an app,
	    		                	// typically a browser, to fetch the APK.
	    		                	Intent it = new Intent();
	    		        			it.setAction(Intent.ACTION_VIEW);
	    		        			Uri content_url = Uri
	    		        					.parse("http://www.update.example/uploads/soft/130918/1_1510521431.apk");
	    		        			it.setData(content_url);
	    		        			Basic_loginActivity.this.startActivity(it);
	    		                    }
	    		                });	
	    				                 builder.create().show();
	    			}
									
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	          
	            }	    	
	    };
	  
	  
	/**
	 * Returning true makes the inflated menu show.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.basic_login, menu);
        return true;
    }
}
