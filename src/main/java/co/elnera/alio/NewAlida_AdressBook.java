/*
 * Lists the phone's contacts with their numbers in a checkable list, lets the user jump through it
 * by a Korean initial-consonant or a-z index, and uploads the checked contacts under a group name
 * to a server. onCreate builds the views and fills three parallel lists, name_list, number_list
 * and contact_check, from the contacts provider; the adapter, the click handlers and the sync code
 * all address them by the same row position. Row taps and the select-all toggle flip contact_check
 * entries, and the adapter redraws from them. The sync button opens CustomDialog, whose confirm
 * button copies the checked rows into name_list_sort and number_list_sort, shows CustomDialog2 and
 * starts a thread that ticks MyHandler once per contact before calling syncContact. syncContact
 * fills jArray and starts DBConnectTask, which POSTs it, gathers the reply in getMsg and passes it
 * to JsonProcessing to close the dialogs.
 */
package co.elnera.alio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAlida_AdressBook extends Activity{
	RelativeLayout re_adress_back;
	TextView tv_adress_title,tv_adress_text1,tv_adress_text2,tv_book_title,tv_book_text1,tv_book_text2,tv_book_text3,tv_book_text4,tv_book_text5,tv_book_text6,tv_book_text7,tv_book_text8,tv_book_text9
	,tv_book_text10,tv_book_text11,tv_book_text12,tv_book_text13,tv_book_text14,tv_book_text15,tv_book_text16,tv_contactlist_text1,tv_contactlist_text2;
	/**
	 * Assigned in the CustomDialog2 constructor and updated by MyHandler, so they are null until
	 * the progress dialog has been built.
	 */
	TextView tv_sprogress_text1,tv_sprogress_text3;
	/**
	 * Assigned in the CustomDialog constructor; ContactClick builds that dialog before writing
	 * tv_sync_text2, because these fields are null before then.
	 */
	TextView tv_sync_text1,tv_sync_text2,tv_sync_text3,tv_sync_text4,tv_sync_text5;
	EditText et_adress,et_sync;
	/**
	 * Reused by getView for whichever row it is binding, so it points at the most recently bound
	 * row, not at any fixed one.
	 */
	CheckBox cb_contactlist_check;
	Typeface typeface,typeface2;
	ListView lv_adressbook;
	ContactAdapter contactAdapter;
	/**
	 * totalcheck is 1 when the next select-all press checks every row and 2 when it clears them.
	 * abcchekc is 1 while abccheck has found no match and 2 once it has.
	 */
	int totalcheck = 1, abcchekc=1;
	/**
	 * Counts the progress messages MyHandler has handled. It is set to 0 when the sync dialog
	 * opens and again in syncContact before the upload.
	 */
	int synccheck;
	/**
	 * Set from the group-name dialog, or a default label when that is left empty, and sent as the
	 * "group" parameter.
	 */
	String groupname;
	CustomDialog customDialog;
	CustomDialog2 customDialog2;
	ProgressBar studi_progress;
	/**
	 * Both are replaced with new, empty objects on each confirm in CustomDialog. jArray gets one
	 * object per checked contact in syncContact and is what DBConnectTask sends as "list".
	 */
	JSONObject jObject;
	JSONArray  jArray;
	MyHandler handler;
	DBConnectTask mssqltask;
	SharedPreferences prefs;
	JumpingBeans jumpingBeans1;
	/**
	 * Set in syncContact to jArray's text with the square brackets removed.
	 */
	String adressbook;
	/**
	 * Collects the server reply line by line in doInBackground. It is cleared after JsonProcessing
	 * has read it.
	 */
	String getMsg = "";
	/**
	 * Position in abccheck's a-z array; 0 is "a" and 25 is "z".
	 */
	int abcIndex;
	
	/**
	 * name_list, number_list and contact_check hold one entry per list row at the same index. The
	 * two _sort lists hold the checked subset, in list order, for the upload.
	 */
	ArrayList<String> name_list,number_list,name_list_sort,number_list_sort;
	ArrayList<Boolean> contact_check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_adressbook);
		// Read later for the "aotocheckid" and "pid" values sent with the upload.
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		name_list = new ArrayList<String>();
		number_list = new ArrayList<String>();
		name_list_sort = new ArrayList<String>();
		number_list_sort = new ArrayList<String>();
		contact_check = new ArrayList<Boolean>();
		// Applied to the header texts, to every list row in getView, and to the sync dialog's
		// texts.
		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		tv_adress_title = (TextView)findViewById(R.id.tv_adress_title);
		tv_adress_text1 = (TextView)findViewById(R.id.tv_adress_text1);
		tv_adress_text2 = (TextView)findViewById(R.id.tv_adress_text2);
		
	
	    tv_adress_text1.setTypeface(typeface);
	    tv_adress_text2.setTypeface(typeface);
	    tv_adress_title.setTypeface(typeface2);
		
		re_adress_back = (RelativeLayout)findViewById(R.id.re_adress_back);
		re_adress_back.setOnClickListener(BackPageClick);
		
		lv_adressbook = (ListView)findViewById(R.id.lv_adressbook);
		lv_adressbook.setVerticalScrollBarEnabled(false);
		lv_adressbook.setOnItemClickListener(contactListClick);
		// Created here but attached to the list only at the end of ContactList, once the lists are
		// filled.
		contactAdapter = new ContactAdapter(this);
		
		// Both header texts share one listener, which tells them apart by view id.
		tv_adress_text1.setOnClickListener(ContactClick);
		tv_adress_text2.setOnClickListener(ContactClick);
		
		et_adress = (EditText)findViewById(R.id.et_adress);
		et_adress.setTypeface(typeface);
		
		tv_book_title = (TextView)findViewById(R.id.tv_book_title);
		tv_book_text1 = (TextView)findViewById(R.id.tv_book_text1);
		tv_book_text2 = (TextView)findViewById(R.id.tv_book_text2);
		tv_book_text3 = (TextView)findViewById(R.id.tv_book_text3);
		tv_book_text4 = (TextView)findViewById(R.id.tv_book_text4);
		tv_book_text5 = (TextView)findViewById(R.id.tv_book_text5);
		tv_book_text6 = (TextView)findViewById(R.id.tv_book_text6);
		tv_book_text7 = (TextView)findViewById(R.id.tv_book_text7);
		tv_book_text8 = (TextView)findViewById(R.id.tv_book_text8);
		tv_book_text9 = (TextView)findViewById(R.id.tv_book_text9);
		tv_book_text10 = (TextView)findViewById(R.id.tv_book_text10);
		tv_book_text11 = (TextView)findViewById(R.id.tv_book_text11);
		tv_book_text12 = (TextView)findViewById(R.id.tv_book_text12);
		tv_book_text13 = (TextView)findViewById(R.id.tv_book_text13);
		tv_book_text14 = (TextView)findViewById(R.id.tv_book_text14);
		tv_book_text15 = (TextView)findViewById(R.id.tv_book_text15);
		tv_book_text16 = (TextView)findViewById(R.id.tv_book_text16);
		tv_book_text1.setOnClickListener(searchClick);
		tv_book_text2.setOnClickListener(searchClick);
		tv_book_text3.setOnClickListener(searchClick);
		tv_book_text4.setOnClickListener(searchClick);
		tv_book_text5.setOnClickListener(searchClick);
		tv_book_text6.setOnClickListener(searchClick);
		tv_book_text7.setOnClickListener(searchClick);
		tv_book_text8.setOnClickListener(searchClick);
		tv_book_text9.setOnClickListener(searchClick);
		tv_book_text10.setOnClickListener(searchClick);
		tv_book_text11.setOnClickListener(searchClick);
		tv_book_text12.setOnClickListener(searchClick);
		tv_book_text13.setOnClickListener(searchClick);
		tv_book_text14.setOnClickListener(searchClick);
		tv_book_text15.setOnClickListener(searchClick);
		tv_book_text16.setOnClickListener(searchClick);
		
		
		// On each change, scans the names in list order and selects the first one whose
		// HangulUtils result contains the typed text anywhere (indexOf >= 0). The index buttons
		// instead require a match at position 0. Any exception is logged and the scroll position
		// is left unchanged.
		et_adress.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					for (int name1=0; name1 < name_list.size(); name1++) {
						String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), s.toString());	   
						if(inisound.indexOf(s.toString())>=0){
							Log.d("test",name1+"번째");
		 						lv_adressbook.setSelection(name1);
		 						break;
		 					}
					}
						
					
					
				} catch (Exception e) {
					Log.e("",e.getMessage(),e);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		
		// ContactList only appends, so the lists are emptied first to keep exactly one entry per
		// cursor row.
		name_list.clear();
		number_list.clear();
		contact_check.clear();
		ContactList();
	}
	
	/**
	 * Each index button sets the overlay letter, scans name_list from the top, and selects the
	 * first name whose HangulUtils result begins with that letter (indexOf == 0). The local
	 * abbcheck goes from 1 to 2 on a match; while it is still 1 after every pass, a not-found
	 * toast is shown. The "#" button jumps to row 0 without searching, and "abc" hands off to
	 * abccheck.
	 */
	OnClickListener searchClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int abbcheck =1;
			switch (v.getId()) {
			case R.id.tv_book_text1:
				tv_book_title.setText("#");	
				lv_adressbook.setSelection(0);
				break;
			case R.id.tv_book_text2:
				tv_book_title.setText("ㄱ");
				 for(int name1=0; name1 < name_list.size(); name1++){
	 					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄱ");
	 					if(inisound.indexOf("ㄱ")==0){
	 						Log.d("test",name1+"번째");
	 						abbcheck =2;
	 						lv_adressbook.setSelection(name1);
	 						break;
	 					}
				 }
		         // This second pass runs only when the first one found nothing. So a name for the
		         // plain consonant wins even if a name for its doubled form sits earlier in the
		         // list.
		         if(abbcheck ==1){
		        	 for(int name1=0; name1 < name_list.size(); name1++){
			 					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄲ");
			 					if(inisound.indexOf("ㄲ")==0){
			 						Log.d("test",name1+"번째");
			 						abbcheck =2;
			 						lv_adressbook.setSelection(name1);
			 						break;
			 					}
						 }
		         }
				 if(abbcheck ==1){
					 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
				 }
				break;
			case R.id.tv_book_text3:
				tv_book_title.setText("ㄴ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄴ");
					if(inisound.indexOf("ㄴ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text4:
				tv_book_title.setText("ㄷ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄷ");
					if(inisound.indexOf("ㄷ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				 // Same two-pass order as the first consonant: the doubled form is tried only when
				 // no plain match exists.
				 if(abbcheck ==1){
					 for(int name1=0; name1 < name_list.size(); name1++){
		 					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄸ");
		 					if(inisound.indexOf("ㄸ")==0){
		 						Log.d("test",name1+"번째");
		 						abbcheck =2;
		 						lv_adressbook.setSelection(name1);
		 						break;
		 					}
						 }
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text5:
				tv_book_title.setText("ㄹ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㄹ");
					if(inisound.indexOf("ㄹ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text6:
				tv_book_title.setText("ㅁ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅁ");
					if(inisound.indexOf("ㅁ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text7:
				tv_book_title.setText("ㅂ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅂ");
					if(inisound.indexOf("ㅂ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text8:
				tv_book_title.setText("ㅅ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅅ");
					if(inisound.indexOf("ㅅ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				// Second pass for the doubled form, run only when the plain letter matched
				// nothing.
				if(abbcheck ==1){
					for(int name1=0; name1 < name_list.size(); name1++){
		 					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅆ");
		 					if(inisound.indexOf("ㅆ")==0){
		 						Log.d("test",name1+"번째");
		 						abbcheck =2;
		 						lv_adressbook.setSelection(name1);
		 						break;
		 					}
					 }
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text9:
				tv_book_title.setText("ㅇ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅇ");
					if(inisound.indexOf("ㅇ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text10:
				tv_book_title.setText("ㅈ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅈ");
					if(inisound.indexOf("ㅈ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
					
					for(int name1=0; name1 < name_list.size(); name1++){
		 					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅆ");
		 					if(inisound.indexOf("ㅉ")==0){
		 						Log.d("test",name1+"번째");
		 						abbcheck =2;
		 						lv_adressbook.setSelection(name1);
		 						break;
		 					}
					 }
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text11:
				tv_book_title.setText("ㅊ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅊ");
					if(inisound.indexOf("ㅊ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text12:
				tv_book_title.setText("ㅋ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅋ");
					if(inisound.indexOf("ㅋ")==0){
						Log.d("test",name1+"번째"+inisound.indexOf("ㅋ"));
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text13:
				tv_book_title.setText("ㅌ");
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅌ");
					if(inisound.indexOf("ㅌ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text14:
				tv_book_title.setText("ㅍ");	
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅍ");
					if(inisound.indexOf("ㅍ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text15:
				tv_book_title.setText("ㅎ");	
				for(int name1=0; name1 < name_list.size(); name1++){
					String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1), "ㅎ");
					if(inisound.indexOf("ㅎ")==0){
						Log.d("test",name1+"번째");
						abbcheck =2;
						lv_adressbook.setSelection(name1);
						break;
					}
				}
				if(abbcheck ==1){
				 	Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
			    }
				break;
			case R.id.tv_book_text16:
				tv_book_title.setText("abc");
				abcIndex= 0;
				abcchekc = 1;
				abccheck();
				break;
			}
			
			// The overlay letter is shown and then hidden 250 ms later by a Handler created on the
			// UI thread. Each click makes its own handler, so rapid clicks each hide the overlay
			// 250 ms after their own press.
			tv_book_title.setVisibility(View.VISIBLE);
			Handler handler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			    	tv_book_title.setVisibility(View.GONE);
			    }
			};
			handler.sendEmptyMessageDelayed(0, 250);
		}
	};
	
	/**
	 * Tries the letters a to z from index abcIndex upward and scrolls to the first name whose
	 * initial matches. It calls itself with the next index until a match or "z", so it goes at
	 * most 26 levels deep. Callers must set abcIndex to 0 and abcchekc to 1 first, or the search
	 * resumes from a stale letter or stops at once.
	 */
	public void abccheck(){
		String abc[] = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
		for (int name1=0; name1 < name_list.size(); name1++) {
			// Lowercasing the name lets an uppercase Latin name match the lowercase letters; the
			// helper's result is lowercased again before the comparison.
			String inisound =	 HangulUtils.getHangulInitialSound(name_list.get(name1).toLowerCase(), abc[abcIndex]);
			if(inisound.toLowerCase().indexOf(abc[abcIndex])==0){
				Log.d("test",name1+"번째");
				abcchekc=2;
				lv_adressbook.setSelection(name1);
				break;
			}
		}
       // abcchekc stays 1 when no name matched this letter. For example, with no "a" or "b" names
       // but a "c" name, the list jumps there after two extra calls, with abcIndex at 2.
       if(abcchekc==1){
       	abcIndex = abcIndex+1;
       	// Index 25 is "z". Going past it shows the not-found toast instead of reading beyond the
       	// end of the array.
       	if(abcIndex<=25){
       		abccheck();
       	}else{
       		Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",Toast.LENGTH_LONG).show();
       	}
       }
	}
	
	OnClickListener ContactClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_adress_text1:
				// pcheck counts the checked rows so the dialog can report how many will be synced.
				// For example, 3 true entries give the value 3.
				if(contact_check.contains(true)){
					int pcheck = 0;
					 Log.d("test","동기화");
					for (int i = 0; i < contact_check.size(); i++) {
						if(contact_check.get(i)==true){
							pcheck++;
						}
					}
					
					// A new dialog is built on each press. Its constructor assigns the tv_sync_
					// fields, so the setText below must come after it.
					customDialog = new CustomDialog(NewAlida_AdressBook.this);
			    	customDialog.show();
			    	synccheck= 0;
			    	tv_sync_text2.setText("동기화 할려는 연락처의 개수는\n"+pcheck+"개 입니다.\n\n등록할 그룹 명을 입력하세요.");
				}else{
					Log.d("test","한개도 선택안됨");
					Toast.makeText(NewAlida_AdressBook.this, "선택된 연락처가 없습니다.",Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tv_adress_text2:
				// Sets every entry to the same value regardless of the individual ticks. After a
				// manual tick or two, the first press still checks all rows, and the next press
				// clears all of them.
				if(totalcheck==1){
					 for (int i = 0; i < contact_check.size(); i++) {
						 contact_check.set(i,true);
					}
					contactAdapter.notifyDataSetChanged();
					totalcheck = 2;
					
				}else if(totalcheck==2){
					 for (int i = 0; i < contact_check.size(); i++) {
						 contact_check.set(i,false);
					}
					contactAdapter.notifyDataSetChanged();
					totalcheck = 1;

				}
				break;

			}
		}
	};
	
	OnClickListener BackPageClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Flips the tapped row's flag. The position matches an index in the parallel lists because
	 * getCount and getView both read those lists by position. Taps reach here because the row
	 * checkbox is made non-clickable in getView.
	 */
	OnItemClickListener contactListClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			
			Log.d("test",position+"누름"+contact_check.size());
			if(contact_check.get(position)==true){
				contact_check.set(position,false);
			}else{
				contact_check.set(position,true);
			}
			contactAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * getItem and getItemId return placeholders; rows are read directly from the activity's lists
	 * by position.
	 */
	public class ContactAdapter extends BaseAdapter{
		private Context mContext;
		CustomViewHolder holder = null;
		ContactAdapter(Context c){
			mContext = c;
		}

		public class CustomViewHolder {
			 public TextView tvtitle;
		     public TextView tvcontent;
		     public CheckBox cbcontact;
		}

		@Override
		public int getCount() {
			return name_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A new row is inflated once and its three views are cached in a CustomViewHolder set
			// as its tag; recycled rows read them back. Both branches leave the activity fields
			// pointing at this row's views, which the lines after the branch use.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.custom_contactlist, null);
				tv_contactlist_text1 = (TextView)v.findViewById(R.id.tv_contactlist_text1);
				tv_contactlist_text2 = (TextView)v.findViewById(R.id.tv_contactlist_text2);
				cb_contactlist_check = (CheckBox)v.findViewById(R.id.cb_contactlist_check);
				// With the checkbox neither focusable nor clickable, taps reach the ListView's
				// item listener, so contact_check stays the only record of the checked state.
				cb_contactlist_check.setFocusable(false);
				cb_contactlist_check.setClickable(false);
				 
			     holder = new CustomViewHolder();
			     holder.tvtitle = tv_contactlist_text1;
			     holder.tvcontent = tv_contactlist_text2;
			     holder.cbcontact = cb_contactlist_check;
			   
			     v.setTag(holder);
			} else {
				 holder = (CustomViewHolder) convertView.getTag();
				 tv_contactlist_text1 = holder.tvtitle; 
				 tv_contactlist_text2 = holder.tvcontent;
				 cb_contactlist_check = holder.cbcontact;
			}
			
			tv_contactlist_text1.setTypeface(typeface);
			tv_contactlist_text2.setTypeface(typeface);
			tv_contactlist_text1.setText(name_list.get(position));
			tv_contactlist_text2.setText(number_list.get(position));
			// Set on every bind because a recycled row still shows the checked state of the row it
			// last displayed.
			cb_contactlist_check.setChecked(contact_check.get(position));
			
			return v;
		}
		
	}
	
	private Cursor mCursor;
	/**
	 * Queries phone-number rows sorted by display name with localized collation. The provider
	 * returns one row per number, so a contact with two numbers appears twice.
	 */
	public void ContactList() {
	    String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";	// 주소록을 이름 순으로 정렬하기 위해서 추가해야 할 속성
	    mCursor = getContentResolver().query(Phone.CONTENT_URI, null, null, null, sortOrder);
	    
	    // On an empty cursor moveToFirst returns false, so the lists stay empty and the adapter
	    // shows no rows.
	    if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
	         do {
	        	 String name = mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME));
	        	 String number = mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER));
	        	 mCursor.getString(mCursor.getColumnIndex("account_type_and_data_set"));
	        	 // Numbers of other lengths are kept as stored. For example, "0212345678" (10
	        	 // characters) becomes "021-234-5678", and "01012345678" (11) becomes
	        	 // "010-1234-5678". syncContact removes the hyphens again before the upload.
	        	 if(number.length()==10){
		        	// 010000000 형식으로 저장된 번호에 -표시를 붙여줌.
		        	 number = number.substring(0, 3)+"-"+number.substring(3, 6)+"-"+number.substring(6);
	        	 }else if(number.length()==11){
		        	// 010000000 형식으로 저장된 번호에 -표시를 붙여줌.
		        	 number = number.substring(0, 3)+"-"+number.substring(3, 7)+"-"+number.substring(7);
	        	 }else if(number.length()==13 && number.contains("+")){
	        		// 국가번호를 0으로 바꾸고 -표시를 붙여줌.
	        		 number = number.substring(number.length()-10, number.length());
	        		 // For example, "+821012345678" (13 characters) keeps "1012345678", becomes
	        		 // "01012345678" and then "010-1234-5678".
	        		 number = "0"+number;
	        		 number = number.substring(0, 3)+"-"+number.substring(3, 7)+"-"+number.substring(7);
	        	 }else if(number.length()==12 && number.contains("+")){
	        		// 국가번호를 0으로 바꾸고 -표시를 붙여줌.
	        		 number = number.substring(number.length()-9, number.length());
	        		 // For example, "+82212345678" (12 characters) keeps "212345678", becomes
	        		 // "0212345678" and then "021-234-5678".
	        		 number = "0"+number;
	        		 number = number.substring(0, 3)+"-"+number.substring(3, 6)+"-"+number.substring(6);
	        	 }
	        	 // Adding one entry to each of the three lists per cursor row keeps them aligned
	        	 // by index.
	        	 name_list.add(name);
	        	 number_list.add(number);
	        	 contact_check.add(false);
		         Log.d("MyContactList", "Name : " + name + " / Number : " + number+"//"+mCursor.getCount());
	         } while (mCursor.moveToNext());
	    }
	    mCursor.close();
	    
	    // Attached after the loop, so the first draw already sees the full lists.
	    lv_adressbook.setAdapter(contactAdapter);
	}
	
	/**
	 * The constructor assigns the activity's tv_sprogress_ fields and studi_progress, so those are
	 * usable only once this dialog has been built. It also starts a jumping-dots animation on the
	 * first text. Its onClick switch has no cases and does nothing.
	 */
	class CustomDialog2 extends Dialog implements android.view.View.OnClickListener{
		Context mContext;
	   public CustomDialog2(Context context) {
		   super(context);
		   this.mContext= context;
		   
		    // 다이얼로그에 사용할 xml 리소스를 넣어줍니다.
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    setContentView(R.layout.custom_sync_progress);
		    tv_sprogress_text1 = (TextView)findViewById(R.id.tv_sprogress_text1);
		    tv_sprogress_text3 = (TextView)findViewById(R.id.tv_sprogress_text3);
		   
		    
		    studi_progress = (ProgressBar)findViewById(R.id.studi_progress);
		   
		    jumpingBeans1 = JumpingBeans.with(tv_sprogress_text1)
	     .appendJumpingDots()
	     .build();
		    	
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			}
		}
	}
	
	/**
	 * Called from the worker thread started in CustomDialog after all the progress ticks have been
	 * sent. It adds one {"name","number"} object per checked contact, with hyphens removed, so
	 * "010-1234-5678" is sent as "01012345678". A contact whose put fails is logged and left out
	 * of jArray.
	 */
	public void syncContact(){
		for (int i = 0; i < name_list_sort.size(); i++) {
			
			JSONObject sObject = new JSONObject();
			try {
				 sObject.put("name", name_list_sort.get(i));
				 sObject.put("number", number_list_sort.get(i).replace("-", ""));
				 jArray.put(sObject);
			} catch (JSONException e) {
				 Log.d("testerror", "Data json err : "+e.getMessage());
			}
		}
		
		// jObject wraps the group and list, but DBConnectTask sends groupname and jArray directly,
		// not jObject.
		try {
			jObject.put("group", groupname);
			jObject.put("list", jArray);
		} catch (JSONException e) {
			 Log.d("testerror", "Data json err : "+e.getMessage());
		}
		

		 adressbook = jArray.toString().replace("[", "");
		adressbook = adressbook.replace("]","");
		 
		Log.d("testJson",jArray.toString());
		Log.d("testJson",adressbook);
		Log.d("testJson",jObject.toString());
		// synccheck was advanced once per contact by MyHandler during the progress loop. It is
		// reset here before the upload.
		synccheck = 0;
		mssqltask = new DBConnectTask();
		mssqltask.execute();
    
	}
	
	/**
	 * Logs the pair at index synccheck and starts another upload of the current jArray and
	 * groupname.
	 */
	public void syncContact2(){
		Log.d("결과",name_list_sort.get(synccheck)+"//"+number_list_sort.get(synccheck));
		mssqltask = new DBConnectTask();
		mssqltask.execute();

	}
	
	/**
	 * Created in the dialog's onClick on the main thread, so handleMessage runs there and can
	 * update the progress views. Each message adds 1 to synccheck and the bar, and shows
	 * "done/total", e.g. "3/10".
	 */
	class MyHandler extends Handler { 
	       @Override  
	       public void handleMessage(Message msg) {
	    	   // 프로그레스바를 1 증가시키고 진행 상황을 표시한다.
	    	   synccheck = synccheck+1;
	    	   studi_progress.incrementProgressBy(1);
	    	   tv_sprogress_text3.setText(synccheck+"/"+name_list_sort.size());
	    	   
	    	   
	    	   super.handleMessage(msg);
	    	   
	    	   
	       } 
	}
	
	/**
	 * Runs the upload off the main thread. onPostExecute then runs on the main thread, where it
	 * can show toasts and dismiss the dialogs.
	 */
	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
	    protected void onPreExecute() {
	 
	    }
	 
	    /**
	     * POSTs a UTF-8 form body with userid and pid from prefs, the group, and the list as
	     * jArray's JSON text, with 20-second connect and read timeouts. On HTTP 200 the reply
	     * lines are joined into getMsg without line breaks. Otherwise getMsg stays empty, and
	     * JsonProcessing's parse of it fails and shows the failure toast. Exceptions are logged.
	     */
	    protected Void doInBackground(Void... paramss) {
	    	HttpURLConnection conn = null;
	        try{
	            URL imgUrl = new URL(NewAlida_Url.ADRESSBOOK);

	            // This system property turns off HTTP connection reuse for the whole process, not
	            // just for this request.
	            System.setProperty("http.keepAlive", "false");
	            conn = (HttpURLConnection)imgUrl.openConnection();
	            conn.setConnectTimeout(20 * 1000);
	    		conn.setReadTimeout(20 * 1000);
	    		conn.setRequestMethod("POST");
	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		
	            Uri.Builder builder = new Uri.Builder()
	            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
	            .appendQueryParameter("pid", prefs.getString("pid", ""))
	            .appendQueryParameter("group", groupname)
	            .appendQueryParameter("list", jArray.toString());
  	            // getEncodedQuery yields the percent-encoded
  	            // "userid=...&pid=...&group=...&list=..." string, which is written as the request
  	            // body.
  	            String query = builder.build().getEncodedQuery();
  	            
  	            OutputStream os = conn.getOutputStream();
  	            BufferedWriter writer = new BufferedWriter(
  	                        new OutputStreamWriter(os, "UTF-8"));
  	            writer.write(query);
  	            writer.flush();
  	            writer.close();
  	            os.close();
  	            Log.d("test응답",conn.getResponseCode()+"//");
	            
	            if(conn.getResponseCode() ==  HttpURLConnection.HTTP_OK){
	                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
	                String input;
	                while((input = in.readLine()) != null){
	                    getMsg += input;
	                }
	                in.close();
	            }
	            conn.disconnect();
	           
	        }catch(Exception ex){
	        	Log.d("test에러메세지",ex.getMessage());
	        	conn.disconnect();
	        }
	 
	        return null;
	    }

		@Override
	    protected void onPostExecute(Void result) {
	        // The reply is handled and then getMsg is cleared, so the next upload starts from an
	        // empty buffer.
	        mssqltask = null; //객체 삭제
	        Log.d("test결과",getMsg+"");
	        JsonProcessing(getMsg);
	        getMsg = "";
	    }
	 
	}
	
	 /**
	  * Asks for the group name before a sync; tv_sync_text4 confirms and tv_sync_text5 cancels.
	  */
	 class CustomDialog extends Dialog implements android.view.View.OnClickListener{
		Context mContext;
		   public CustomDialog(Context context) {
			   super(context);
			   this.mContext= context;
			   
			    // 다이얼로그에 사용할 xml 리소스를 넣어줍니다.
			    requestWindowFeature(Window.FEATURE_NO_TITLE); 
			    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    setContentView(R.layout.custom_sync);
			    tv_sync_text1 = (TextView)findViewById(R.id.tv_sync_text1);
			    tv_sync_text2 = (TextView)findViewById(R.id.tv_sync_text2);
			    tv_sync_text3 = (TextView)findViewById(R.id.tv_sync_text3);
			    tv_sync_text4 = (TextView)findViewById(R.id.tv_sync_text4);
			    tv_sync_text5 = (TextView)findViewById(R.id.tv_sync_text5);
			    et_sync = (EditText)findViewById(R.id.et_sync);
			    
			
				tv_sync_text1.setTypeface(typeface2);
				tv_sync_text2.setTypeface(typeface);
				tv_sync_text3.setTypeface(typeface);
				tv_sync_text4.setTypeface(typeface);
				tv_sync_text5.setTypeface(typeface);
				et_sync.setTypeface(typeface);
			    
			    tv_sync_text4.setOnClickListener(this);
			    tv_sync_text5.setOnClickListener(this);
			   
			    	
			}

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.tv_sync_text4:
					
					customDialog.dismiss();
					Log.d("test","시작시작");
					    
					// Rebuilt from the current checks on every confirm, keeping list order, so the
					// upload and the progress count use the same subset.
					name_list_sort.clear();
					number_list_sort.clear();
					for (int i = 0; i < contact_check.size(); i++) {
						if(contact_check.get(i)==true){
							 name_list_sort.add(name_list.get((i)));
							 number_list_sort.add(number_list.get(i));
						}
					}
					
					Log.d("test",et_sync.getText().toString()+"//그룹이름");
					// An empty entry gets a default group label instead of an empty "group"
					// parameter.
					if(et_sync.getText().toString().equals("")||et_sync.getText().toString().equals(null)){
						groupname = "미지정";
					}else{
						groupname = et_sync.getText().toString();
					}
					Log.d("test",groupname+"//그룹이름");
					customDialog2 = new CustomDialog2(NewAlida_AdressBook.this);
			    	customDialog2.show();
			    	// studi_progress is assigned in CustomDialog2's constructor, so the max can
			    	// only be set after that dialog is built. Its max is the checked count, so it
			    	// fills after one tick per contact.
			    	studi_progress.setMax(name_list_sort.size());
			    	// Fresh JSON containers each run keep contacts from an earlier sync out of
			    	// this upload. The handler is created here on the UI thread so its messages
			    	// update views there.
			    	jObject = new JSONObject();
					jArray = new JSONArray();
			    	handler = new MyHandler();
			    	 // Sends one progress message every 500 ms per checked contact, so 10 contacts
			    	 // take about 5 seconds. It then calls syncContact. ContactClick opens this
			    	 // dialog only when at least one row is checked, so the loop runs at least
			    	 // once.
			    	 Thread th1 = new Thread() {
			    		    public void run() {
			    		     try {
			    		      int i = 0;
			    		      while(i<name_list_sort.size()) {
			    		       handler.sendMessage(new Message());
			    		       sleep(500);
			    		       i++;
			    		      }
			    		      try {
			    		    	  interrupt();
			    		    	  Log.d("test","쓰레드 종료");
			    		    	  syncContact();
			    		    	} catch (Exception e) { }
			    		     } catch (InterruptedException e) {
			    		      e.printStackTrace();
			    		     }
			    		    }
			    		   };
			    		   th1.start();
					break;
				case R.id.tv_sync_text5:
					customDialog.dismiss();
					break;

				}
				
			}
		 
	 }
	 
	 /**
	  * Expects a JSON object with a "result" field. "1" shows the success toast, closes the
	  * progress dialog and finishes the activity. Any other value, or a reply that does not parse
	  * (including an empty one), shows the failure toast and closes the progress dialog. The local
	  * jObject hides the field of the same name.
	  */
	 public void JsonProcessing(String set)
		{
			try {
				JSONObject jObject = new JSONObject(set); 

				if(jObject.getString("result").equals("1")){
					Log.d("test","동기화 완료");
					Toast.makeText(NewAlida_AdressBook.this,"동기화 완료", Toast.LENGTH_SHORT).show();
					customDialog2.dismiss();
					finish();
				}else{
					customDialog2.dismiss();
					Toast.makeText(NewAlida_AdressBook.this,"동기화 실패 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
				getMsg = "";
			} catch (Exception e) {
				Toast.makeText(NewAlida_AdressBook.this,"동기화 실패 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				customDialog2.dismiss();
			} 
		}
}
