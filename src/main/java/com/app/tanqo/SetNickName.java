/*
 * Edits the nickname. The field is prefilled from the "nickname" extra when that extra is present
 * and non-empty. Confirming a non-empty entry returns it in the "nickname" extra with result code
 * 1, while an empty entry keeps the screen open with a red prompt. Back closes the screen without
 * setting a result.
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

public class SetNickName extends Activity
{
    private EditText mNickName;
    
    //文本提醒控件
	private TextView textID;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_nick_name);
        mNickName = (EditText) findViewById(R.id.et_pwd1);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.wirte_nick_name));
        textID = (TextView) findViewById(R.id.textID);
        if(getIntent() != null)
        {
        	String nickname = getIntent().getStringExtra("nickname");
        	if(nickname != null && !nickname.equals(""))
        	{
        		mNickName.setText(nickname);
        	}
        }
        TanQoApplication app = (TanQoApplication) getApplication();
        app.pushActivity(this);
        findViewById(R.id.btn_true).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                	// Only an empty string is rejected, so whitespace-only text is accepted as a
                	// nickname.
                	if(!mNickName.getText().toString().equals(""))
                	{
                		Intent i = new Intent();
                        i.putExtra("nickname", mNickName.getText().toString());
                        // The caller receives result code 1, which is neither Activity.RESULT_OK
                        // nor RESULT_CANCELED.
                        setResult(1, i);
                        finish();
                	}
                	else
                	{
                		textID.setText("请填写昵称");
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
