package com.zenvatra.game.xiaohulideyitian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class UpDateDownLoad {
	private Context context;
	private File file;
	private String filePath;
	private String pushMessage;
	private int downLoadFileSize;
	private int fileSize;

	public UpDateDownLoad(Context context) {
		this.context = context;
	}

	public void downLoad(final String download, String fileName) {
		File dirFile = new File(Environment.getExternalStorageDirectory() + "/FlashGameBox");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		filePath = Environment.getExternalStorageDirectory()
				+ "/FlashGameBox/" + fileName;
		file = new File(filePath);
		new Thread() {
			public void run() {
				try {
					Log.e("hk", "startIng");
					// Mode 1 opens the installer as soon as the download finishes. Mode 2 first
					// asks the user, with pushMessage as the title.
					down_file(download, filePath, 1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void downLoad(final String download, String fileName,
			String pushMessage) {
		this.pushMessage = pushMessage;
		File dirFile = new File(Environment.getExternalStorageDirectory() + "/FlashGameBox");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		filePath = Environment.getExternalStorageDirectory()
				+ "/FlashGameBox/" + fileName;
		file = new File(filePath);
		// Nothing starts when the target file already exists, so neither the download nor the
		// prompt runs again.
		if (!file.exists()) {
			new Thread() {
				public void run() {
					try {
						down_file(download, filePath, 2);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Built without a Looper argument, so this object must be created on a thread that has one,
	 * and the worker's messages are handled there. Only codes 2 and 3 lead to any action.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				openFile(file, context);
			} else if (msg.what == 3) {
				new AlertDialog.Builder(context).setTitle(pushMessage)
						.setPositiveButton(R.string.tempplay,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										openFile(file, context);
									}
								}).setNegativeButton(R.string.nodown, null)
						.show();
			}
			super.handleMessage(msg);
		}
	};

	public void down_file(String url, String path, int isAll)
			throws IOException {
		String tempFilePath;
		RandomAccessFile randomAccessFile;
		int startPoint = 0;
		File tempFile;

		// 定义临时文件名称及长度
		tempFilePath = path + ".tmp";

		downLoadFileSize = 0;

		// 构建RandomAccessFile对象
		randomAccessFile = new RandomAccessFile(tempFilePath, "rw");
		// 传说中的断点续传就在这里了
		tempFile = new File(tempFilePath);
		// 如果文件已经部分下载好了，那就记住上次下载到的位置，下次继续该。
		if (tempFile.exists()) {
			downLoadFileSize = (int) randomAccessFile.length();
			startPoint = downLoadFileSize;
		}
		randomAccessFile.seek(startPoint);
		// 这里就开始联网了
		URL downUrl = new URL(url);
		URLConnection connection = downUrl.openConnection();
		// Resume DownLoading
		connection.setAllowUserInteraction(true);
		// Asks for the bytes from startPoint onward. When startPoint is 0, this requests the whole
		// file.
		connection.setRequestProperty("RANGE", "bytes=" + startPoint + "-");
		connection.connect();

		InputStream is = connection.getInputStream();
		// 服务器不支持断点续传，发来整个文件时从头写起
		if (startPoint > 0 && connection.getHeaderField("Content-Range") == null) {
			randomAccessFile.setLength(0);
			downLoadFileSize = 0;
		}

		// 取出下载文件的长度
		fileSize = connection.getContentLength();
		// Content-Length covers only the remaining range, so the bytes already on disk are added
		// back. For example, 4000 bytes kept plus a 6000-byte reply gives 10000.
		fileSize += downLoadFileSize;
		// A length of -1 means unknown and is let through. Any other total of zero or less aborts
		// the download.
		if (fileSize <= 0 && connection.getContentLength() != -1) {
			throw new RuntimeException("error");
		}

		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		byte[] buffer = new byte[1024];

		int len = -1;
		sendMsg(0);
		// 依然是熟悉的方式，读取InputStream，写入数据
		while ((len = is.read(buffer)) != -1) {
			randomAccessFile.write(buffer, 0, len);
			downLoadFileSize += len;
			sendMsg(1);
		}
		// A partial download keeps the .tmp name, so a later call resumes from it rather than
		// using it as the finished file.
		tempFile.renameTo(file);
		if (isAll == 1) {
			sendMsg(2);
		} else if (isAll == 2) {
			sendMsg(3);
		}
		try {
			randomAccessFile.close();
			is.close();
		} catch (Exception e) {
			Log.e("tag", "error: " + e.getMessage(), e);
		}
	}

	// 发送msg给主窗口
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 打开文件
	private void openFile(File f, Context context) {
		Log.e("OpenFile", f.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
