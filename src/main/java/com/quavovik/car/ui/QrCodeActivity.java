/*
 * Turns the qrcode string from the launching intent into a bitmap with EncodingHandler and shows
 * it. A save button writes that bitmap as a PNG to the img folder under wula in external storage.
 * The bitmap field links the two steps: saving relies on init having encoded it, and reports
 * failure if encoding did not succeed.
 */
package com.quavovik.car.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.zxing.WriterException;
import com.quavovik.car.BaseActivity;
import com.quavovik.car.R;
import com.quavovik.car.util.EncodingHandler;
import com.quavovik.car.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码生成
 *
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout ll_back, ll_save;
	ImageView image_qr_code;
	TextView title;
	String oid;
	Bitmap bitmap;
	String qrcode;
	private String path;
	private static String TAG = "QrCodeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_qr_code);
		oid = getIntent().getStringExtra("oid");
		qrcode = getIntent().getStringExtra("qrcode");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "二维码");// 统计分析：进入此界面
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "二维码");// 统计分析：退出此界面
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		image_qr_code = (ImageView) findViewById(R.id.image_qr_code);
		title = (TextView) findViewById(R.id.title);
		ll_save = (LinearLayout) findViewById(R.id.ll_save);

		title.setText("二维码");

		try {
			EncodingHandler encodingHandler = new EncodingHandler();
			// If encoding throws WriterException, bitmap stays null and the image view stays
			// empty; a later save then shows the failure toast.
			bitmap = encodingHandler.Create2DCode(qrcode);
			image_qr_code.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		ll_back.setOnClickListener(this);
		ll_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
			break;
		case R.id.ll_save:
			// 保存二维码
			saveImage();
			break;
		default:
			break;
		}
	}

	// 保存图片到sd卡
	protected void saveImage() {
		// Without an SD card nothing is written and only the "not present" toast appears.
		if (Util.hasSdcard()) {
			String imgDir = Environment.getExternalStorageDirectory()
					+ "/wula/img";
			File file = new File(imgDir);
			// 路径不存在，先创建路径
			if (!file.exists()) {
				// The mkdirs result is not checked; if the folder is missing, opening the stream
				// throws FileNotFoundException, which leads to the failure toast.
				file.mkdirs();
			}
			// A millisecond timestamp name keeps repeated saves from overwriting each other.
			String fileName = System.currentTimeMillis() + ".png";
			File imgFile = new File(imgDir, fileName);
			try {
				if (bitmap != null) {
					FileOutputStream fOut = new FileOutputStream(imgFile);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "抱歉，sd卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

}
