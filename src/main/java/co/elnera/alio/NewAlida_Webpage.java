/*
 * Shows one of three server pages in a WebView, picked by the "webcheck" extra, with a loading
 * dialog over each page load. The app cache directory and the WebView cache are cleared in both
 * onCreate and onDestroy. The back key walks the WebView history before closing the activity.
 */
package co.elnera.alio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

// 공지, 사용설명서, 서비스소개 표시 하는 페이지

public class NewAlida_Webpage extends Activity{

	RelativeLayout re_webpage_back; // 백 클릭
	TextView tv_webpage_title; // 웹 페이지 타이틀
	Intent geti;
	Typeface typeface, typeface2;
	Loading_Dialog loading_dialog;
	WebView wv_webpage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_webpage);
		
		geti = getIntent();
		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		
		re_webpage_back = (RelativeLayout) findViewById(R.id.re_webpage_back); // 백 클릭
		re_webpage_back.setOnClickListener(backpageClick);
		
		tv_webpage_title = (TextView) findViewById(R.id.tv_webpage_title); // 타이틀
		tv_webpage_title.setTypeface(typeface2);
		
		// 캐시 삭제
		clearApplicationCache(null);
		
		wv_webpage = (WebView) findViewById(R.id.wv_webpage); // 웹뷰
		wv_webpage.clearCache(true);
		wv_webpage.getSettings().setJavaScriptEnabled(true);
		// Built after typeface is assigned, because the dialog's constructor applies that outer
		// field to its text.
		loading_dialog = new Loading_Dialog(this);
		
		// 공지, 사용설명서, 서비스소개 클릭 체크
		if(geti.getStringExtra("webcheck").equals("a")){
			// Values "a", "b" and "c" set the title and path; any other value loads no page and
			// keeps the layout title.
			tv_webpage_title.setText("공지사항");
			wv_webpage.loadUrl(NewAlida_Url.DOMAIN+"/mBoard/Index/Notice");
		} else if(geti.getStringExtra("webcheck").equals("b")){
			tv_webpage_title.setText("사용설명서");
			wv_webpage.loadUrl(NewAlida_Url.DOMAIN+"/Mypage/Index");
		} else if(geti.getStringExtra("webcheck").equals("c")){
			tv_webpage_title.setText("서비스소개");
			wv_webpage.loadUrl(NewAlida_Url.DOMAIN+"/Service/Intro");
		}
		
		// 웹페이지 로딩 체크 확인
		wv_webpage.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(loading_dialog.isShowing()){
					loading_dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "인터넷 상태를 확인해주세요", Toast.LENGTH_SHORT).show();
			}
			
			// Loading each link in this same WebView and returning true keeps navigation inside
			// the activity instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("웹뷰", "스타트");
				// Shown on each page start, including followed links; onPageFinished or
				// onReceivedError dismisses it.
				loading_dialog.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("웹뷰", "종료");
				loading_dialog.dismiss();
			}
		});

	}
	// 백버튼 클릭
    @Override
	public void onBackPressed() {
		// Goes back one WebView page while history exists; the key closes the activity only at the
		// first page.
		if(wv_webpage.canGoBack()) {
			wv_webpage.goBack();
		} else{
			finish();
		}
	};
	
	View.OnClickListener backpageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv_webpage.clearCache(true);
		clearApplicationCache(null);
		
	}
	
	// 웹뷰 인터넷 캐시 삭제
	 public void clearApplicationCache(java.io.File dir )
	 {
		  // Walks dir recursively, deleting files and descending into subfolders, while the
		  // folders themselves are kept. A null dir means the app's cache directory. If listFiles
		  // returns null, the loop throws into the catch, which only logs.
		  if(dir==null)
		   dir = getCacheDir();
		  if(dir==null)
		   return ;    
		  java.io.File[] children = dir.listFiles();

		try
		{
		  for(int i=0;i<children.length;i++)
		  if(children[i].isDirectory())
		   clearApplicationCache(children[i]);
		  else children[i].delete();
		 }
		 catch (Exception e)
		 {
			 Log.d("Test","실패");
		 }
	 }
	
	
	// 로딩 다이얼로그 
	public class Loading_Dialog extends Dialog {
		Context mContext;
		TextView tv_loading;
		
		public Loading_Dialog(Context context) {
			super(context);
			mContext = context;
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.loading_dialog);
			
			tv_loading = (TextView) findViewById(R.id.tv_loading);
			tv_loading.setTypeface(typeface);
			tv_loading.setText("로딩중입니다...");
		}
	}
	
}
