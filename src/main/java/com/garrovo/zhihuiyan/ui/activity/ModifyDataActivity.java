/*
 * Profile editing screen: it shows the stored name and avatar from mSp, opens ChangeNameActivity
 * to edit the name, replaces the avatar and logs the user out. For the avatar, the popup calls
 * takePhoto (the camera writes to mTempPhotoPath, request 1) or pickFromGallery (request 0).
 * onActivityResult then crops the image to a square in the cache, and handleCropResult uploads it
 * to pictures and saves the returned URL through users. Logout sends an HTTP DELETE on a
 * background task and clears the stored credentials when the server answers with code 200 or 400.
 * finish always reports RESULT_OK to the caller.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.BaseBean;
import com.garrovo.zhihuiyan.entity.Picture;
import com.garrovo.zhihuiyan.photo.SelectPicturePopupWindow;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Constant;
import com.garrovo.zhihuiyan.util.Helper;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxParams;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ModifyDataActivity extends BaseActivity implements SelectPicturePopupWindow.OnSelectedListener {

    private SimpleDraweeView mHeadView;

    private SelectPicturePopupWindow mSelectPicturePopupWindow;
    /**
     * Fixed crop output file in the app cache; each new crop overwrites it.
     */
    private Uri mDestinationUri;
    /**
     * Camera output path on external storage. takePhoto passes it as EXTRA_OUTPUT, and both crop
     * handlers delete the file afterwards.
     */
    private String mTempPhotoPath;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_modifydata);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle("修改资料");

        findViewById(R.id.exitLayout).setOnClickListener(this);
        findViewById(R.id.ic_heads).setOnClickListener(this);
        findViewById(R.id.nameLayout).setOnClickListener(this);


        // The stored name is only set as a hint; the field's text is set later, when the user
        // returns from ChangeNameActivity.
        if(!TextUtils.isEmpty(mSp.getString("name",""))) {
            ((TextView) findViewById(R.id.name)).setHint(mSp.getString("name",""));
        }

        mHeadView = findViewById(R.id.head);


        // Shows the avatar URL saved by the upload chain in handleCropResult.
        mHeadView.setImageURI(Uri.parse(mSp.getString("head","")));

        mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));

        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "photo.jpeg";


        mSelectPicturePopupWindow = new SelectPicturePopupWindow(this);
        mSelectPicturePopupWindow.setOnSelectedListener(this);
    }

    @Override
    public void finish() {
        // Every close of this screen reports RESULT_OK, including the close after logout, so the
        // caller gets the same result whatever changed.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ic_heads: {
                mSelectPicturePopupWindow.showPopupWindow(this);
                break;
            }
            case R.id.exitLayout: {

                // Logout runs as an AsyncTask so that the blocking HTTP call is kept off the main
                // thread.
                AsyncTask<Void, Void, String> logoutTask = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        String result = "";
                        // This is paired with REMOVE_PROGRESS_DIALOG in onPostExecute, which runs on
                        // every outcome.
                        sendMessage(SHOW_PROGRESS_DIALOG, null);

                        // Uses OkHttp directly for a DELETE request whose form body carries the
                        // uid, with a 30-second connect timeout.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .build();

                        RequestBody formBody = new FormBody.Builder()
                                .add("uid", mSp.getString("uid",""))
                                .build();
                        Request request = new Request.Builder()
                                .url(Constant.API_URL+"users")
                                .delete(formBody)
                                .build();


                        try {
                            Response response = client.newCall(request).execute();
                            // A status that is not successful is thrown into the catch, so result
                            // stays empty and onPostExecute only removes the dialog.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new Exception("Unexpected code " + response);
                            }
                            result = response.body().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Helper.logv(result);
                        sendMessage(REMOVE_PROGRESS_DIALOG);
                        // An empty result, from a network failure or a bad status, shows no
                        // message and leaves the user logged in.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            BaseBean base = gson.fromJson(
                                    result,
                                    BaseBean.class);
                            // Both 200 and 400 count as logged out: uid, phone and pwd are blanked
                            // and the screen closes.
                            if (base.getCode() == 400||base.getCode() == 200) {
                                mSp.edit().putString("uid", "").commit();
                                mSp.edit().putString("phone", "").commit();
                                mSp.edit().putString("pwd", "").commit();
                                finish();
                            } else {
                                Helper.showToast(ModifyDataActivity.this, base.msg);
                                // Any other code shows the server message and passes the code to
                                // the base class's login handling.
                                login(base.getCode());
                            }
                        }
                    }

                };
                logoutTask.execute();
                break;
            }
            case R.id.nameLayout: {
                // Request code 10021 matches the branch in onActivityResult that reloads the name.
                startActivityForResult(new Intent(this, ChangeNameActivity.class), 10021);
                break;
            }
            default:break;
        }
    }

    public void startCropActivity(@NonNull Uri uri) {
        // Square 1:1 crop capped at 512 by 512 pixels and written to mDestinationUri. The result
        // comes back under UCrop.REQUEST_CROP.
        UCrop.of(uri, mDestinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    private void handleCropError(@NonNull Intent result) {
        // The temp camera photo is deleted on crop failure and on crop success alike, because the
        // crop step has finished with it either way.
        deleteTempPhotoFile();
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteTempPhotoFile() {
        File tempFile = new File(mTempPhotoPath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        deleteTempPhotoFile();
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Bitmap bitmap = null;
            try {
                // Decodes the cropped file; on any read error bitmap stays null and the toast
                // below is shown.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100, then Base64 with DEFAULT flags, which breaks lines every 76
            // characters; the string is sent as the picture form field.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] jpegBytes = stream.toByteArray();
            String pictureData = Base64.encodeToString(jpegBytes, 0, jpegBytes.length, Base64.DEFAULT);

            // Two chained calls: upload the picture and, only if that succeeds, send its returned
            // URL as headerImg to users. The preferences and the image view change only after the
            // second call succeeds.
            final ApiRequest<Picture> pictureApiRequest = new ApiRequest<Picture>(ModifyDataActivity.this){

                @Override
                protected void onSuccesse(Picture p) {
                    super.onSuccesse(p);

                    final String head = p.getData().getImgUrl();

                    final ApiRequest<BaseBean> headerApiRequest = new ApiRequest<BaseBean>(ModifyDataActivity.this){

                        @Override
                        protected void onSuccesse(BaseBean responseData) {
                            super.onSuccesse(responseData);

                            // head is stored first and then read back, so the view shows the new
                            // URL.
                            mSp.edit().putString("head", head).commit();
                            mHeadView.setImageURI(Uri.parse(mSp.getString("head", "")));
                            Helper.showToast(ModifyDataActivity.this, responseData.msg);

                        }

                        @Override
                        protected void onFail(int errorno, String strMsg) {
                            super.onFail(errorno, strMsg);
                            Helper.showToast(ModifyDataActivity.this, strMsg);
                        }
                    };

                    AjaxParams reqUserApiParams = new AjaxParams();
                    reqUserApiParams.put("headerImg", head);
                    reqUserApiParams.put("uid", mSp.getString("uid",""));
                    headerApiRequest.callApi(2, "users", reqUserApiParams, ModifyDataActivity.this,null);

                }

                @Override
                protected void onFail(int errorno, String strMsg) {
                    super.onFail(errorno, strMsg);
                    Helper.showToast(ModifyDataActivity.this, strMsg);
                }
            };

            AjaxParams pictureParams = new AjaxParams();
            pictureParams.put("picture", pictureData);
            pictureParams.put("uid", mSp.getString("uid",""));
            pictureApiRequest.callApi(1, "pictures", pictureParams,ModifyDataActivity.this,null);
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from pickFromGallery and 1 from takePhoto. Crop output arrives
        // under UCrop.REQUEST_CROP, with UCrop.RESULT_ERROR as the result code when it fails.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Gallery result: the picked content Uri goes straight to the crop screen.
                    startCropActivity(data.getData());
                    break;
                case 1:
                    // Camera result: because EXTRA_OUTPUT was set, the photo is taken from the
                    // known file path rather than from data.
                    File temp = new File(mTempPhotoPath);
                    startCropActivity(Uri.fromFile(temp));
                    break;
                case UCrop.RESULT_ERROR:
                    handleCropError(data);
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            // A failed crop arrives with UCrop.RESULT_ERROR as the result code, not RESULT_OK.
            handleCropError(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This switch runs for any result code, so returning from ChangeNameActivity, even by
            // back, reloads the name from preferences into the field's text.
            case 10021: {
                ((TextView)findViewById(R.id.name)).setText(mSp.getString("name",""));
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void OnSelected(View v, int position) {
        // Popup positions: 0 opens the camera, 1 the gallery and 2 cancels.
        switch (position) {
            case 0: {
                takePhoto();
                break;
            }
            case 1: {
                pickFromGallery();
                break;
            }
            case 2: {
                mSelectPicturePopupWindow.dismissPopupWindow();
                break;
            }
            default:
                break;
        }
    }

    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, only a request (code 102) is made and the popup stays open,
            // so after granting the user must choose the camera again.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.need_write_sdcard_permission_tip),
                    102);
        } else {
            // The popup is closed before the camera opens; the photo is written to mTempPhotoPath
            // and comes back under request code 1.
            mSelectPicturePopupWindow.dismissPopupWindow();
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
            startActivityForResult(takeIntent, 1);
        }

    }

    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Same pattern as takePhoto: without read access only a request (code 101) is made and
            // nothing is picked.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.need_read_sdcard_permission_tip),
                    101);
        } else {
            mSelectPicturePopupWindow.dismissPopupWindow();
        	Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, 0);
        }
    }

}
