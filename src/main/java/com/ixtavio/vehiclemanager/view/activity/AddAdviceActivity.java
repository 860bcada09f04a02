/*
 * Sends a feedback text for the current user. The confirm button rejects empty input, shows a
 * progress dialog and posts the text with the user id from AccountManager through
 * OtherRequest.addAdvice. The AddAdviceRequire callback closes the dialog, then either finishes
 * the screen on success or shows the server alert or a fallback message.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.other.AddAdviceRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 用户反馈-意见提交界面
 */

public class AddAdviceActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initComponent();
    }

    private void initComponent()
    {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener()
        {
            @Override
            public void onLeftClicked()
            {
                finish();
            }

            @Override
            public void onRightClicked()
            {

            }
        });

        final EditText editText = (EditText) findViewById(R.id.add_advice_edit);

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String content = editText.getText().toString();
                // Only an empty string is rejected; input made only of spaces still goes through.
                if (TextUtils.isEmpty(content))
                {
                    showToast("请输入内容");
                    return;
                }

                // The dialog is shown before the request and dismissed first in the callback,
                // whatever the result.
                showDialog("数据提交中");
                AddAdviceRequire require = new AddAdviceRequire()
                {
                    @Override
                    public void onAddAdvice(boolean result, String alert)
                    {
                        dismissDialog();
                        // On failure the screen stays open with the text kept, so the user can
                        // submit again.
                        if (result)
                        {
                            showToast("提交成功");
                            finish();
                        }
                        else
                        {
                            if (TextUtils.isEmpty(alert))
                            {
                                showToast("数据提交失败");
                            }
                            else
                            {
                                showToast(alert);
                            }
                        }
                    }
                };
                // The user id is read at tap time, and the require object carries both fields into
                // addAdvice.
                require.setUserID(AccountManager.instance().getUserID());
                require.setContent(content);
                new OtherRequest().addAdvice(require);
            }
        });
    }
}
