/*
 * Collects a customer-service message, a contact email and up to three cropped screenshots, then
 * posts them as a "contact" request. Each of the three image slots follows the same path. A tap
 * sets curImageIndex, curImageView and nextImageView, permission() asks for media and camera
 * access, the photo menu picks camera or gallery, and the crop result returns through
 * onActivityResult to showImage. Those three fields are shared state that the later callbacks
 * read, so they must be set before any picker starts. imageList maps "file1" to "file3" to local
 * paths. It drives the count label and becomes the uploaded files and the screen_shots list.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImageView;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.OnClickListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText feedbackInput;
    private TextView feedbackCountView;
    private View imageFrame1, imageFrame2, imageFrame3;
    private ImageView imageView1, imageView2, imageView3, curImageView, imageDel1, imageDel2, imageDel3;
    /**
     * Slot (1 to 3) that is being filled or cleared; it is 0 until a slot or delete button is
     * tapped.
     */
    private int curImageIndex = 0;
    private EditText contactInfoView;
    private TextView title;
    private TextView pic_num;
    private LinearLayout back;
    private TextView right_btn;
    /**
     * Keyed "file" plus the slot number, with the cropped image path as the value. put replaces a
     * slot's old path, so each slot has at most one entry.
     */
    private Map<String, String> imageList = new HashMap<>();
    /**
     * Frame revealed once the current slot is filled; it is null for the third slot.
     */
    private View nextImageView;
    /**
     * A single picker instance that must receive this activity's result and permission callbacks,
     * which the overrides below forward to it.
     */
    private ImagePicker imagePicker = new ImagePicker();
    @Override
    protected void onCreate(Bundle bundle) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_customer);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_cus), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // With cropping on, results arrive through onCropImage, which is the only callback here
        // that shows an image.
        imagePicker.setCropImage(true);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores touch focus that submitFeedback turns off with setFocusable(false).
        if(!Common.empty(feedbackInput)){
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    private void initView(){
        feedbackInput =  findViewById(R.id.feedback_input);
        title =  findViewById(R.id.title);
        back = findViewById(R.id.back);
        right_btn = findViewById(R.id.submit);
        title.setText(getResources().getString(R.string.cus_ser));
        feedbackInput.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        // The activity is its own watcher; only afterTextChanged does anything, updating the
        // character counter.
        feedbackInput.addTextChangedListener(this);

        feedbackCountView =  findViewById(R.id.feedback_count);

        pic_num =  findViewById(R.id.pic_num);
        
        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);

        imageView1 =  findViewById(R.id.feedback_image_take_1);
        imageView2 =  findViewById(R.id.feedback_image_take_2);
        imageView3 =  findViewById(R.id.feedback_image_take_3);


        imageDel1 = findViewById(R.id.feedback_image_del_1);
        imageDel2 = findViewById(R.id.feedback_image_del_2);
        imageDel3 = findViewById(R.id.feedback_image_del_3);

        contactInfoView =  findViewById(R.id.feedback_contact_info);
        contactInfoView.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        back.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        findViewById(R.id.feedback_image_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_3).setOnClickListener(this);
        // The delete handlers set the slot fields first because Remove and HideImage act on them.
        // Clearing a slot leaves the frame revealed after it visible.
        imageDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curImageIndex = 1;
                curImageView = imageView1;
                Remove("file1");
                HideImage();
            }
        });
        imageDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curImageIndex = 2;
                curImageView = imageView2;
                Remove("file2");
                HideImage();
            }
        });
        imageDel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curImageIndex = 3;
                curImageView = imageView3;
                Remove("file3");
                HideImage();
            }
        });

    }

    private void showPhotoMenu() {
        // Dismisses the menu, then routes the tapped view to this activity's onClick, where the
        // take and choose ids start the picker.
        DialogPlus mPhotoMenu = PopupMenuFactory.createPopupMenu(this, R.layout.popmenu_photo_options, new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                dialog.dismiss();
                CustomerActivity.this.onClick(v);
            }
        }, true);

        mPhotoMenu.show();
    }

    /**
     * 拍照图库
     **/
    private void takePhotoPicker(int type) {

        // Left empty because, with cropping on, only the crop result is used.
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                // Stores a path, not a URI; submitFeedback later opens it as a File.
                String url = imageUri.getPath();
                showImage(url);

            }

            //crop shape & scale
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // A 5:5 ratio gives a square crop, with a requested output size of 800 by 800.
                builder.setMultiTouchEnabled(false).setGuidelines(CropImageView.Guidelines.OFF).setCropShape(CropImageView.CropShape.RECTANGLE).setRequestedSize(800, 800).setAspectRatio(5, 5);
            }
        };


        // Type 1 opens the camera; any other value opens the gallery.
        if (type == 1) {
            //start camera
            imagePicker.startCamera(this, callback);
        } else {
            //start album gallery
            imagePicker.ToImage(this, callback);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // image picker
        try {
            // Any exception from the picker becomes a toast instead of crashing the screen.
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(CustomerActivity.this, R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permission
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Disables both inputs while the request runs. They are re-enabled on failure or on a non-1
     * status, and the screen closes on success.
     */
    private void submitFeedback(){
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        contactInfoView.setFocusable(false);
        contactInfoView.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        Map<String, File> fileParams = new HashMap<String, File>();
        params.put("content", feedbackInput.getEditableText().toString());
        params.put("type", "1");
        params.put("email", contactInfoView.getText().toString().trim());
        JSONArray photoArrays = new JSONArray();
        StringBuffer photoS = new StringBuffer();
        if (imageList.size() > 0) {
            // For each filled slot, runs the file through BitmapUtil's upload compression,
            // attaches it as a file parameter under its slot key, and appends the key plus a comma
            // to photoS.
            for (String key: imageList.keySet()) {
                File file = new File(imageList.get(key));
                BitmapUtil.compressBitmapFileForUpload(file);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filename", key);
                    photoArrays.put(jsonObject);
                    fileParams.put(key, file);
                    photoS.append(key);
                    photoS.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("screen_shots", photoS.toString());

        // Removes the trailing comma, so "file1,file3," becomes "file1,file3". With no images, an
        // empty screen_shots value is still sent.
        if(!Common.empty(photoS.toString())){
            params.put("screen_shots", photoS.toString().substring(0,photoS.toString().length()-1));
        }else {
            params.put("screen_shots", "");
        }
        NetworkService.getInstance().submitRequest(this, "contact", params, fileParams,new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {
                enableInputs();
                ToastUtil.showLong(CustomerActivity.this, R.string.feedback_sent_fail);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A status of 1 counts as success: it closes SuspendActivity if one is open, logs
                // the user out, shows a toast and finishes. Any other status only re-enables the
                // inputs, with no message.
                if (jsonObject.optInt("status") == 1) {
                    if(!Common.empty(SuspendActivity.instance)){
                        SuspendActivity.instance.finish();
                    }
                    MyApp.getAuthenManager().onLogout(null,false);
                    ToastUtil.showLong(CustomerActivity.this, R.string.feedback_sent);
                    finish();
                } else {
                    enableInputs();
                }
            }
        },true,true);
    }

    /**
     * setFocusableInTouchMode(true) also makes the views focusable again, undoing the
     * setFocusable(false) in submitFeedback.
     */
    private void enableInputs() {
        feedbackInput.setEnabled(true);
        feedbackInput.setFocusableInTouchMode(true);
        contactInfoView.setEnabled(true);
        contactInfoView.setFocusableInTouchMode(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length; for example, typing "hello" shows 5.
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                //back
                StartUtil.Finish(this);
                break;
            // Each slot tap records its target and the next frame before asking for permission,
            // because the picker callbacks fill whatever these fields point to when they fire.
            case R.id.feedback_image_1:
                curImageIndex = 1;
                curImageView = imageView1;
                nextImageView = imageFrame2;

                permission();
                break;
            case R.id.feedback_image_2:
                curImageIndex = 2;
                curImageView = imageView2;
                nextImageView = imageFrame3;
                permission();
                break;
            case R.id.feedback_image_3:
                curImageIndex = 3;
                curImageView = imageView3;
                nextImageView = null;
                permission();
                break;
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
            // Submits only when the message is non-empty and then the contact field is non-empty,
            // checked in that order; otherwise it shows a short toast naming the empty field.
            case R.id.submit:

                if(!Common.empty(feedbackInput.getText().toString())){
                    if(!Common.empty(contactInfoView.getText().toString())){
                        submitFeedback();
                    }else {
                        ToastUtil.showShort(this, R.string.email_empty);
                    }
                }else {
                    ToastUtil.showShort(this, R.string.customer_empty);
                }

                break;

        }
    }
    private void permission(){
        // Asks for image access, user-selected visual media access and the camera. The photo menu
        // opens only when every permission is granted. A permanent denial shows the camera
        // permission notice, and any other denial does nothing.
        String[] permission = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.CAMERA"};
        XXPermissions.with(this)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            showPhotoMenu();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            Common.showPermission(permissions, getResources().getString(R.string.pacam));
                        }
                    }
                });
    }
    /**
     * Removes through the iterator so the map can change during iteration without a
     * ConcurrentModificationException. A missing key leaves the map unchanged, and the count label
     * is refreshed either way.
     */
    private void Remove(String removeKey) {

        Iterator<Map.Entry<String,String>> it = imageList.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<String, String> entry = it.next();

            String innerKeyStr = entry.getKey();

            if(innerKeyStr.equals(removeKey)){

                System.out.println("delete this: " + entry.getKey() + " = " + entry.getKey());

                it.remove();

            }

        }
        pic_num.setText(imageList.size()+"");
    }
    private void showImage(String path) {
        Log.d("showImage", "showImage: " + path);
        // Loads into the slot chosen by the last tap, then records the path under that slot's key.
        GlideUtils.setImagView(curImageView, path, this);

        imageList.put("file" + curImageIndex, path);
        if (nextImageView != null) {

            nextImageView.setVisibility(View.VISIBLE);
        }
        pic_num.setText(imageList.size() + "");


        // Hides the slot's add button and shows its delete button; HideImage reverses this.
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_1).setVisibility(View.GONE);

                imageDel1.setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.feedback_image_2).setVisibility(View.GONE);

                imageDel2.setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.feedback_image_3).setVisibility(View.GONE);
                imageDel3.setVisibility(View.VISIBLE);
                break;
        }
    }
    private void HideImage(){
        // Resource id 0 clears the drawable, so the slot shows empty again.
        curImageView.setImageResource(0);
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_1).setVisibility(View.VISIBLE);

                imageDel1.setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.feedback_image_2).setVisibility(View.VISIBLE);

                imageDel2.setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.feedback_image_3).setVisibility(View.VISIBLE);
                imageDel3.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so StartUtil.Finish is applied on top of the default
        // back handling.
        StartUtil.Finish(CustomerActivity.this);
    }

}
