/*
 * Drives the account flows end to end through Robolectric activities, against the server that
 * AppTestBase sets up. The flows are logging in, registering and resetting a password by SMS code,
 * the gated Mine tab entries, editing the profile name and head picture, logging out and changing
 * the password. Each test starts from MainActivity and reaches each screen through next. It feeds
 * input with setText and performClick, then idles the looper until a toast, a finish or a stored
 * preference shows the outcome. The "user" preferences show what the app stored, and server.log()
 * shows which requests went out.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.zhihuiyan.ui.activity.AboutActivity;
import com.garrovo.zhihuiyan.ui.activity.ChangeNameActivity;
import com.garrovo.zhihuiyan.ui.activity.ChangePasswordActivity;
import com.garrovo.zhihuiyan.ui.activity.LoginActivity;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.ModifyDataActivity;
import com.garrovo.zhihuiyan.ui.activity.RegisterActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, register and recover, the Mine tab, the profile, the password. */
public class AccountTest extends AppTestBase {
    /**
     * The password given to accounts made by newUser; changesPassword then logs in with it to
     * prove it was replaced.
     */
    private static final String PWD = "pw123456";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into reused bitmaps
    public void logsInFromMineTab() {
        MainActivity main = startMain();
        LoginActivity login = openLogin(main);
        assertEquals("未登录", text(main, R.id.login_state));
        // The request count before any submit, compared after the offline attempt to prove that
        // nothing reached the server.
        int sent = server.log().size();
        login.findViewById(R.id.submit).performClick();
        assertEquals("请输入手机号码", toast());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app report that it is offline; the saved info is put
        // back right after, so later steps go online again.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(login, "13800000001", "123456");
        assertEquals("当前网络不可用,请稍后再试", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Idles a little so that any request queued by the offline attempt would have shown up in
        // the log before the count is compared.
        idleFor(2);
        assertEquals(sent, server.log().size());
        fill(login, "13800000001", "654321");
        // The wrong password must come back as an error toast, and the login screen must stay open
        // for another try.
        idleUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        fill(login, "13800000001", "123456");
        idleUntil(login::isFinishing);
        // The four keys are joined into one string so a single assertion checks them all; the
        // double space in the expected text is the empty pwd value.
        SharedPreferences sp = prefs();
        // the password is not kept on the phone
        assertEquals("1001 13800000001  张三", sp.getString("uid", "") + " " + sp.getString("phone", "")
                + " " + sp.getString("pwd", "") + " " + sp.getString("name", ""));
        // Only the suffix is checked, which leaves the server's base address out of the assertion.
        assertTrue(sp.getString("head", "").endsWith("images/head_1001.png"));
        assertEquals("个人资料", text(main, R.id.login_state));
        assertEquals("张三", text(main, R.id.user_name));
        // draws checks that the SimpleDraweeView's controller names this URL, that is, that Fresco
        // was asked to load it.
        assertTrue(draws(main, R.id.user_head, sp.getString("head", "")));

        // 清除缓存 empties Fresco's caches: the head picture fetched above is dropped
        Uri head = Uri.parse(sp.getString("head", ""));
        // Waits until the picture is really in Fresco's memory cache; without this, the
        // assertFalse at the end could pass without anything having been cleared.
        idleUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(head));
        main.findViewById(R.id.clear_cache_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Twelve rounds advance the looper clock by 600 ms and sleep about 240 ms of real time,
        // which gives the clearing time to finish before the toast is read.
        idleFor(12);
        assertEquals("清除成功", toast());
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(head));
    }

    @Test
    public void registersAndRecoversPassword() {
        MainActivity main = startMain();
        LoginActivity login = openLogin(main);
        // Builds a mobile number from the clock, so reruns against the same server are unlikely to
        // hit a registered number. For example, nanoTime 1234567890123 % 10^8 = 67890123 gives
        // "13767890123", 11 digits.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
        codeForm(login, R.id.signup, mobile, "first1", "注册", "注册成功");
        // The reset uses the same RegisterActivity form, told apart by its entry button and title,
        // and sets a new password.
        codeForm(login, R.id.forget, mobile, "second2", "找回密码", "密码重置成功");
        // Logging in with the new password proves that the reset reached the server.
        fill(login, mobile, "second2");
        idleUntil(login::isFinishing);
        assertEquals(mobile, prefs().getString("phone", ""));
        assertEquals("个人资料", text(main, R.id.login_state));
    }

