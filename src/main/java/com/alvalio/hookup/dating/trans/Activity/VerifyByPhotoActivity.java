/*
 * Lets the user take a camera photo, crop it to a 6:8 rectangle, screen it and upload it as a
 * verification image, then refresh cached profile flags. Clicking take_photo requests CAMERA
 * permission, and then ImagePicker opens the camera. The result comes back through
 * onActivityResult into the crop callback, which keeps the cropped file's path in the path field,
 * or clears it and shows a dialog when NsfwUtils or SnapUtils flags the file. Clicking yes runs
 * initDia to set the show flag before uploadImage, so the DialogPlVerify decision is made before
 * the network reply arrives. EventBus delivers NsfEvent and DiaEvent on the main thread between
 * registration in onCreate and removal in onDestroy.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImageView;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Dialog.DialogNsfE;
import com.alvalio.hookup.dating.trans.Dialog.DialogPlVerify;
import com.alvalio.hookup.dating.trans.Dialog.DialogSnap;
import com.alvalio.hookup.dating.trans.Dialog.DialogVerify;
import com.alvalio.hookup.dating.trans.Event.DiaEvent;
import com.alvalio.hookup.dating.trans.Event.NsfEvent;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.NsfwUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SnapUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the single click listener for back, retry, take_photo and yes, and onClick dispatches on
 * the view id.
 */
