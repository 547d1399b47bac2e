package cn.lorvaria.survivalwarbox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers to download the game when it is not installed.
 */
public class GameDownloadManager {

	private static GameDownloadManager instance;

	private GameDownloadManager() {
	}

	public static GameDownloadManager getDownloadManager() {
		if (instance == null) {
			instance = new GameDownloadManager();
		}
		return instance;
	}

	/**
	 * "下载" opens url with ACTION_VIEW (the browser or a store takes it); "取消" just closes.
	 */
	public void showNoticegameDialog(final Context context, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("游戏未安装，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
