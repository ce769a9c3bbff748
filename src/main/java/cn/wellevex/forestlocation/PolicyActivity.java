/*
 * Shows the user agreement with clickable links and two buttons that share one listener. Agreeing
 * stores the policy flag and reopens FirstActivity, which checks that flag on start; disagreeing
 * only closes this screen.
 */
package cn.wellevex.forestlocation;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

public class PolicyActivity extends BaseActivity {
    private String tag = "PolicyActivity";
    TextView txt_content5;
    TextView btn_disagree;
    TextView btn_agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        mContext = PolicyActivity.this;
        try{
            txt_content5 = findViewById(R.id.txt_content5);
            // LinkMovementMethod makes the links in txt_content5 respond to taps.
            txt_content5.setMovementMethod(LinkMovementMethod.getInstance());

            btn_disagree = findViewById(R.id.btn_disagree);
            btn_disagree.setOnClickListener(clickListener);
            btn_agree = findViewById(R.id.btn_agree);
            btn_agree.setOnClickListener(clickListener);

        }catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Both buttons share this listener. Disagree only closes this screen; agree stores policy
     * "1" and goes back to FirstActivity.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // Any view other than btn_agree takes the disagree path.
                if (v.getId() != R.id.btn_agree){
                    finish();
                    return;
                }
                // Written before FirstActivity starts, so its policy check passes this time; this
                // uses the StaticClass.settingHelper that FirstActivity created.
                StaticClass.settingHelper.putSetting("policy","1");

                Intent intent = new Intent(mContext, FirstActivity.class);
                startActivity(intent);
                finish();

            }catch (Exception ex){
                Logs.addLog(tag, ex);
            }
        }
    };
}
