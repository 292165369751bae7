/*
 * Collects blind-date party settings from a form and submits them through native code, then
 * handles the reply and a top-up payment path when the balance is too low. Buttons open pickers:
 * popup windows, city windows, and single- or multi-choice dialogs. Each picker reports back
 * through select, selectAge or selectHeight, which write the choice into the button text or into
 * the age and height fields. send reads those button texts and fields into a JSON "Party" object
 * for partyCreate. Native results reach JniCallback, which posts them to mHandler so the UI work
 * runs on the handler's thread; a deposit goes through depositSave and then an AliPay call on a
 * worker thread.
 */
package com.app.tanqo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.app.Result;
import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SelectType;
import com.app.tanqo.widget.CitiesWindows;
import com.app.tanqo.widget.PopwindowUtils;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBlindDateAct extends Activity implements
		 IJniRegister,ISelectListenter,PopwindowUtils.selectListener,TanqoAlertDialog.updateListener
{

	private Button mTheme,allpackgeCount,redpackgeNu;
	private Button mGender; //性别
	private Button mArea; //意向城市
	private Button  mage;//年龄范围
	private Button Height;//最低身高
	private TanqoAlertDialog diog;
	private Button mMaritalstatus;//婚姻状态
	private  PopwindowUtils   window;
	private static final int RQF_PAY = 3;
	private static String TAG = "SendBlindDateAct";
	/**
	 * Age and height bounds are held as strings because a picker may return the unlimited text
	 * instead of a number; send turns them into integers or the defaults.
	 */
	private String ageDown="0";
	private String ageUp="0";
	private String heightDown="100";
	private String heightUp="230";
	/**
	 * Compared against button texts and picker results to detect an unset or unbounded choice.
	 */
	private String mUnlimited="不限";
	
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_send_blind_date);		
		window=new PopwindowUtils(this);
		window.setOnSelectListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.sendblind));
		Height=(Button) findViewById(R.id.Height);
		allpackgeCount=(Button) findViewById(R.id.allpackgeCount);
		diog=new TanqoAlertDialog("充值","绑定","取消",this);
		diog.setUpdateListener(this);

		
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
			    finish();		
			}
		});
		
		// Submission needs a city and a total amount; either button still showing the unlimited
		// text blocks it with a toast. The loading dialog shown here is dismissed when the
		// partyCreate result arrives in mHandler.
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(mArea.getText().equals(mUnlimited))
				{
				Toast.makeText(SendBlindDateAct.this, "请选择城市", Toast.LENGTH_LONG).show();
				}
				else if(allpackgeCount.getText().equals(mUnlimited))
				{
					Toast.makeText(SendBlindDateAct.this, "请选择红包总金额", Toast.LENGTH_LONG).show();
				}
				else
				{
				 TanqoLoading.showLoadingDialog(SendBlindDateAct.this);
				 send();
				}
			
			}
		});
		
		findViewById(R.id.allpackgeCount).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Key 3 makes the popup report back through selectHeight with key 3, which fills
				// in the amount.
				window.getPopupWindowHeight(3,1,false);
			}
		});
		
		findViewById(R.id.bilin_shuoming).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(SendBlindDateAct.this,BlindDateExplainAct.class);
				startActivity(i);
			}
		});
		
		
		//最低身高
		Height.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The button stays disabled until selectAge runs, so a second tap cannot open
				// another popup while one is showing.
				Height.setEnabled(false);
				// Key 2 routes the result to the height branch of selectAge.
				window.getPopupWindowAge(2);
			}
		});
		
		
		mTheme=(Button) findViewById(R.id.mTheme);
		String[] item={getString(R.string.Appointments),getString(R.string.Marriageandlove)};
		// Multi-choice dialog; its confirmed picks come back through select as E_goal.
		CheckBoxClickListener cbox=new CheckBoxClickListener(this, (getString(R.string.goal)),item, this, SelectType.E_goal);
		mTheme.setOnClickListener(cbox);
		
		
		
		mGender=(Button) findViewById(R.id.gender);
		String[] item1={getString(R.string.Unlimited),getString(R.string.Male),getString(R.string.Female)};
		// Each RadioOnClick starts at index 0 and keeps the last choice, so the dialog reopens
		// with it selected.
		RadioClickListener radioClick = new RadioClickListener(this,getString(R.string.Gender),item1, new RadioOnClick(0,this,item1,SelectType.E_gender));
		mGender.setOnClickListener(radioClick);
		
		mage=(Button) findViewById(R.id.age);
		mage.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mage.setEnabled(false);
				window.getPopupWindowAge(1);
			}
		});
		
		
		
		mArea=(Button) findViewById(R.id.Area);
		mArea.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The city window reports back through select as E_Area with the chosen text.
				CitiesWindows cities = new CitiesWindows(SendBlindDateAct.this,SelectType.E_Area,SendBlindDateAct.this,false);
				cities.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		mMaritalstatus=(Button) findViewById(R.id.Maritalstatus);
		String[] item2={getString(R.string.Unlimited),getString(R.string.Unmarried),getString(R.string.Married)};
		 RadioClickListener	 radioClick1	= new RadioClickListener(this,getString(R.string.Maritalstatus),item2, new RadioOnClick(0,SendBlindDateAct.this,item2,SelectType.E_Maritalstatus));
		 mMaritalstatus.setOnClickListener(radioClick1);
		 
	}
	
	
	
	
	/**
	 * Builds {"Party":{...}} from the current button texts and bound fields and passes it to
	 * partyCreate with this activity as callback. The reply arrives later through JniCallback.
	 */
	public void send()
	{
		JSONObject value = new JSONObject();
		 JSONObject param=new JSONObject();
		   try
		 {
		    param.put("subject", mTheme.getText());//主题
	    	 param.put("money", allpackgeCount.getText());
	    	 param.put("gift_number","10");
	    	 param.put("sex", mGender.getText());//性别
	    	 // A city text such as "P-C" splits into prov "P" and city "C". With no dash, the
	    	 // whole text becomes prov and city stays empty. split always returns at least one
	    	 // element, so prov always takes area[0].
	    	 String area[]=mArea.getText().toString().split("-");//意向城市
	    	 String prov="长沙";
	    	 String city="";
	    	 if(area.length>0)
	    	 {
	    	 prov=area[0];
	    	 }
	    	 if(area.length>1)
		   	 {
		   	 city=area[1];
		   	 }
	    	 else  if(area.length>1)
		   	 {
		   	 city="";
		   	 }
	    	
	    	 // An unlimited bound maps to a fixed number: age becomes 0 and height becomes 100 or
	    	 // 230. For example, ageDown "25" gives ageMin 25, and ageDown "不限" gives ageMin 0.
	    	 if(! ageDown.equals(mUnlimited))//用户年龄
	    	 { 
				 param.put("ageMin",Integer.valueOf(ageDown));// 年龄
		    	}
	    	 else
			 {
	    		 param.put("ageMin",0);
			 }
	    	
	    	 if(! ageUp.equals(mUnlimited))//用户年龄
	    	 { 
				 param.put("ageMax",Integer.valueOf(ageUp));// 年龄
		    	}
	    	 else
			 {
	    		 param.put("ageMax",0);
			 }
	    	
	    	 if(! heightDown.equals(mUnlimited))//用户最低身高
	    	 { 
				 param.put("heightMin",Integer.valueOf(heightDown));//最低身高
			 }
	    	 
	    	 else
			 {
				 param.put("heightMin",100);//最低身高
			 }
	    	 
	    	 if(! heightUp.equals(mUnlimited))//用户最高身高
	    	 {     
				 param.put("heightMax",Integer.valueOf(heightUp));//最高身高
			 }
	    	 
	    	 else
			 {
				 param.put("heightMax",230);//最高身高
			 }
	    	
	    	 param.put("prov", prov);  //城市
	    	 param.put("city", city);
	    	 param.put("marital",mMaritalstatus.getText());//婚姻状态
	    	 value.put("Party", param);
			}
		    
		   catch ( JSONException e )
	        {
	            e.printStackTrace();
	        }
	    
		   
		
		 Log.d(TAG, "value-"+value);
		   // The boolean result is not checked; success or failure is reported only through
		   // JniCallback.
		   partyCreate(value.toString(), this);
	}
	
	
	
	
	
	public native boolean partyCreate(String value, Object cb);
	
	private native boolean depositSave(String value, Object cb);
	
	private native boolean depositMoney(String value,Object cb);

	@Override
    	public void onPause()//当用户退出时
    	{
	super.onPause();
	// Runs each time the activity pauses, not only when it closes.
	NotAcceptMes();
    	}
	
	public native  boolean  NotAcceptMes();	
	
	@Override
	public void JniCallback(int ret, String data, int size, String type) 
	{
	Log.i("qianmo2","JniCallback-ret:"+ret+"-data:"+data+"-size:"+size+"---type=="+type);
    	Message msg = new Message();
    	msg.what = 2;
	// Only jni_partyCreate results get what 1. Every other type, including the depositSave result,
	// is handled as what 2, which expects a payString. The AliPay result comes as RQF_PAY.
	if(type.equals("jni_partyCreate"))
	{
	msg.what = 1;
	}
	msg.obj = data;		
    	mHandler.sendMessage(msg);
	}
	
	/**
	 * Dispatches on what: 0 for a search-style reply, 1 for a party creation result, 2 for a
	 * deposit reply carrying a payString, and RQF_PAY for the AliPay result string.
	 */
	Handler mHandler = new Handler()
    	{
	
	@Override
	public void handleMessage(Message msg)
	{
	super.handleMessage(msg);
	switch (msg.what)
	{
	case 0:
	{
	String	data=(String) msg.obj;
	CallbackMessage(data);
	}
	break;
	case 1:
	TanqoLoading.dismissDialog();
	JSONObject json;
	try
	{
	    json = new JSONObject((String) msg.obj);
	    // On "error", the server message is read from result.money[0]. An insufficient-balance
	    // message opens the top-up dialog with key 2, and entering an amount there leads to
	    // trueUpdate. Any other message, or JSON missing those keys, ends in a failure toast.
	    if(json.getString("code").equals("ok"))
	    {
	    Toast.makeText(SendBlindDateAct.this, "发送成功", Toast.LENGTH_LONG).show();
	    finish();
	    }
	    else if(json.getString("code").equals("error"))
	    {
	    String messgjson=json.getJSONObject("result").getJSONArray("money").getString(0);
	    Log.i("qianmo2","messgjson==="+messgjson);
	    if(messgjson.equals("账户余额不足."))
	    {
		diog.showDialogTwo("充值", "请输入充值金额",2);
	    }
	    else
	    {
	    Toast.makeText(SendBlindDateAct.this, "发送失败", Toast.LENGTH_LONG).show();
	    }
	      }
	} catch (JSONException e)
	{
	    e.printStackTrace();
	    Toast.makeText(SendBlindDateAct.this, "发送失败", Toast.LENGTH_LONG).show();
	 }
	break;
	case 2:
	    TanqoLoading.dismissDialog();
	    try
	    {
		JSONObject json2 = new JSONObject((String) msg.obj);
		if(json2.getString("code").equals("ok"))
	    	{
	    	    final String payString=json2.getJSONObject("result").getString("payString");
		    Log.d(TAG, "payString="+payString);
			// AliPay.pay blocks until the payment flow finishes, so it runs off the handler's
			// thread and posts its result back as RQF_PAY.
			new Thread()
			{
			@Override
			public void run()
			{
				
				AliPay alipay = new AliPay(SendBlindDateAct.this,mHandler);

				String result = alipay.pay(payString);
				Log.i(TAG, "result = " + result);
	
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
	
				mHandler.sendMessage(msg);
			}
			}.start();
		   }
		
	   } 
	    catch (JSONException e)
        {
            e.printStackTrace();
        }
	    break;
	case RQF_PAY:
	    Result result = new Result((String) msg.obj);
	    // The duration value 1 equals Toast.LENGTH_LONG.
	    Toast.makeText(SendBlindDateAct.this, result.getTipByCode(result.getResultStatus()), 1).show();
	}
	}
	};

	
	
	
    	/**
    	 * Parses a reply by its "code" field. A missing or unparsable code shows a data error tip.
    	 * "ok" opens SearchResultActivity with the "result" string under the "json" extra. "error"
    	 * shows the messages from the "mobile" array inside the "error" JSON string.
    	 */
    	private void CallbackMessage(String data)
    	{
    		JSONObject json = null;
    		String ret = null;
		try
		{
		    json = new JSONObject(data);
		    ret = json.getString("code");       
		}
		catch (JSONException e)
		{
		    e.printStackTrace();
		}
    	
    		if(ret == null)
    		{
    			Constant.ShowTipDialog(this,getString(R.string.DataError));
    		}
    		else if(ret.equals("ok"))
		{
		    String result = "";
		    try         
			{
				result = json.getString("result");	        
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	    
			Intent intent;
			//搜索结果
			 intent=new Intent(this,SearchResultActivity.class);
			Bundle bundle= new Bundle();
        		bundle.putString("json", result );
       	    	intent.putExtras(bundle);
       	    	startActivity(intent);
		    
		}
    		else if(ret.equals("error"))
    		{
    			if(json != null)    		
		    	{
		        String error = null;
		        String tip = null;
		        try
		        {
		    		error = json.getString("error");
		                JSONObject jsReason = new JSONObject(error);	                
		                JSONArray jaFrom = jsReason.getJSONArray("mobile");
		                
		                int iLength = jaFrom.length();
		                for (int i = 0; i < iLength; i++)
		                {
		                    // Joins entries with newlines but adds none after the last one, so
		                    // ["a","b"] gives "a\nb". An empty array leaves tip null, and no
		                    // dialog is shown.
		                    tip = (tip == null ? "" : tip) + jaFrom.getString(i);
		                    
		                    if((i+1) < iLength)
		                    {
		                        tip += "\n";
		                    }
		                }
		            
		        	if(tip != null)
		        	{
		        		Constant.ShowTipDialog(this,tip);
		        	}
		                
		        }
		        catch (JSONException e)
		        {
		            e.printStackTrace();
		        }    
		        
		    	}
    		}    	
    	}

	
	/**
	 * Routes a picker result to the button that matches its type. Types not listed here, including
	 * any height type, are ignored.
	 */
	@Override
	public void select(SelectType type, String selectStr)
	{
		if(type == SelectType.E_gender)
		{
			mGender.setText(selectStr);
		}
		else if(type == SelectType.E_goal)
		{
			mTheme.setText(selectStr);
		}
		else if(type == SelectType.E_age)
		{
			mage.setText(selectStr);
		}
		else if(type == SelectType.E_Area)
		{
			mArea.setText(selectStr);
		}
		else if(type == SelectType.E_Maritalstatus)
		{
			mMaritalstatus.setText(selectStr);
		}
		
	}

	
	
    	/**
    	 * Opens a multi-choice dialog. On confirm, it sends the checked labels, each followed by
    	 * two spaces, to the listener under its type.
    	 */
    	class CheckBoxClickListener implements android.view.View.OnClickListener 
    	{
	private String[] mItem;
	/**
	 * Never assigned, so the dialog opens with nothing pre-checked each time.
	 */
	private boolean mAreaState[] ;
	private Context mContext;
	private String mStr;
	private SelectType mType;
	private ISelectListenter mSelect;
	private ListView  areaCheckListView;
	CheckBoxClickListener(Context contex, String str, String[] item, ISelectListenter s, SelectType t)
	{
		mContext = contex;
		mType = t;
		mStr = str;
		mItem = item;
		mSelect = s;
	}
		
	@Override
	public void onClick(View v)
	{
	     	AlertDialog ad = new AlertDialog.Builder(mContext)
			     .setTitle(mStr)
			     .setMultiChoiceItems(mItem, mAreaState, new DialogInterface.OnMultiChoiceClickListener(){
				 @Override
					    public void onClick(DialogInterface dialog,int whichButton, boolean isChecked) 
				 {			
				 }		
			}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
	
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
				String s = "";
				  for (int i=0; i<mItem.length; i++) 
				  {
				  // Checked positions are read from the dialog's own ListView, which holds the
				  // state as ticked, because the item listener above does nothing.
				  if (areaCheckListView.getCheckedItemPositions().get(i)) 
				  {
				      s += areaCheckListView.getAdapter().getItem(i) + "  ";
				  }
				  else
				  {
				  areaCheckListView.getCheckedItemPositions().get(i, false);
				  }				
				}
							// If nothing is checked, select is not called and the button keeps its
							// previous text.
							if (!s.equals("")) 
							 {
							 mSelect.select(mType, s);
							 }
							 
							 dialog.dismiss();
			}
			}).setNegativeButton("取消", null).create(); 
	
			// Taken after create and before show. The confirm handler runs only after a click, by
			// which point this reference is set.
			areaCheckListView = ad.getListView();
			ad.show();}}
	
	
	//单选对话框监听
	class RadioOnClick implements DialogInterface.OnClickListener 
    	{
	private int index;
	private ISelectListenter mSelect;
	private SelectType mType;
	private String []  mItem;
	public  RadioOnClick(int index, ISelectListenter s, String[] i, SelectType t)
	{
		this.index=index;
		mSelect = s;
		mItem=i;
		mType = t;
		
	}

	public  void setIndex(int index)
	{
		this.index=index;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public void  onClick(DialogInterface dialog,  int whichButton)
	{
	setIndex(whichButton);
	// index was just set from whichButton, so the label matches the row tapped.
	mSelect.select(mType, mItem[index]);
	dialog.dismiss();
	}

	    	}
	
	//单选对话框创建的类
	class RadioClickListener implements android.view.View.OnClickListener 
    	{

		private Context mContext;
		private RadioOnClick mradioOnClick;
		private String mStr;
		private  String  [] mItem;
		RadioClickListener(Context context, String str, String[]item, RadioOnClick r)
		{
			mContext = context;
			mItem = item;
			mradioOnClick = r;
			mStr = str;		
		}
		@Override
		public void onClick(View v)
		{
			AlertDialog ad = new AlertDialog.Builder(mContext)
			     .setTitle(mStr)
			     .setSingleChoiceItems(mItem,mradioOnClick.getIndex(), mradioOnClick).create(); 
			ad.show();
		}

    	}
	
	
	
	@Override
	public void finish()
	{
		super.finish();
		// Applied after super.finish(), so every exit path, including the back button and a
		// successful send, uses the slide animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void selectHeight(int key, String height)
	{
		if(key==3)
		{
			allpackgeCount.setText(height+"元");//红包总金额  
			allpackgeCount.setTextColor(getResources().getColor(R.color.red));
		}
		else if(key==2)
		{
		Height.setText(height);
		}
		
	}
	
	//选择用户年龄
    	@Override
    	public void selectAge(int key,String downString, String upString)
    	{
	mage.setEnabled(true);
	Height.setEnabled(true);
	if(downString.equals("null")&&upString.equals("null"))
	{	    
	}
	else
	{
	     if(key==1)      //年龄
	     {
	    ageDown=  downString;
	    ageUp=  upString;
	    // The unit suffix goes only on a bounded end. For example, "20" and "不限" display as
	    // "20岁-不限", and "20" and "30" as "20岁-30岁".
	    if(downString.equals(mUnlimited)&&upString.equals(mUnlimited))
	    {
	    mage.setText(downString+"-"+upString);
	    }
	    else if(!downString.equals(mUnlimited)&&upString.equals(mUnlimited))
	    {	
	    mage.setText(downString+"岁"+"-"+upString);
	    }
	    else if(downString.equals(mUnlimited)&&!upString.equals(mUnlimited))
	    {
	    mage.setText(downString+"-"+upString+"岁");
	    }
	    else
	    {
	    mage.setText(downString+"岁-"+upString+"岁");	
	    }
	    }
	    
	    else
	    {
    	   // Any key other than 1 is treated as height and overwrites the height bounds that send
    	   // reads.
    	   heightDown=  downString;
    	   heightUp=  upString;
	    if(downString.equals(mUnlimited)&&upString.equals(mUnlimited))
	    {
	    Height.setText(downString+"-"+upString);
	    }
	    else if(!downString.equals(mUnlimited)&&upString.equals(mUnlimited))
	    {	
	    Height.setText(downString+"cm"+"-"+upString);
	    }
	    else if(downString.equals(mUnlimited)&&!upString.equals(mUnlimited))
	    {
		Height.setText(downString+"-"+upString+"cm");
	    }
	    else
	    {
		Height.setText(downString+"cm-"+upString+"cm");	
	    }
	}
	}
    	
    	}

	@Override
	public void trueUpdate(int key,String value)
	{
		 if(key==2)
		{
		Log.i("qianmo2","value"+value);
		// With no Alipay app installed, nothing is sent and no message is shown.
		if(Constant.alipayIsInstalled(this))
		{
		
		    depositSave("{\"DepositSave\":{\"money\":\""+value+"\"}}",SendBlindDateAct.this);
		 }
		
		}	
	}
}
