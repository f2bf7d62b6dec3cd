package com.quavovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.quavovik.car.ui.LoginActivity;
import com.quavovik.car.ui.ServiceSubmission;
import com.quavovik.car.util.Myapplication;
import com.quavovik.car.util.SettingUtil;

import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account jobs: login, agreement, profile, avatar, name, sex, phone change, logout, logged in elsewhere. */
public class AccountJobsTest extends AppTestCase {
	static final String MOBILE = "13800138000";
	String alias;
	TagAliasCallback saved;

	@Before
	public void recordAlias() {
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
		waitUntil("alias user_1", new Callable<Boolean>() {
			public Boolean call() {
				return "user_1".equals(alias);
			}
		});
		home.onResume();
		waitUntil("home header to show 张三", new Callable<Boolean>() {
			public Boolean call() {
				return "张三".equals(text(home, R.id.text_name));
			}
		});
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

	// ---- helpers

	<T extends Activity> T launch(Class<T> type) {
		return org.robolectric.Robolectric.buildActivity(type).setup().get();
	}

	/** Types the mobile, taps txt_code and waits for the code reply and the first countdown tick. */
	void requestCode(final Activity a, int mobileField, String mobile) {
		type(a, mobileField, mobile);
		click(a, R.id.txt_code);
		waitUntil("the code and the countdown", new Callable<Boolean>() {
			public Boolean call() {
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

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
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
