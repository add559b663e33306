/*
 * Finishes the activity only when back is pressed twice within 2000 ms of elapsed realtime. The
 * first press, or a press after the window has passed, shows a hint toast and restarts the window.
 */
package co.elnera.alio;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

// 뒤로가기 두 번 눌러 종료 (2초 안에 한 번 더 누르면 종료)
public class BackPressCloseHandler {

	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		long now = SystemClock.elapsedRealtime();
		// Example: a press at 5000 ms arms the window, a press at 6500 ms finishes, and a press at
		// 7500 ms re-arms instead. The null toast covers the very first press.
		if (toast == null || now > backKeyPressedTime + 2000) {
			backKeyPressedTime = now;
			toast = Toast.makeText(activity, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		toast.cancel();
		activity.finish();
	}
}
