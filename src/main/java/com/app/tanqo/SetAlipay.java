/*
 * Edits one text value that is either an Alipay account or a payee name, depending on whether the
 * "key" int extra is 1. The field is prefilled from the "name" extra. A non-empty entry is
 * returned to the caller with result code 1 in the "key" extra, and an empty one turns the prompt
 * red.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.TanQoApplication;

public class SetAlipay extends Activity
{
    private EditText mPwd1;
    
    //文本提醒控件
	private TextView textID;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alipay);
        mPwd1 = (EditText) findViewById(R.id.et_pwd1);
        TextView text = (TextView) findViewById(R.id.tvTitle);
        textID = (TextView) findViewById(R.id.textID);
        mPwd1.setText(getIntent().getStringExtra("name"));
        // Any key other than 1, including a missing extra read as 0, selects the payee-name
        // labels.
        if(getIntent().getIntExtra("key", 0) == 1 )
        {
        	textID.setText(R.string.zhifubaomingcheng);
        	text.setText(getString(R.string.wirte_zhifubao));
        }
        else
        {
        	text.setText(getString(R.string.wirte_name));
            textID.setText(R.string.shoukuanrenname);
        }
        TanQoApplication app = (TanQoApplication) getApplication();
        app.pushActivity(this);
        findViewById(R.id.btn_true).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                	if(!mPwd1.getText().toString().equals(""))
                	{
                		Intent i = new Intent();
                        i.putExtra("key", mPwd1.getText().toString());
                        // The result extra reuses the name "key", but it holds the entered text,
                        // not the mode number.
                        setResult(1, i);
                        finish();
                	}
                	else
                	{
                		// The empty-field prompt uses the same mode test as the labels.
                		if(getIntent().getIntExtra("key", 0) == 1 )
                        {
                            textID.setText("请填写支付宝账号");
                        }
                        else
                        {
                            textID.setText("请填写姓名");
                        }
        				textID.setTextColor(Color.RED);
                	}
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
    }
}