public class VerifyByPhotoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Two step panels and a review panel. initView hides both verify panels and shows is_review
     * when the cached verify flag is 2, and the crop callback swaps verify1 for verify2 once a
     * photo passes both checks.
     */
    private LinearLayout back,
             verify1,
             verify2,
             is_review;
    private TextView title,
            take_photo,
            yes,
            retry;

    /**
     * Path of the last accepted cropped image. It stays empty until a crop passes both checks and
     * is reset to empty when either check rejects a crop. uploadImage and DialogVerify read it.
     */
    private String path = "";
    /**
     * Used both as the value of the upload_verify_img form field and as the file part name in the
     * update_info request.
     */
    private static final String PHOTO_FILE = "verify_img";
    private RoundImageView image_head;

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    /**
     * Read once in onCreate, and only the value 2 changes the layout. RefreshProfileData later
     * updates the stored preference but not this field.
     */
    private int verified = 0;
    /**
     * Cropping is switched on in onCreate, so camera results pass through the crop screen and
     * arrive in onCropImage.
     */
    private ImagePicker imagePicker = new ImagePicker();

    /**
     * Set by initDia before each upload. The success handler shows DialogPlVerify only when it is
     * true.
     */
    private boolean show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        // Edge-to-edge drawing is enabled before the layout is set. The inset listener below pads
        // the root view by the system bar insets, so content stays clear of the status and
        // navigation bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_verify_by_photo);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.ve_by_pho), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        imagePicker.setCropImage(true);
        // Must be loaded before initView, which reads verified to choose the visible panel.
        verified = PreferenceUtil.getIntPreference("verify");
        // Guarded so that the same subscriber is never registered twice. onDestroy unregisters
        // with the matching check.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }

        initView();

        reviewManager = ReviewManagerFactory.create(this);
        // reviewInfo is assigned only when the review-flow request succeeds; otherwise it stays
        // null.
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo=task.getResult();
            }
        });
    }

    /**
     * Sets show from preferences. It is false when dp is 0, when user_id equals either hard-coded
     * id, or when complete_ls is already set. When dp is 1 and complete_ls is empty, the current_v
     * timestamp rule decides. Any other dp value leaves show at its previous value. Example: dp 1
     * with complete_ls and current_v both empty gives show true and stores the current millis.
     */
    private void initDia(){
        int dp=PreferenceUtil.getIntPreference("dp");
        String user_id=PreferenceUtil.getSharedPreference("user_id");

        if(dp==0||user_id.equals("181459")||user_id.equals("10038")){
            show=false;
        }else if(dp==1){
            String complete_ls=PreferenceUtil.getSharedPreference("complete_ls");
            if(Common.empty(complete_ls)){
                String current_v=PreferenceUtil.getSharedPreference("current_v");
                // First eligible upload: stamp current_v with the current millis and show. Later
                // uploads show only when TimeUtil.hasDayPassedSince accepts the stored stamp, and
                // then re-stamp it.
                if(Common.empty(current_v)){
                    PreferenceUtil.putSharedPreference("current_v",System.currentTimeMillis()+"");
                    show=true;
                }else {
                    if(TimeUtil.hasDayPassedSince(current_v)){
                        show=true;
                        PreferenceUtil.putSharedPreference("current_v",System.currentTimeMillis()+"");
                    }else {
                        show=false;
                    }
                }
            }else {
                show=false;
            }
        }
    }

    /**
     * Binds the views and routes all four clickable views to onClick. It depends on verified
     * having been loaded first.
     */
    private void initView() {
        back = findViewById(R.id.back);
        verify1 = findViewById(R.id.verify1);
        verify2 = findViewById(R.id.verify2);
        is_review = findViewById(R.id.is_review);
        title =     findViewById(R.id.title);
        take_photo =findViewById(R.id.take_photo);
        yes = findViewById(R.id.yes);
        retry = findViewById(R.id.retry);
        image_head = findViewById(R.id.image_head);

        title.setText(getResources().getString(R.string.vbpy));
        back.setOnClickListener(this);
        take_photo.setOnClickListener(this);
        yes.setOnClickListener(this);
        retry.setOnClickListener(this);

        if(verified==2){
            verify1.setVisibility(View.GONE);
            verify2.setVisibility(View.GONE);
            is_review.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new cancellable DialogNsfE on each call and shows it. onCropImage calls it when
     * NsfwUtils.NsfwFile flags the cropped file.
     */
    private void ShowNfsE(){
        DialogNsfE dialogNsfE=new DialogNsfE(this);
        if (dialogNsfE.isShowing()) {
            dialogNsfE.dismiss();
        } else {
            dialogNsfE.setCancelable(true);
            dialogNsfE.setCanceledOnTouchOutside(true);
            dialogNsfE.show();
        }
    }

    /**
     * Types 2 and 3 both reopen the camera with cropping, so the user can take the photo again.
     * Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNsf(NsfEvent event) {
        switch (event.type){
            case 2:
                takePhotoPicker(1);
                break;
            case 3:
                takePhotoPicker(1);
                break;
        }
    }

    /**
     * Builds a new cancellable DialogSnap on each call. onCropImage calls it when
     * SnapUtils.SnapFile flags the cropped file.
     */
    private void ShowSnap(){
        DialogSnap dialogSnap=new DialogSnap(this);
        if (dialogSnap.isShowing()) {
            dialogSnap.dismiss();
        } else {
            dialogSnap.setCancelable(true);
            dialogSnap.setCanceledOnTouchOutside(true);
            dialogSnap.show();
        }
    }

    //Capture photo
    private void takePhotoPicker(final int takePhotoCode) {
        // Only onCropImage does any work, because cropping is on. The uri picked before cropping
        // is ignored.
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void onCropImage(Uri imageUri){
                path = imageUri.getPath();
                // The checks run in order, NsfwUtils first and then SnapUtils. A file flagged by
                // either leaves the panels unchanged and path empty, so no rejected photo remains
                // ready for upload.
                if(NsfwUtils.NsfwFile(VerifyByPhotoActivity.this,path)){
                    ShowNfsE();
                    path="";
                } else if(SnapUtils.SnapFile(VerifyByPhotoActivity.this,path)){
                    ShowSnap();
                    path="";
                } else {
                    verify1.setVisibility(View.GONE);
                    verify2.setVisibility(View.VISIBLE);
                    // The panels switch to verify2 either way, but the preview bitmap is decoded
                    // only when the file exists.
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        image_head.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // The 600 by 800 requested size has the same 3:4 proportion as the 6:8 aspect
                // ratio. One fixed rectangle is used, with guidelines off and multi-touch off.
                builder
                        .setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(600,800)
                        .setAspectRatio(6,8);  //To modify an aspect ratio
            }


        };
        // Code 1 opens the camera, and any other value opens ImagePicker.ToImage. Every caller
        // here passes 1.
        if (takePhotoCode == 1) {
            imagePicker.startCamera(VerifyByPhotoActivity.this, callback);
        } else {
            imagePicker.ToImage(VerifyByPhotoActivity.this, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception thrown while the picker handles the result becomes the inaccessible-image
        // toast.
        try {
            imagePicker.onActivityResult(VerifyByPhotoActivity.this,requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to ImagePicker for the permission requests that it makes itself.
        imagePicker.onRequestPermissionsResult(VerifyByPhotoActivity.this,requestCode, permissions, grantResults);

    }

    @Override
    public void onClick(View v) {
        // retry finishes the activity just as back does. yes runs initDia before uploadImage so
        // that show is decided before the asynchronous success callback reads it.
        switch (v.getId()){

            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.retry:
                StartUtil.Finish(this);
                break;
            case R.id.take_photo:
                permission();
                break;
            case R.id.yes:
                initDia();
                uploadImage(path);
                break;
        }
    }

    private void show(){
        // Shown after every successful upload, before the optional DialogPlVerify. It cannot be
        // cancelled by back or an outside touch.
        DialogVerify dialogVerify=new DialogVerify(this,path);
        if (dialogVerify.isShowing()) {
            dialogVerify.dismiss();
        } else {
            dialogVerify.setCancelable(false);
            dialogVerify.setCanceledOnTouchOutside(false);
            dialogVerify.show();
        }
    }

    private void uploadImage(String path) {
        // Only null is rejected here. An empty path becomes a File that does not exist, which
        // leads to the imnex toast in the else branch.
        if (path == null) {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
            return;
        }

        HashMap<String, String> postData = new HashMap<>();
        postData.put("upload_verify_img", PHOTO_FILE);

        File file = new File(path);
        if(file.exists()){
            // compressBitmapFileForUpload runs on the file before the same File object is handed
            // to submitRequest.
            BitmapUtil.compressBitmapFileForUpload(file);
            NetworkService.getInstance().submitRequest(VerifyByPhotoActivity.this, "update_info", postData, PHOTO_FILE,file, new NetworkService.OnResponseCallBack() {
                @Override
                public void onFail(JSONObject e) {
                    showErrorMessage("", "", e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // Only status 1 counts as success. The returned file_id is cached as
                    // verify_img_review, DialogVerify opens, DialogPlVerify follows when initDia
                    // set show, and the profile is refreshed. Any other status does nothing.
                    if (result.optInt("status") == 1) {
                        PreferenceUtil.putSharedPreference("verify_img_review", result.optString("file_id"));
                        show();
                        if(show){
                            showDia();
                        }
                        RefreshProfileData();
                    }
                }
            }, true,true);
        } else{
            ToastUtil.showShort(this,getResources().getString(R.string.imnex));
        }

    }
    private void showDia(){
        DialogPlVerify dialogPlVerify=new DialogPlVerify(this);
        if (dialogPlVerify.isShowing()) {
            dialogPlVerify.dismiss();
        } else {
            dialogPlVerify.setCancelable(false);
            dialogPlVerify.setCanceledOnTouchOutside(false);
            dialogPlVerify.show();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDia(DiaEvent event) {
        // Type 1 opens the Play Store and sets complete_ls. Once complete_ls is set, initDia keeps
        // show false for every later upload.
        if(event.type==1){
            Common.goToPlayStore(this,null);
            PreferenceUtil.putSharedPreference("complete_ls","ok");
        }
    }

    /**
     * Posts an empty refresh request and caches user.vip_status and user.verify as int
     * preferences. A missing user object or a status other than 1 leaves them unchanged, and a
     * failed request only shows a toast.
     */
    private void RefreshProfileData(){
        HashMap<String, String> postData = new HashMap<>();
        NetworkService.getInstance().submitRequest(this, "refresh", postData, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject e) {
                ToastUtil.showShort(VerifyByPhotoActivity.this,getResources().getString(R.string.rdfed));
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("status") == 1) {
                    JSONObject user = response.optJSONObject("user");
                    if (user != null) {
                        int verify = user.optInt("verify");
                        PreferenceUtil.putIntPreference("vip_status",user.optInt("vip_status"));
                        PreferenceUtil.putIntPreference("verify",verify);
                    }
                }
            }
        }, false,false);
    }

    /**
     * The camera opens only when all requested permissions are granted. On permanent denial
     * Common.showPermission is called; an ordinary denial does nothing.
     */
    private void permission(){
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            takePhotoPicker(1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if(never){
                            Common.showPermission(permissions,getResources().getString(R.string.camera));
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
