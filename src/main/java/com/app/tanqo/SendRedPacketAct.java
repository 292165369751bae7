/*
 * Screen for sending a red packet. The user picks a theme in a multi-choice dialog and an amount
 * in a TanqoAlertDialog, and the send button checks both before passing a JSON request to the
 * native SendRedPacket call. Native replies arrive in JniCallback, which turns the callback name
 * into a message code and posts it to handler. A "jni_SendRedPacket" reply shows success, or on a
 * short-balance error opens a recharge dialog whose input goes through trueUpdate to depositSave.
 * Any other reply is read as a payment order: its payString is paid through AliPay on a worker
 * thread, and mHandler toasts the outcome.
 */
package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.app.tanqo.widget.PopwindowUtils;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketAct  extends Activity  implements ISelectListenter,
                                                            PopwindowUtils.selectListener,IJniRegister,
                                                            TanqoAlertDialog.updateListener
{
    private static String TAG = "SendRedPacketAct";
    /**
     * Subject sent with the packet. It starts as the Unlimited string and is replaced by the
     * chosen themes with their spaces removed.
     */
    private String mThemeText;
    /**
     * Amount as typed in the amount dialog. Only trueUpdate with key 1 sets it, so it stays null
     * until then.
     */
    private String mMoney;
    /**
     * Receiver id from the "uid" extra, sent as gift_id. It stays null if the extra is missing.
     */
    private String mUid;
    //金额bogbtn控件
    private Button allpackgeCount;
    //目标bogbtn控件
    private Button mTheme;
    //交友目标bogbtn控件
    private Button mArea;
    //婚恋状态bogbtn控件
    private Button mMaritalstatus;
    private PopwindowUtils window;
    /**
     * Serves both numeric prompts: key 1 asks for the packet amount and key 2 for a recharge
     * amount, and trueUpdate tells them apart by that key.
     */
    private TanqoAlertDialog diog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_send_red_packet);
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                mUid = bundle.getString("uid");
            }
        }
        window = new PopwindowUtils(this);
        diog   = new TanqoAlertDialog("充值", "绑定", "取消", this);
        diog.setUpdateListener(this);
        window.setOnSelectListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.sendPacket));
        allpackgeCount = (Button)findViewById(R.id.allpackgeCount);
        
        Button search = (Button) findViewById(R.id.btn_search);
        
        search.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v)
            {
            	
            }
        });
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Checks run in the order theme, amount text, then parsed amount, and only a whole
            	// number from 1 to 1000 reaches sendPacket. For example, "0" gets the above-zero
            	// toast, "1001" gets the limit toast, and "12.5" or a null mMoney fails to parse
            	// and gets "金额错误".
            	if(!mTheme.getText().equals("")){
            		if(!allpackgeCount.getText().equals("")){
            			
            			try {
	                		int jine=Integer.valueOf(mMoney);
	                		if (jine<=0) {
	                			Toast.makeText(SendRedPacketAct.this,"金额必须大于0元", Toast.LENGTH_LONG).show();
							}else if (jine>1000) {
								Toast.makeText(SendRedPacketAct.this,"金额不能大于1000元", Toast.LENGTH_LONG).show();
							}else {
		            			// The loading dialog opened here is closed in handler once the
		            			// native reply comes back.
		            			TanqoLoading.showLoadingDialog(SendRedPacketAct.this);
		            			sendPacket();
							}
						} catch (Exception e) {
							Toast.makeText(SendRedPacketAct.this,"金额错误", Toast.LENGTH_LONG).show();
						}
            
            		}else {
            			Toast.makeText(SendRedPacketAct.this,"请输入金额", Toast.LENGTH_LONG).show();
					}
            	}else {
            		Toast.makeText(SendRedPacketAct.this,"请选择主题", Toast.LENGTH_LONG).show();
				}
            }
        });
        findViewById(R.id.allpackgeCount).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Key 1 marks this as the amount prompt, so the entered value reaches mMoney
            	// through trueUpdate.
            	diog.showDialogTwo(getString(R.string.redPackgedjine), getString(R.string.myCapita_inputred), 1);
            }
        });
        findViewById(R.id.bilin_shuoming).setOnClickListener(new View.OnClickListener()
        {	
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SendRedPacketAct.this, RedPacketExplainAct.class);
				startActivity(i);
			}
		});
        // 目标选择
        mThemeText = getString(R.string.Unlimited);
        mTheme = (Button) findViewById(R.id.mTheme);
        //交友目标
        String[] item = { getString(R.string.Appointments),
        		          getString(R.string.Marriageandlove) };
        // The listener reports the chosen goals back through select with SelectType.E_goal.
        CheckBoxClickListener cbox = new CheckBoxClickListener(
                this, getString(R.string.goal), item, this,
                SelectType.E_goal);
        mTheme.setOnClickListener(cbox);
      

    }
    
    /**
     * Builds {"Gift":{"gift_id","subject","money","message"}} from the fields and passes it to the
     * native call, with this activity as the context for the reply. org.json's put drops a key
     * whose value is null, so a missing uid leaves out gift_id instead of sending null.
     */
    public void sendPacket()
    {
        JSONObject param = new JSONObject();
    	JSONObject value = new JSONObject();
    	try {
    		param.put("gift_id", mUid);
    		param.put("subject", mThemeText);
    		param.put("money", mMoney);
    		param.put("message", "不需要填写");
			value.put("Gift", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.d(TAG, "JSONObject = " + value);
        SendRedPacket(value.toString(), this);
    }
    

    /**
     * Opens a multi-choice dialog over mItem. On OK it joins the text of every checked row, each
     * followed by a space, and passes the result to mSelect with mType; for example, checking only
     * the second row yields that item plus one trailing space.
     */
    class CheckBoxClickListener implements View.OnClickListener
    {
        private Context mContext;
        private SelectType mType;
        private String mStr;
        private String[] mItem;
        private ISelectListenter mSelect;

        CheckBoxClickListener(Context contex, String str, String[] item,
                ISelectListenter s,  SelectType t)
        {
            mContext = contex;
            mType = t;
            mStr = str;
            mItem = item;
            mSelect = s;
        }
        @Override
        public void onClick(View arg0)
        {
            AlertDialog ad = new AlertDialog.Builder(mContext).setTitle(mStr)
                    .setMultiChoiceItems(mItem, mAreaState, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton,
                                boolean isChecked)
                        {
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String s = "";
                            for (int i = 0; i < mItem.length; i++)
                            {
                                // Checked state is read from the dialog's own ListView, which is
                                // captured after create() and before show(), so it is set by the
                                // time OK can be tapped.
                                if (areaCheckListView.getCheckedItemPositions().get(i))
                                {
                                    s += areaCheckListView.getAdapter().getItem(i) + " ";
                                }
                                else
                                {
                                    areaCheckListView.getCheckedItemPositions().get(i, false);
                                }
                            }
                            // select runs only when at least one item is checked.
                            if (!s.equals(""))
                            {
                                mSelect.select(mType, s);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", null).create();

            areaCheckListView = ad.getListView();
            ad.show();
        }

        private boolean[] mAreaState;
        private ListView areaCheckListView;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        NotAcceptMes();
    }

    @Override
    public void select(SelectType type, String selectStr)
    {
        // Only E_goal is handled. The button shows the joined text as given, while the subject
        // keeps it with all spaces removed, e.g. "A B " becomes "AB".
        if (type == SelectType.E_goal)
        {
            mThemeText = selectStr.replace(" ", "");
            mTheme.setText(selectStr);
        }
        
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // The slide animation applies to every way this screen closes, including the back button.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void selectHeight(int key, String height)
    {
    }

    @Override
    public void selectAge(int key, String downString, String upString)
    {
    }


    @Override
    public void JniCallback(int ret, String data, int size, String callback)
    {
        Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size + "-callback:" + callback);
        // Any callback name other than "jni_SendRedPacket" leaves what at 0, which handler treats
        // as a payment order.
        int what = 0;
        if(callback.equals("jni_SendRedPacket"))
        {
        	what = 1;
        }
        // The reply is forwarded to handler so that toasts and dialogs run on the looper of the
        // thread that built the activity, not on the thread of this callback.
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        handler.sendMessage(msg);
    }
    
    /**
     * Created with the activity, so it runs on that thread's looper. Both cases close the loading
     * dialog first.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(final android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case  0:
                {
                	TanqoLoading.dismissDialog();	
                	try 
                	{
						// A "code" of "ok" with result.payString starts payment. Any other code is
						// ignored, and malformed JSON is only logged.
						JSONObject json = new JSONObject((String)msg.obj);
						if(json.getString("code").equals("ok"))
						{
							final String payString = json.getJSONObject("result").getString("payString");
							Log.d(TAG, "payString="+payString);
							// AliPay.pay runs on a new thread, and its returned string is posted
							// to mHandler as RQF_PAY.
							new Thread() 
							{
								public void run() 
								{
									AliPay alipay = new AliPay(SendRedPacketAct.this, mHandler);
									String result = alipay.pay(payString);
									Log.i(TAG, "result = " + result);
									Message msg = new Message();
									msg.what = RQF_PAY;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							}.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	break;
                }
                case  1:
                {
                	TanqoLoading.dismissDialog();
                	try 
                	{
						JSONObject json = new JSONObject((String)msg.obj);
						if(json.getString("code").equals("ok"))
						{
							Toast.makeText(SendRedPacketAct.this, "发送成功", Toast.LENGTH_LONG).show();
						}
						else if(json.getString("code").equals("error"))
						{
							// The error text is the first entry of result.money. Only the exact
							// balance message opens the recharge dialog with key 2; any other text
							// toasts a failure.
							String messgjson=json.getJSONObject("result").getJSONArray("money").getString(0);
							Log.i("qianmo2", "messgjson==="+messgjson);
							if (messgjson.equals("账户 资金不足.")) {
								diog.showDialogTwo("充值", "请输入充值金额", 2);
							
							}else {
								Toast.makeText(SendRedPacketAct.this, "发送失败", Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SendRedPacketAct.this, "发送失败", Toast.LENGTH_LONG).show();
					}
                	break;
                }
                default:
                {
                    break;
                }
            }
        };
    };
    /**
     * RQF_PAY equals 1, the same as the send-reply code in handler, but the two values go to
     * different handlers.
     */
    private final int RQF_PAY = 1;
    private final int RQF_LOGIN = 2;
    Handler mHandler = new Handler()
	{
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) 
		{
			// The posted string is wrapped in Result, and the tip for its status is toasted for
			// both the pay and the login code.
			Result result = new Result((String) msg.obj);
			switch (msg.what) 
			{
				case RQF_PAY:
				case RQF_LOGIN:
				{
					Toast.makeText(SendRedPacketAct.this, result.getTipByCode(result.getResultStatus()), Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		};
	};
    
	private native boolean NotAcceptMes();
	@Override
	public void trueUpdate(int key, String value) 
	{
		// Key 2 comes from the recharge dialog. The value is placed as a string into
		// {"DepositSave":{"money":value}}, e.g. "50" gives {"DepositSave":{"money":"50"}}, and is
		// sent only when Alipay is installed; otherwise nothing happens.
		if(key == 2)
		{
			if(Constant.alipayIsInstalled(this))//是否支持支付宝支付
			{
				depositSave("{\"DepositSave\":{\"money\":\""+value+"\"}}",this);
			}
		}
		else  if(key == 1)
		{
			// Key 1 stores the raw amount for later validation and shows it with a yuan suffix,
			// e.g. "20" shows as "20元".
			mMoney = value;
			allpackgeCount.setText(value+"元");
		}
		
	}
	private native boolean SendRedPacket(String json, Object context);
	private native boolean depositSave(String json, Object context);
	private native boolean depositMoney(String json, Object context);
}
