/*
 * Plays a bundled intro video behind the login and sign-up buttons, or goes straight to the main
 * screen when the SDK already reports a logged-in user. A Handler polls playback to hold the video
 * on a late frame. Completion or any button click swaps the video for the logo and cancels that
 * polling. Login is launched with request code 3, and a "remove" value in the returned "key_r"
 * extra opens the main screen and closes this one.
 */
package com.tuya.appsdk.sample.user.login;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.appsdk.sample.user.register.UserRegisterActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * login main activity
 *
 */
public
class LoginMainActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_logo;
    private VideoView video_view_lunch;
    private Handler handler=new Handler();

    /**
     * 视频播放
     */
    private Runnable runnable=new Runnable() {

        @Override
        public
        void run() {
            if(video_view_lunch.isPlaying()&&video_view_lunch.getCurrentPosition()>=5300){
                //播放到哪个位置
                video_view_lunch.pause();//停止播放
                handler.removeCallbacks(runnable);
            }else{
                handler.postDelayed(runnable,300);
            }
        }
    };

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(TuyaHomeSdk.getUserInstance().isLogin()){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.login_main);
        Button btn_login = findViewById(R.id.btn_login); //login button
        Button btn_sign_up = findViewById(R.id.btn_sign_up); //sign up button
        btn_login.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);

        // 加载logo
        ll_logo = findViewById(R.id.ll_logo);
        // The logo stays hidden while the video plays; it is shown on completion or on the first
        // button click.
        ll_logo.setVisibility(View.GONE);

        // 加载video
        video_view_lunch = findViewById(R.id.video_view_lunch);

        // 准备播放
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.start;
        video_view_lunch.setVideoURI(Uri.parse(uri));//视频控件将要播放raw文件夹下的某个视频

        // 开始播放
        video_view_lunch.start();//开始播放
        // The first check runs 300 ms after start, matching the runnable's own interval.
        handler.postDelayed(runnable,300);//定时检查播放进度

        video_view_lunch.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                video_view_lunch.setVisibility(View.GONE);
                ll_logo.setVisibility(View.VISIBLE);
                // Playback ended by itself, so the pending poll is dropped to keep it from
                // rescheduling indefinitely.
                handler.removeCallbacks(runnable);
            }
        });

    }

    @Override
    public
    void onClick(View v) {
        // Only the first click after launch does this swap, since the video stays gone afterwards.
        if(video_view_lunch.getVisibility()==View.VISIBLE){
            video_view_lunch.setVisibility(View.GONE);
            video_view_lunch.pause();
            handler.removeCallbacks(runnable);
            ll_logo.setVisibility(View.VISIBLE);
        }
        if(v.getId()==R.id.btn_login){
            startActivityForResult(new Intent(this, UserLoginActivity.class),3);

        }else if(v.getId()==R.id.btn_sign_up){
            startActivity(new Intent(this, UserRegisterActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued poll so the Handler does not run the runnable after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UserLoginActivity puts "remove" after a successful login and "back" when the user
        // leaves, so only a login success reaches the main screen.
        if(data.getStringExtra("key_r")!=null&&data.getStringExtra("key_r").equals("remove")){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
