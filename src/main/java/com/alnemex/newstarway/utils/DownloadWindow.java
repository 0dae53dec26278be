/*
 * Shows download progress in a full-width popup built from the downloadwindow layout. A caller
 * feeds it byte counts through updateProgress. The cancel button sets
 * MyDownloadTask.cancledownload and closes the popup.
 */
package com.alnemex.newstarway.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonex.mengmengda.R;

/**
 * 下载进度窗口，取消按钮停止MyDownloadTask的下载
 */
public class DownloadWindow extends PopupWindow {
	private ProgressBar progressBar;
	private TextView progressText;

	public DownloadWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.downloadwindow, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
		progressText = (TextView) view.findViewById(R.id.download_text);
		Button cancel = (Button) view
				.findViewById(R.id.downloadwindow_canclebutton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is a static field, so any code that reads it sees the cancel. Nothing
				// here resets it to false.
				MyDownloadTask.cancledownload = true;
				dismiss();
			}
		});
	}

	/**
	 * 更新进度，progress为已下载字节数，total为文件大小
	 */
	public void updateProgress(int progress, int total) {
		progressBar.setMax(total);
		progressBar.setProgress(progress);
		if (total > 0) {
			// The product is computed in long so large sizes do not overflow int: 30,000,000 of
			// 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50%. With total 0 the text keeps
			// its last value and no division happens.
			progressText.setText((int) (progress * 100L / total) + "%");
		}
	}
}
