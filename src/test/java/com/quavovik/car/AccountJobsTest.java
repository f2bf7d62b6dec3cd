package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.quavovik.car.ui.ChangePhoneActivity;
import com.quavovik.car.ui.ChangePhoneTwoActivity;
import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.ui.NameActivity;
import com.quavovik.car.ui.ServiceSubmission;
import com.quavovik.car.ui.SexActivity;
import com.quavovik.car.ui.UserPersonalInformationActivity;
import com.quavovik.car.util.HttpClientUtil;
import com.quavovik.car.util.HttpConnection;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account jobs: login, agreement, profile, avatar, name, sex, phone change, logout, logged in elsewhere. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestCase {
	/**
	 * The second number is the target of the phone change.
	 */
	static final String MOBILE = "13800138000", NEW_MOBILE = "13900139000";
	String alias;
	TagAliasCallback saved;

	@Before
	public void recordAlias() {
		// The app's static alias callback is swapped for one that records the alias, and restored
		// after each test so later tests get the saved one.
		saved = Myapplication.mAliasCallback;
		Myapplication.mAliasCallback = new TagAliasCallback() {
			public void gotResult(int code, String a, Set<String> tags) {
				alias = a;
			}
		};
	}

	@After
	public void restoreAlias() {
		Myapplication.mAliasCallback = saved;
	}

	@Test
	public void loginWithSmsCodeStoresSessionAndHomeShowsUser() {
		final HomeActivity home = startApp();
		assertEquals("登录", text(home, R.id.text_name));
		click(home, R.id.ll_usercentent);
		final LoginActivity login = next(home, LoginActivity.class);
		requestCode(login, R.id.edit_name, MOBILE);
		// Once a code is requested, txt_code is hidden while the countdown runs.
		assertEquals(View.GONE, login.findViewById(R.id.txt_code).getVisibility());
		type(login, R.id.edit_code, backend.lastCode(MOBILE));
		click(login, R.id.text_login);
		waitUntil("login to close", finishing(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", SettingUtil.preferences.getString(SettingUtil.KEY_UID, null));
		assertEquals("张三", SettingUtil.getName());
		assertEquals(MOBILE, SettingUtil.getMobile());
		assertEquals("1", SettingUtil.getSettingGender());
		assertTrue(SettingUtil.getToken().length() > 0);
		assertTrue(SettingUtil.getAvatar().startsWith("avatar/"));
		waitUntil("alias user_1", aliasIs("user_1"));
		// Called by hand so Home rereads the stored user.
		home.onResume();
		waitUntil("Home to show 张三", textIs(home, R.id.text_name, "张三"));
		waitForWorkers(LoginActivity.class);
	}

	@Test
	public void loginChecksMobileAndCodeAndShowsServerMessage() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.txt_code);
		assertEquals("当前手机号码输入不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.txt_code).getVisibility());
		click(login, R.id.text_login);
		assertEquals("当前手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_name, MOBILE);
		click(login, R.id.text_login);
		assertEquals("当前验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Failed checks send nothing: no dialog is shown and the backend issued no code.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(backend.lastCode(MOBILE));
		requestCode(login, R.id.edit_name, MOBILE);
		type(login, R.id.edit_code, "0000");
		click(login, R.id.text_login);
		waitToast("验证码错误");
		assertNull(SettingUtil.getToken());
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.txt_ruls);
		ServiceSubmission page = next(login, ServiceSubmission.class);
		assertEquals("用户协议", text(page, R.id.title));
		assertTrue(text(page, R.id.content).startsWith("学车用户服务协议"));
	}

	@Test
	public void profileShowsStoredDataThenRefreshesFromServer() {
		login(MOBILE);
		SettingUtil.setName("旧名");
		SettingUtil.setSettingGender("2");
		HomeActivity home = startApp();
		final UserPersonalInformationActivity profile;
		// Holding the lock on the backend store delays the server reply, so these checks see the
		// locally stored values first.
		synchronized (ReflectionHelpers.getField(backend, "store")) {
			profile = profile(home);
			assertEquals("旧名", text(profile, R.id.text_name));
			assertEquals("女", text(profile, R.id.txt_sex));
			assertEquals(MOBILE, text(profile, R.id.txt_phone_number));
		}
		// The served avatar's corner pixel, to tell the displayed avatar came from the server.
		final int serverColour = HttpClientUtil.getBitmap(HttpConnection.ImageUrl + "avatar/u1.png").getPixel(0, 0);
		waitUntil("the server's profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(profile, R.id.text_name).equals("张三") && text(profile, R.id.txt_sex).equals("男")
						&& avatar(profile) != null && avatar(profile).getPixel(0, 0) == serverColour;
			}
		});
		assertEquals("avatar/u1.png", SettingUtil.getAvatar());
		waitForWorkers(UserPersonalInformationActivity.class);
	}

	@Test
	public void aRequestUnansweredLoggedInElsewhereOrOfflineToastsAndEndsItsWorker() {
		login(MOBILE);
		HomeActivity home = startApp();
		// The next UserInfo call gets a 500 with an empty body.
		backend.answerOnce("UserInfo", 500, "");
		profile(home);
		waitUntil("the network toast", () -> ShadowToast.showedToast("抱歉，当前网络有点问题"));
		waitForWorkers(BaseActivity.class);
		// Code 10018 must log out and open login, as the toast and the cleared token show.
		backend.answerOnce("UserInfo", 200, "{\"code\":10018,\"codeMsg\":\"\"}");
		next(profile(home), LoginActivity.class);
		assertTrue(ShadowToast.showedToast("账号已在其他地方登陆"));
		assertNull(SettingUtil.preferences.getString("token", null));
		waitForWorkers(BaseActivity.class);
		login(MOBILE);
		goOffline();
		// Clears the earlier network toast so it cannot satisfy the wait below.
		ShadowToast.reset();
		// Started directly rather than from Home, with the network down.
		Robolectric.buildActivity(UserPersonalInformationActivity.class).setup();
		waitUntil("the network toast", () -> ShadowToast.showedToast("抱歉，当前网络有点问题"));
		waitForWorkers(BaseActivity.class);
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
		login(MOBILE);
		UserPersonalInformationActivity profile = profile(startApp());
		click(profile, R.id.ll_click_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_local).performClick();
		Intent pick = started(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(profile.getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 640x480 PNG in the cache dir stands as the picked gallery image.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = started(profile);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());
		assertEquals(320, crop.getIntExtra("outputX", 0));
		assertEquals(320, crop.getIntExtra("outputY", 0));
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		// A solid colour lets the served copy be checked at its centre pixel (160, 160).
		photo.eraseColor(0xFF3366CC);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The cropped bitmap is shown as is, before the upload ends.
		assertSame(photo, avatar(profile));
		waitUntil("the new avatar to be stored", new Callable<Boolean>() {
			public Boolean call() {
				return "avatar/u1_1.png".equals(SettingUtil.getAvatar());
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("avatar/u1_1.png", user(SettingUtil.getToken()).getJSONObject("avatar").getString("normal"));
		Bitmap served = HttpClientUtil.getBitmap(HttpConnection.ImageUrl + "avatar/u1_1.png");
		assertEquals(320, served.getWidth());
		assertEquals(0xFF3366CC, served.getPixel(160, 160));
		waitForWorkers(UserPersonalInformationActivity.class);
	}

	@Test
	public void avatarFromCameraCropsTheTakenPhotoOrWarnsWithoutCard() {
		login(MOBILE);
		UserPersonalInformationActivity profile = profile(startApp());
		// With no storage mounted the camera intent carries no output Uri, and its result only
		// toasts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(profile, R.id.ll_click_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		Intent camera = started(profile);
		assertNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the MediaStore authority, so the app's call reaches MediaScanner and
		// gets CONTENT back.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(profile, R.id.ll_click_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		camera = started(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(MediaScanner.CONTENT, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File file = new File(MediaScanner.scanned);
		assertTrue(file.exists() && file.getName().endsWith(".jpg"));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = started(profile);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(file), crop.getData());
	}

	@Test
	public void nameAndSexAreSavedAndShown() throws Exception {
		login(MOBILE);
		HomeActivity home = startApp();
		final UserPersonalInformationActivity profile = profile(home);
		waitUntil("the profile", textIs(profile, R.id.text_name, "张三"));
		click(profile, R.id.ll_name);
		NameActivity name = next(profile, NameActivity.class);
		assertEquals("张三", text(name, R.id.edit_name));
		type(name, R.id.edit_name, "");
		click(name, R.id.txt_detetime);
		assertEquals("姓名输入框不能为空", ShadowToast.getTextOfLatestToast());
		type(name, R.id.edit_name, "李四");
		click(name, R.id.txt_detetime);
		back(name, profile);
		waitUntil("the new name on the profile", textIs(profile, R.id.text_name, "李四"));
		click(profile, R.id.ll_sex);
		SexActivity sex = next(profile, SexActivity.class);
		click(sex, R.id.rl_click_woman);
		back(sex, profile);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		waitUntil("女 on the profile", textIs(profile, R.id.txt_sex, "女"));
		JSONObject user = user(SettingUtil.getToken());
		assertEquals("李四", user.getString("name"));
		// 2 is 女, as the stored "2" showed earlier.
		assertEquals(2, user.getInt("sex"));
		click(profile, R.id.ll_back);
		back(profile, home);
		waitUntil("the new name on Home", textIs(home, R.id.text_name, "李四"));
		waitForWorkers(NameActivity.class);
		waitForWorkers(SexActivity.class);
	}

	@Test
	public void phoneChangeVerifiesBothNumbersAndLogsOut() throws Exception {
		login(MOBILE);
		UserPersonalInformationActivity profile = profile(startApp());
		click(profile, R.id.ll_phone_number);
		ChangePhoneActivity step1 = next(profile, ChangePhoneActivity.class);
		assertTrue(text(step1, R.id.txt_text).contains(MOBILE));
		requestCode(step1, 0, null);
		type(step1, R.id.edit_code, backend.lastCode(MOBILE));
		click(step1, R.id.ll_next);
		ChangePhoneTwoActivity step2 = next(step1, ChangePhoneTwoActivity.class);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		requestCode(step2, R.id.edit_phone, NEW_MOBILE);
		type(step2, R.id.edit_code, backend.lastCode(NEW_MOBILE));
		click(step2, R.id.ll_determine);
		LoginActivity login = next(step2, LoginActivity.class);
		assertEquals("手机号修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(SettingUtil.getToken());
		// The profile and both phone-change screens must all finish.
		waitUntil("the old screens to close", finishing(profile, step1, step2));
		waitUntil("alias reset", aliasIs("logout_identifier"));
		requestCode(login, R.id.edit_name, NEW_MOBILE);
		type(login, R.id.edit_code, backend.lastCode(NEW_MOBILE));
		click(login, R.id.text_login);
		waitUntil("login to close", finishing(login));
		assertEquals(NEW_MOBILE, SettingUtil.getMobile());
		assertEquals("张三", SettingUtil.getName());
		assertEquals("1", SettingUtil.preferences.getString(SettingUtil.KEY_UID, null));
		// Logging in with the old number now yields a different uid, so the account moved to the
		// new number.
		JSONObject stranger = user(backend.login(MOBILE));
		assertTrue(stranger.getInt("uid") != 1);
		assertEquals("用户8000", stranger.getString("name"));
		waitForWorkers(ChangePhoneActivity.class);
		waitForWorkers(ChangePhoneTwoActivity.class);
	}

	@Test
	public void logoutEndsTheSessionAndHomeShowsLogin() throws Exception {
		login(MOBILE);
		String token = SettingUtil.getToken();
		HomeActivity home = startApp();
		assertEquals(MOBILE, text(home, R.id.text_name));
		UserPersonalInformationActivity profile = profile(home);
		click(profile, R.id.txt_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确认退出登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		back(profile, home);
		waitUntil("alias reset", aliasIs("logout_identifier"));
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertNull(SettingUtil.getToken());
		assertNull(SettingUtil.getName());
		waitUntil("Home to show 登录", textIs(home, R.id.text_name, "登录"));
		// The token used before logout is refused with 10017.
		assertEquals(10017, server("UserInfo", token).getInt("code"));
	}

	@Test
	public void loggedInElsewhereEndsTheSessionAndOpensLogin() {
		login(MOBILE);
		HomeActivity home = startApp();
		// A second backend login for the same mobile makes the app's next request answer as logged
		// in elsewhere.
		backend.login(MOBILE);
		UserPersonalInformationActivity profile = profile(home);
		next(profile, LoginActivity.class);
		assertEquals("账号已在其他地方登陆", ShadowToast.getTextOfLatestToast());
		assertNull(SettingUtil.getToken());
		waitUntil("the profile to close", finishing(profile));
		waitUntil("alias reset", aliasIs("logout_identifier"));
		waitUntil("Home to show 登录", textIs(home, R.id.text_name, "登录"));
	}

	// ---- helpers

	/** The device's media scanner: Android has it scan the camera's output file and passes on its content Uri. */
	public static class MediaScanner extends ContentProvider {
		static final Uri CONTENT = Uri.parse("content://media/external/images/media/1");
		static String scanned;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			// Records the path argument and answers with CONTENT under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, CONTENT);
			return out;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	UserPersonalInformationActivity profile(HomeActivity home) {
		click(home, R.id.ll_usercentent);
		return next(home, UserPersonalInformationActivity.class);
	}

	/** Waits for the activity to start something and answers its intent. */
	Intent started(Activity a) {
		final ShadowActivity shadow = shadowOf(a);
		waitUntil("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		// peek only waits; get consumes the intent, so the next call to started sees the following
		// one.
		return shadow.getNextStartedActivity();
	}

	/** Waits for the child to close and hands its result to the parent that started it for a result. */
	void back(Activity child, Activity parent) {
		waitUntil(child.getClass().getSimpleName() + " to close", finishing(child));
		// The child's own intent is passed as the request, with its result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The reply of an endpoint called with this token only. */
	static JSONObject server(String name, String token) throws Exception {
		// No parameters, only the token.
		return new JSONObject(HttpClientUtil.postData(HttpConnection.BaseUrl + name, null, token));
	}

	static JSONObject user(String token) throws Exception {
		return server("UserInfo", token).getJSONObject("data");
	}

	static Bitmap avatar(Activity profile) {
		Drawable d = ((ImageView) profile.findViewById(R.id.img_circular_avatar)).getDrawable();
		// Null when the image is not a BitmapDrawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	Callable<Boolean> aliasIs(final String a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.equals(alias);
			}
		};
	}

	static Callable<Boolean> textIs(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		};
	}

	<T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Types the mobile, taps txt_code and waits for the code reply and the first countdown tick. */
	void requestCode(final Activity a, int mobileField, String mobile) {
		// 0 skips typing, for screens that already show the number.
		if (mobileField != 0) {
			type(a, mobileField, mobile);
		}
		click(a, R.id.txt_code);
		waitUntil("the code and the countdown", new Callable<Boolean>() {
			public Boolean call() {
				// uniqid set means the code reply arrived. "59s" is the first countdown tick.
				return ReflectionHelpers.getField(a, "uniqid") != null && text(a, R.id.txt_cutdown).startsWith("59s");
			}
		});
	}

	void waitToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static Callable<Boolean> finishing(final Activity... all) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (Activity a : all) {
					// True only when every activity is finishing. An empty list gives true.
					if (!a.isFinishing()) {
						return false;
					}
				}
				return true;
			}
		};
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