    @Test
    public void mineTabEntriesWhenLoggedOut() {
        MainActivity main = startMain();
        // The Mine tab is opened without logging in, because this test checks the entries a
        // logged-out user sees.
        main.findViewById(R.id.tab4).performClick();
        idleFor(2);
        // Each gated entry must both toast and start LoginActivity. The toast is reset in every
        // loop, so the second check cannot pass on the first entry's toast.
        for (int gated : new int[]{R.id.coupon_layout, R.id.modify_pwd_layout}) {
            ShadowToast.reset();
            main.findViewById(gated).performClick();
            assertEquals("你需要先登录才能执行该操作", toast());
            assertEquals(LoginActivity.class.getName(), started(main));
        }
        main.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), started(main));
    }

    @Test
    public void editsProfileAndLogsOut() throws Exception {
        MainActivity main = startMain();
        // newUser leaves main logged in as a new account, so the name and head picture start at
        // their defaults.
        String mobile = newUser(main);
        main.findViewById(R.id.user_layout).performClick();
        ModifyDataActivity md = next(main, ModifyDataActivity.class);
        // The default name hint uses the last four digits of the 11-digit mobile: substring(7) of
        // 13767890123 is "0123".
        assertEquals("用户" + mobile.substring(7), ((TextView) md.findViewById(R.id.name)).getHint().toString());
        assertTrue(draws(md, R.id.head, prefs().getString("head", "")));

        md.findViewById(R.id.nameLayout).performClick();
        // The intent is peeked before next consumes it, because receiveResult needs the exact
        // intent that md started.
        Intent toName = shadowOf(md).peekNextStartedActivity();
        ChangeNameActivity cn = next(md, ChangeNameActivity.class);
        ((EditText) cn.findViewById(R.id.text)).setText("新名" + mobile.substring(7));
        // Clicking tel submits the name: the test then waits for cn to finish and for the stored
        // name to change.
        cn.findViewById(R.id.tel).performClick();
        idleUntil(cn::isFinishing);
        assertEquals("新名" + mobile.substring(7), prefs().getString("name", ""));
        // Robolectric does not pass a finished activity's result back by itself, so the result is
        // given to md by hand before its name label is read.
        shadowOf(md).receiveResult(toName, Activity.RESULT_OK, null);
        assertEquals("新名" + mobile.substring(7), text(md, R.id.name));

        // camera: the storage permission is asked for first, then the photo, then the 1:1 crop
        md.findViewById(R.id.ic_heads).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.take_photo).performClick();
        // The first tap, made without storage permission, only asks for it; the second tap, after
        // the grant, goes on to the camera.
        ShadowActivity.PermissionsRequest asked = shadowOf(md).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE + " 102", asked.requestedPermissions[0] + " " + asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pop.getContentView().findViewById(R.id.take_photo).performClick();
        // The popup closes once the camera has been launched.
        assertFalse(pop.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(md).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // targeting 23, the phone hands the camera a content Uri for the app's file
        Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpeg"));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // An 8x8 JPEG is written through the content Uri, so a real image sits behind it when the
        // camera result is delivered.
        writeImage(output);
        shadowOf(md).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = cropRequest(md, photo);
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output is filled the same way, so a file with an image is there when the crop
        // result comes back.
        writeImage(cropped);
        shadowOf(md).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The head preference moves to an address under the server's pictures path only after the
        // upload has been answered.
        idleUntil(() -> prefs().getString("head", "").startsWith(server.apiUrl() + "pictures/"));
        assertTrue(draws(md, R.id.head, prefs().getString("head", "")));
        // After the upload, the camera file on external storage is expected to have been deleted.
        assertFalse(new File(photo.getPath()).exists());

        // gallery: the picked image goes to the crop
        md.findViewById(R.id.ic_heads).performClick();
        // Read permission is granted first, so the first tap on pick_photo goes straight to the
        // gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pop.getContentView().findViewById(R.id.pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(md).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(md).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The data Uri from the gallery result must be handed on unchanged as the crop input.
        cropRequest(md, picked);

        md.findViewById(R.id.exitLayout).performClick();
        idleUntil(md::isFinishing);
        // uid, phone and pwd are all cleared; the joined string is empty only if each of them is.
        assertEquals("", prefs().getString("uid", "") + prefs().getString("phone", "") + prefs().getString("pwd", ""));
        // The logout result is given to main by hand, with the intent that started md used as the
        // request.
        shadowOf(main).receiveResult(md.getIntent(), shadowOf(md).getResultCode(), null);
        assertEquals("未登录", text(main, R.id.login_state));
        // After logout the name label still shows the changed name, while login_state goes back to
        // 未登录.
        assertEquals("新名" + mobile.substring(7), text(main, R.id.user_name));
    }

    @Test
    public void changesPassword() {
        MainActivity main = startMain();
        String mobile = newUser(main);
        main.findViewById(R.id.modify_pwd_layout).performClick();
        ChangePasswordActivity cp = next(main, ChangePasswordActivity.class);
        ((EditText) cp.findViewById(R.id.text)).setText(PWD);
        ((EditText) cp.findViewById(R.id.text1)).setText("changed9");
        ((EditText) cp.findViewById(R.id.text2)).setText("changed8");
        // The new password and its confirmation differ, changed9 against changed8, so the submit
        // must be refused.
        cp.findViewById(R.id.ok).performClick();
        assertEquals("密码不一致", toast());
        ((EditText) cp.findViewById(R.id.text2)).setText("changed9");
        cp.findViewById(R.id.ok).performClick();
        idleUntil(cp::isFinishing);
        assertEquals("密码修改成功", toast());
        // A LoginActivity is built directly rather than through the Mine tab, because only the
        // server's answer matters here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, mobile, PWD);
        // The old password must now fail and the new one must succeed.
        idleUntil(() -> "密码错误".equals(toast()));
        fill(login, mobile, "changed9");
        idleUntil(login::isFinishing);
    }

    /**
     * Reaches LoginActivity the way a user does, through the Mine tab and then the user row; next
     * consumes main's started intent on the way.
     */
    private LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.tab4).performClick();
        idleFor(2);
        main.findViewById(R.id.user_layout).performClick();
        return next(main, LoginActivity.class);
    }

    /** Registers a fresh mobile through the Mine tab and logs in with it. */
    private String newUser(MainActivity main) {
        LoginActivity login = openLogin(main);
        // The same clock-based number as in registersAndRecoversPassword, giving a mobile not yet
        // registered.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
        codeForm(login, R.id.signup, mobile, PWD, "注册", "注册成功");
        fill(login, mobile, PWD);
        idleUntil(login::isFinishing);
        return mobile;
    }

    /** Opens RegisterActivity from entry, asks for the SMS code and submits it with pwd. */
    private void codeForm(LoginActivity login, int entry, String mobile, String pwd, String title, String done) {
        // entry is R.id.signup for registering or the forget button for a reset; it decides which
        // SMS type the regex below matches.
        login.findViewById(entry).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        assertEquals(title, text(reg, R.id.title));
        ((EditText) reg.findViewById(R.id.activity_register_phone)).setText(mobile);
        ((EditText) reg.findViewById(R.id.activity_register_code)).setText("000000");
        ((EditText) reg.findViewById(R.id.activity_register_pwd)).setText(pwd);
        reg.findViewById(R.id.activity_register_submit).performClick();
        // Submitting before a code has been requested is refused, even with a code typed in.
        assertEquals("请获取验证码", toast());
        TextView getCode = reg.findViewById(R.id.activity_register_getcode);
        getCode.performClick();
        // While it counts down, the get-code button is disabled and its text is digits followed by
        // "s".
        idleUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));
        // The server writes each SMS it sends to its log. The regex picks the code sent to this
        // mobile, type 1 for sign-up and 2 otherwise. The loop keeps overwriting, so the last
        // matching line wins.
        Pattern sms = Pattern.compile("SMS to " + mobile + ": code (\\d+) .*\\(type " + (entry == R.id.signup ? 1 : 2) + "\\)");
        for (String line : server.log()) {
            Matcher m = sms.matcher(line);
            if (m.matches()) {
                ((EditText) reg.findViewById(R.id.activity_register_code)).setText(m.group(1));
            }
        }
        reg.findViewById(R.id.activity_register_submit).performClick();
        idleUntil(reg::isFinishing);
        assertEquals(done, toast());
    }

    /**
     * Types the mobile and password and submits at once; callers idle afterwards to wait for the
     * answer.
     */
    private static void fill(LoginActivity login, String mobile, String pwd) {
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.submit).performClick();
    }

    /** The UCrop request md started, asserted to crop source 1:1. */
    private static Intent cropRequest(ModifyDataActivity md, Uri source) {
        // getNext consumes the intent, so each crop request is taken off the queue and checked
        // once.
        ShadowActivity.IntentForResult crop = shadowOf(md).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(source, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // Both aspect extras must be 1, a square crop; the default of 0 makes a missing extra
        // fail.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        return crop.intent;
    }

    private void writeImage(Uri uri) throws Exception {
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // An 8x8 bitmap compressed at quality 90 is enough to give a decodable JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private SharedPreferences prefs() {
        // The same "user" preferences file whose uid, phone, pwd, name and head keys these tests
        // read.
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static String started(Activity from) {
        // Consumes the next started intent, so two calls check two launches in turn.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** True when the Fresco view's controller loads uri. */
    private static boolean draws(Activity a, int id, String uri) {
        // Relies on the controller's toString naming the image it loads; a missing controller
        // gives "null" and the check fails.
        return String.valueOf(((SimpleDraweeView) a.findViewById(id)).getController()).contains(uri);
    }
}
