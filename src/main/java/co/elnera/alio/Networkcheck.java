package co.elnera.alio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 와이파이 모니터링: 메인 화면 로딩이 끝난 뒤(netcheck 2) 연결 상태가 바뀌면 새로고침
public class Networkcheck extends BroadcastReceiver {

	NewAlida_MainFrame mainFrame;

	public Networkcheck(NewAlida_MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getInt("netcheck", 1) == 2) {
			mainFrame.refreshclick.onClick(null);
		}
	}
}
