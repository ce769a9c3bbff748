/*
 * Lets the user bind a phone number through a fixed code shown on screen. The send button opens an
 * SMS composer with that code as the body, and the check button asks Net.checkCode whether the
 * binding went through for the typed number. Both buttons first run isMobile on the field and stop
 * with a toast when it fails. The check runs on a new thread: an empty reply closes the screen
 * after a success toast, and any other reply is shown as a toast.
 */
package cn.wellevex.forestlocation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.Net;

public class BindTelActivity extends BaseActivity {
    private String tag = "BindTel";

    /**
     * The same value is shown in txt_code, used as the SMS body and passed to Net.checkCode, so
     * all three stay in step only while this one field is used.
     */
    String code = "绑定手机";
    EditText edt_tel;
    TextView txt_code;
    TextView btn_sent;
    Button btn_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindtel);

        mContext = BindTelActivity.this;
        try {

            //find
            edt_tel = findViewById(R.id.edt_tel);
            txt_code = findViewById(R.id.txt_code);
            btn_sent = findViewById(R.id.btn_sent);
            btn_check = findViewById(R.id.btn_check);
            //设置验证码
            txt_code.setText(code);
            //发送短信
            btn_sent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        String mobiles = edt_tel.getText().toString();
                        // Validation runs on each click, not on typing, so an empty or malformed
                        // field only shows a toast and returns before any SMS intent is built.
                        if (!isMobile(mobiles)){
                            ToastLong("请输入正确的手机号码");return;
                        }
                        // sendSMS only opens a prefilled composer addressed to this fixed number;
                        // the user still has to press send in the messaging app.
                        sendSMS("10000000000",code);
                    }catch (Exception ex){
                        Logs.addLog(tag,ex);
                    }
                }
            });
            //检测是否绑定
            btn_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Declared final so the Runnable below can capture it after this click
                        // handler returns.
                        final String tel=edt_tel.getText().toString();
                        if (!isMobile(tel)){
                            ToastLong("请输入正确的手机号码");return;
                        }

                        //开启线程，检测是否绑定
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String  result = Net.checkCode(tel,code);
                                    // An empty reply counts as success; any other text is treated
                                    // as a message for the user and the screen stays open.
                                    if (result.equalsIgnoreCase("")){
                                        ToastLong("成功绑定手机号");
                                        finish();
                                    }else {
                                        ToastLong(result);
                                    }
                                }catch (Exception ex){
                                    Logs.addLog(tag,ex);
                                }
                            }
                        });
                        thread.start();
                    }catch (Exception ex){
                        Logs.addLog(tag,ex);
                    }
                }
            });

        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    /**
     * 唤起短信应用
     */
    private void sendSMS(String phoneNumber,String message){
        //创建Uri
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        //创建Intent对象
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        //设置短信内容
        sendIntent.putExtra("sms_body",message);
        startActivity(sendIntent);
    }

    /**
     * 验证手机号是否合法
     */
    private boolean isMobile(String mobiles) {
        // Null and empty input both return false here, before the regex runs.
        if (TextUtils.isEmpty(mobiles))
            return false;
        // matches() must fit the whole string, so only exactly 11 digits starting with 1 pass:
        // "12345678901" passes, while "1234567890" (10 digits) and "02345678901" fail.
        String telRegex = "[1]\\d{10}";// "[1]"代表1位首位为1的数字，"\\d{10}"代表10位数字
        return mobiles.matches(telRegex);
    }
}
