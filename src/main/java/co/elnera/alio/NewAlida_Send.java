/*
 * Fetches the user's pending messages from the server, sends each one from the phone as SMS or
 * MMS, posts per-message results back, then closes the screen. One AsyncTask class drives three
 * stages, chosen by the shared networkcheck field. Each stage's onPostExecute runs on the main
 * thread, sets the next stage and starts a fresh task, so fetch, send and report never overlap.
 * getMsg carries the server reply back to the main thread, msgList holds the fetched items and
 * resultList collects one entry per item for the report.
 */
package co.elnera.alio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

// 예약 메세지 발송 페이지 (메인 화면의 발송 버튼, 푸시 1)
public class NewAlida_Send extends Activity {

	private static final String TAG = "SendPage";
	String getMsg = "";
	SharedPreferences prefs;
	Typeface typeface, typeface2;
	TextView tv_send_text1, tv_send_text2;
	int check; // 1. 앱 화면에서 시작 2. 다른 앱 위에서 시작
	int networkcheck; // 1. 메세지 목록 가져오기 2. 발송 3. 발송 결과 전송
	JSONArray msgList; // 발송할 메세지 목록
	JSONArray resultList = new JSONArray(); // 발송 결과 (idx, result 1 성공 2 실패)
	/**
	 * Directory for downloaded attachments; downloadImage creates it when needed.
	 */
	String ex_storage;
	DBConnectTask mssqltask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_send);

		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		check = getIntent().getIntExtra("check", 1);
		ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alidatest";

		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		tv_send_text1 = (TextView) findViewById(R.id.tv_send_text1);
		tv_send_text2 = (TextView) findViewById(R.id.tv_send_text2);
		tv_send_text1.setTypeface(typeface2);
		tv_send_text2.setTypeface(typeface);

		// Stage 1 must be set before the first task runs, because doInBackground reads
		// networkcheck to pick its work.
		networkcheck = 1;
		mssqltask = new DBConnectTask();
		mssqltask.execute();
	}

	// 메세지 목록 가공
	public void JsonProcessing(String msg) {
		// post returns an empty string on network failure or a non-200 reply. new JSONObject then
		// throws, so those cases land in the catch and show the connection-failure toast.
		try {
			JSONObject reader = new JSONObject(msg);
			// data is read before result is checked, so a reply without a data field also ends in
			// the catch, whatever its result value.
			msgList = new JSONArray(reader.getString("data"));
			// Only result "1" with at least one item moves on to sending, and the counter starts
			// at 0/N, e.g. 0/3 for three items.
			if (reader.getString("result").equals("1") && msgList.length() > 0) {
				tv_send_text2.setText("0/" + msgList.length());
				networkcheck = 2;
				mssqltask = new DBConnectTask();
				mssqltask.execute();
			} else {
				Toast.makeText(getApplicationContext(), "발송할 메세지가 없습니다.", Toast.LENGTH_LONG).show();
				PageOut();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "서버 접속 실패, 다시 시도해주세요", Toast.LENGTH_LONG).show();
			PageOut();
		}
	}

	// 발송 끝: 앱 화면으로 돌아가거나, 다른 앱에서 왔으면 그 앱으로 돌아간다
	public void PageOut() {
		// check 2 means the screen was opened over another app, so the task goes to the back first
		// to return the user there.
		if (check == 2) {
			moveTaskToBack(true);
		}
		finish();
	}

	// 메세지 한 건 발송: 사진이 있거나 SMS 한 통(80 byte)을 넘으면 MMS, 아니면 SMS
	private int sendMessage(JSONObject item) throws Exception {
		String phone = item.getString("phone");
		String content = item.getString("content");
		String image = item.optString("image", "");
		// SMS length is measured in EUC-KR bytes, where a Hangul syllable counts 2 and ASCII
		// counts 1. So 40 Hangul characters make 80 bytes and go as SMS, while 41 make 82 and go
		// as MMS.
		if (image.equals("") && content.getBytes("euc-kr").length <= 80) {
			// Returns 1 as soon as the call is made, since no sent or delivery intents are passed.
			SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
			return 1;
		}
		// The MMS path copies the saved carrier and phone number, the recipient, the title and the
		// body into the object, then calls checkbitmap. The result is 1 only when its success
		// field reads 1 afterwards, otherwise 2.
		SendMMSActivity sm = new SendMMSActivity();
		sm.userNet = prefs.getString("net", "");
		sm.myphone = prefs.getString("phone", "");
		sm.phNumber = phone;
		sm.mmstitle = item.optString("title", "");
		sm.sendMms = content;
		// imagecheck 2, together with the returned extension, tells the MMS object that an
		// attachment file sits at the fixed download path.
		if (!image.equals("")) {
			sm.extension = downloadImage(image);
			sm.imagecheck = 2;
		}
		sm.checkbitmap();
		return sm.success == 1 ? 1 : 2;
	}

	// 첨부 사진을 alidatest/alidaimage(확장자) 로 받는다
	private String downloadImage(String imageUrl) throws Exception {
		// The extension is chosen by substring, checking .gif first, then .png, else .jpg. A URL
		// containing both .png and .gif therefore yields .gif.
		String extension = ".jpg";
		if (imageUrl.toLowerCase().contains(".gif"))
			extension = ".gif";
		else if (imageUrl.toLowerCase().contains(".png"))
			extension = ".png";
		new File(ex_storage).mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		InputStream is = conn.getInputStream();
		// The file name is fixed, so each download overwrites the previous one. Messages are sent
		// one at a time, so the file always belongs to the message being sent.
		FileOutputStream fos = new FileOutputStream(new File(ex_storage, "alidaimage" + extension));
		byte[] tmpByte = new byte[1024];
		int read;
		while ((read = is.read(tmpByte)) != -1) {
			fos.write(tmpByte, 0, read);
		}
		is.close();
		fos.close();
		conn.disconnect();
		return extension;
	}

	private String post(String stringUrl, Uri.Builder builder) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(stringUrl);
			// This system property turns off HTTP keep-alive for the whole process, not only this
			// connection.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(builder.build().getEncodedQuery());
			writer.flush();
			writer.close();
			os.close();
			Log.d(TAG, "응답 : " + conn.getResponseCode());

			// Only HTTP 200 bodies are read, and their lines are joined without separators.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				reader.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.d(TAG, "에러메세지 : " + e.getMessage());
			if (conn != null)
				conn.disconnect();
		}
		// An empty string signals failure: an exception or a non-200 status.
		return result;
	}

	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... unused) {
			if (networkcheck == 1) { // 메세지 목록 가져오기
				getMsg = post(NewAlida_Url.MSGLISTGET, new Uri.Builder()
						.appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
						.appendQueryParameter("pid", prefs.getString("pid", "")));
			} else if (networkcheck == 2) { // 한 건씩 발송
				// Every item adds exactly one resultList entry and one progress tick, even when
				// its idx can't be read (then the entry has no fields), so the counter ends at
				// N/N.
				for (int i = 0; i < msgList.length(); i++) {
					JSONObject result = new JSONObject();
					try {
						JSONObject item = msgList.getJSONObject(i);
						result.put("idx", item.getString("idx"));
						int sent;
						try {
							sent = sendMessage(item);
						} catch (Exception e) {
							Log.d(TAG, "발송 실패 : " + e.getMessage());
							// A send that throws, e.g. on a failed image download, is recorded as
							// 2 (failure) and the loop moves on to the next item.
							sent = 2;
						}
						result.put("result", sent);
					} catch (Exception e) {
						Log.d(TAG, "메세지 오류 : " + e.getMessage());
					}
					resultList.put(result);
					publishProgress(i + 1);
				}
			} else if (networkcheck == 3) { // 발송 결과 전송
				// resultList goes as one JSON array string in the list field, e.g.
				// [{"idx":"7","result":1}].
				getMsg = post(NewAlida_Url.MSGRESULT, new Uri.Builder()
						.appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
						.appendQueryParameter("pid", prefs.getString("pid", ""))
						.appendQueryParameter("list", resultList.toString()));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with the number of items processed so far.
			tv_send_text2.setText(values[0] + "/" + msgList.length());
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Cleared first so the field only ever refers to the task of the stage now running.
			mssqltask = null;
			Log.i(TAG, networkcheck + " 리턴값 : " + getMsg);
			if (networkcheck == 1) {
				JsonProcessing(getMsg);
			} else if (networkcheck == 2) {
				// Stage 2 leaves getMsg empty; the report stage starts only after every message
				// has been tried.
				networkcheck = 3;
				mssqltask = new DBConnectTask();
				mssqltask.execute();
			} else if (networkcheck == 3) {
				Toast.makeText(getApplicationContext(), "발송 완료", Toast.LENGTH_SHORT).show();
				PageOut();
			}
			// Reset after the reply is handled so a later stage never sees an earlier stage's
			// reply.
			getMsg = "";
		}
	}
}
