/*
 * Shows an information screen drawn over a blurred image of the screen behind it. It sets
 * NanumGothic fonts on five text views, with the bold face on the first. One icon places a phone
 * call, and the other opens the SMS composer with the device model, manufacturer, OS release and
 * app version already filled in.
 */
package co.elnera.alio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;

public class User_Information extends Activity {

    //폰트
    Typeface typeface;
    Typeface typeface2;

    //정보텍스트
    TextView tv_infor_text1,tv_infor_text2,tv_infor_text3,tv_infor_text4,tv_infor_text5;

    ImageView iv_user_call;
    ImageView iv_user_email;

    String appVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_userinformation);

        // The screen behind is blurred and set as this activity's background with alpha 80.
        BlurBehind.getInstance()
                .withAlpha(80)
                .setBackground(this);

        //================== 폰트 =======================//
        typeface = Typeface.createFromAsset(getAssets(),"NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(),"NanumGothicBold.ttf");

        //======================정보텍스트
        tv_infor_text1 = (TextView)findViewById(R.id.tv_infor_text1);
        tv_infor_text2 = (TextView)findViewById(R.id.tv_infor_text2);
        tv_infor_text3 = (TextView)findViewById(R.id.tv_infor_text3);
        tv_infor_text4 = (TextView)findViewById(R.id.tv_infor_text4);
        tv_infor_text5 = (TextView)findViewById(R.id.tv_infor_text5);


        tv_infor_text1.setTypeface(typeface2);
        tv_infor_text2.setTypeface(typeface);
        tv_infor_text3.setTypeface(typeface);
        tv_infor_text4.setTypeface(typeface);
        tv_infor_text5.setTypeface(typeface);

        //==================전화
        iv_user_call = (ImageView)findViewById(R.id.iv_user_call);
        iv_user_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly without the dialer's confirmation, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:010-1234-5678"));
                        startActivity(intent);
            }
        });

        //=====================이메일
        iv_user_email = (ImageView)findViewById(R.id.iv_user_email);
        iv_user_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                try {
                    // The version is read on every click. If the lookup fails, appVer keeps its
                    // last value, which is null on the first click, and the text shows "null".
                    PackageInfo i = getPackageManager().getPackageInfo(
                            getApplicationContext().getPackageName(), 0);
                    Log.i("version", i.versionName);
                    appVer = i.versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The body is framed by "-----" lines and lists model, manufacturer, OS release
                // and app version, one per line.
                String textmail = "-----\n"+"(기본정보)"+"기기명:"+Build.MODEL+"\n"+"제조사:"+Build.MANUFACTURER+"\n"+"O.S버전:"+Build.VERSION.RELEASE+"\n"+"App버전:"+appVer+"\n"+"-----";
                // An ACTION_VIEW intent with an "sms:" URI and the "sms_body" extra opens a
                // messaging app with the recipient and body filled in.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);

                sendIntent.setData(Uri.parse("sms:010-1234-5678"));
                sendIntent.putExtra("sms_body", textmail);

                startActivity(sendIntent);



            }
        });

    }
}
