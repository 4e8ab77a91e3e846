/*
 * Lets the user write a text reply to an item, attach up to three cropped photos and send it all
 * as one multipart request. The item id comes from the launching Intent. Each of three image slots
 * is filled through a chain: a slot click, a permission request, a camera-or-gallery popup, then
 * the picker's crop callback. `curImageIndex`, `curImageView` and `nextImageView` are set by the
 * slot click and read later by `showImage`, so the slot must be chosen before the picker returns.
 * Chosen paths are kept in `imageList` under keys `file1` to `file3`. On submit, those keys and
 * files are sent together with the text, and a `status` of 1 closes the screen.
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
import androidx.annotation.NonNull;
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

public class ReplyActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * `right_btn` is the submit view. Its background switches with whether the input has text, and
     * `pic_num` shows the current number of attached images.
     */
    private TextView right_btn, title, feedbackCountView, pic_num;
    private LinearLayout back;

    private EditText feedbackInput;

    private View imageFrame1, imageFrame2, imageFrame3, nextImageView;
    private ImageView imageView1, imageView2, imageView3, imageDel1, imageDel2, imageDel3, curImageView;
    /**
     * Slot number (1 to 3) that the next picked or deleted image applies to. It stays 0 until a
     * slot or delete button is tapped.
     */
    private int curImageIndex = 0;
    /**
     * Maps slot key (`file1`..`file3`) to the local path of the cropped image. Re-filling a slot
     * overwrites its entry rather than adding one.
     */
    private Map<String,String> imageList=new HashMap<>();

    /**
     * One picker is kept for the activity's lifetime, because activity and permission results must
     * be forwarded to the same instance that started the request.
     */
    private ImagePicker imagePicker = new ImagePicker();
    private String id, TAG="ReplyActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition and edge-to-edge setup run before `super.onCreate`, so they take effect
        // before the window is set up.
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_reply);
        // Pads the root layout by the system bar insets so content is not drawn under the status
        // or navigation bars. The insets are returned unconsumed so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_reply), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // With cropping on, the picked image reaches the callback through `onCropImage`, which is
        // the only path that displays and records it.
        imagePicker.setCropImage(true);
        initView();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Restores touch focus on the input on each start, since `submitFeedback` turns focus off
        // while a request is in flight.
        if (!Common.empty(feedbackInput)) {
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    private void initView() {

        feedbackInput = (EditText) findViewById(R.id.feedback_input);

        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        right_btn = (TextView) findViewById(R.id.submit);

        title.setText(getResources().getString(R.string.reply));
        feedbackInput.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        feedbackInput.addTextChangedListener(this);


        feedbackCountView = (TextView) findViewById(R.id.feedback_count);
        pic_num = (TextView) findViewById(R.id.pic_num);

        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);

        imageView1 = (ImageView) findViewById(R.id.feedback_image_take_1);
        imageView2 = (ImageView) findViewById(R.id.feedback_image_take_2);
        imageView3 = (ImageView) findViewById(R.id.feedback_image_take_3);

        imageDel1 = (ImageView) findViewById(R.id.feedback_image_del_1);
        imageDel2 = (ImageView) findViewById(R.id.feedback_image_del_2);
        imageDel3 = (ImageView) findViewById(R.id.feedback_image_del_3);

        back.setOnClickListener(ReplyActivity.this);
        right_btn.setOnClickListener(ReplyActivity.this);

        findViewById(R.id.feedback_image_1).setOnClickListener(ReplyActivity.this);
        findViewById(R.id.feedback_image_2).setOnClickListener(ReplyActivity.this);
        findViewById(R.id.feedback_image_3).setOnClickListener(ReplyActivity.this);

        // Item id that the reply is sent against. It is read once here and posted as `item_id`.
        id = getIntent().getStringExtra("item_id");

        // Each delete button points the shared slot state at its own slot before `Remove` and
        // `HideImage`, because `HideImage` acts on `curImageIndex` and `curImageView`.
        imageDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 1;
                curImageView = imageView1;
                Remove("file1");
                HideImage();
            }
        });
        imageDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 2;
                curImageView = imageView2;
                Remove("file2");
                HideImage();

            }
        });
        imageDel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 3;
                curImageView = imageView3;
                Remove("file3");
                HideImage();

            }
        });



    }

    private void showPhotoMenu() {
        // The popup's clicks are routed back into this activity's `onClick`, where the take and
        // choose item ids start the camera or the gallery.
        PopupMenuFactory.createPopupMenu(
                ReplyActivity.this,
                R.layout.popmenu_photo_options,
                new OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogPlus dialog, @NonNull View view) {
                        dialog.dismiss();
                        ReplyActivity.this.onClick(view);
                    }
                },
                true
        ).show();
    }

    private boolean isClick() {
        // True when the input holds text. It drives both the submit button's background and the
        // submit check.
        return !Common.empty(feedbackInput.getText().toString());
    }

    /**
     * An argument of 1 opens the camera, and any other value opens the gallery. Either way the
     * same callback receives the cropped result.
     */
    private void takePhotoPicker(int photo) {
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                // Only the URI's path is kept, so the image is later treated as a local file both
                // for display and for upload.
                String path = imageUri.getPath();
                showImage(path);
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Crops to a fixed square: a 5:5 ratio with a requested output of 800 by 800
                // pixels, single-touch and without guidelines.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }
        };
        if (photo == 1) {
            imagePicker.startCamera(ReplyActivity.this, callback);
        } else {
            imagePicker.ToImage(ReplyActivity.this, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the picker, which finishes the camera, gallery or crop flow.
        // Any exception it throws is shown as an image-inaccessible toast instead of crashing.
        try {
            imagePicker.onActivityResult(ReplyActivity.this, requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(ReplyActivity.this, R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can resume a flow that was waiting on its own permission
        // request.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void submitFeedback() {
        // The input is locked while the request is pending. Both the fail path and the non-1
        // status path unlock it again.
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        Map<String, File> files = new HashMap<>();
        map.put("content", feedbackInput.getEditableText().toString());
        map.put("item_id", id);
        JSONArray screenShots = new JSONArray();

        StringBuffer _filename = new StringBuffer();

        // Each attached image is passed to `compressBitmapFileForUpload` and then registered under
        // its slot key in `files`. If an exception is thrown, that image is logged and left out of
        // the request.
        if(imageList.size()>0){
            for (String key:imageList.keySet()) {
                File file_path = new File(imageList.get(key));
                BitmapUtil.compressBitmapFileForUpload(file_path);
                try {
                    JSONObject fileStruct = new JSONObject();
                    fileStruct.put("filename", key);
                    screenShots.put(fileStruct);
                    files.put(key, file_path);
                    _filename.append(key);
                    _filename.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("screen_shots", _filename.toString());
        // Comma-separated file keys, without the trailing comma
        if (!Common.empty(_filename.toString())) {
            map.put("screen_shots", _filename.toString().substring(0, _filename.toString().length() - 1));
        } else {
            map.put("screen_shots", "");
        }

        // Posts the text, item id and key list as fields and the images as files to
        // `feedback/reply`.
        NetworkService.getInstance().submitRequest(ReplyActivity.this, "feedback/reply",
                map, files, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onFail(JSONObject jsonObject) {
                        ToastUtil.showLong(ReplyActivity.this, R.string.feedback_sent_fail);
                        feedbackInput.setEnabled(true);
                        feedbackInput.setFocusableInTouchMode(true);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        // Status 1 means the reply was accepted. Replying is then blocked through
                        // `MyApp.canReply` and the cooldown, and the screen closes. Any other
                        // status leaves the screen open with the input usable again.
                        if (status == 1) {
                            MyApp.canReply=false;
                            MyApp.startReplyCooldown();
                            StartUtil.Finish(ReplyActivity.this);
                        } else {
                            feedbackInput.setEnabled(true);
                            feedbackInput.setFocusableInTouchMode(true);
                        }
                    }
                }, true, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current character count. For example, typing "hi" shows 2 and enables the
        // highlighted submit background.
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
        if (isClick()) {
            right_btn.setBackgroundResource(R.drawable.main_color);
        } else {
            right_btn.setBackgroundResource(R.drawable.login_back);
        }
    }

    private void permission() {
        // All three permissions are requested together, covering both gallery access and the
        // camera.
        String[] permissions = new String[]{
                "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                "android.permission.CAMERA"
        };
        XXPermissions.with(ReplyActivity.this)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // The photo menu opens only if every requested permission is granted. A
                        // partial grant does nothing.
                        if (allGranted) {
                            showPhotoMenu();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Only a permanent denial shows the explanation built from the
                        // camera-permission string. A plain denial is silent, so the next tap asks
                        // again.
                        if (doNotAskAgain) {
                            Common.showPermission(permissions,getResources().getString(R.string.pacam));
                        }
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Empty text shows the `csnbe` toast. Non-empty text is sent only while
                // `MyApp.canReply` is true, and otherwise shows the `fopta` toast.
                if (!Common.empty(feedbackInput.getText().toString())) {
                    if (isClick()) {
                        if (MyApp.canReply) {
                            submitFeedback();
                        }else{
                            ToastUtil.showShort(this, getResources().getString(R.string.fopta));
                        }
                    }
                }else{
                    ToastUtil.showShort(this, getResources().getString(R.string.csnbe));
                }
                break;
            case R.id.back:
                StartUtil.Finish(this);
                break;
            // Each add button records its slot and the frame to reveal once an image is set. Slot
            // 3 has no next frame, which caps the attachments at three.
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

        }
    }

    private void Remove(String key) {
        // Uses the iterator's own `remove` so the map can be changed while it is being walked
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            if (k.equals(key)) {
                System.out.println("delete this: " + k + " = " + k);
                it.remove();
            }
        }
        // The count is refreshed from the map after removal. A key that is not present leaves it
        // unchanged.
        pic_num.setText(""+imageList.size());
    }

    private void showImage( String absolutePhotoPath) {
        Log.d("showImage", "showImage: "+absolutePhotoPath);
        // Displays the image in the slot chosen before the picker opened. If no slot was chosen,
        // `curImageView` is null and the index is 0.
        GlideUtils.setImagView(curImageView,absolutePhotoPath,this);
        // Example: with `curImageIndex` 2, the path is stored under `file2`, replacing any earlier
        // path for that slot.
        imageList.put("file"+curImageIndex,absolutePhotoPath);
        if (nextImageView != null) {
            nextImageView.setVisibility(View.VISIBLE);
        }
        pic_num.setText(""+imageList.size());
        // The filled slot's add button is hidden and its delete button shown, so the slot can only
        // be cleared, not picked over.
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

    private void HideImage() {
        // Resource id 0 clears the drawable, leaving the slot empty.
        curImageView.setImageResource(0);
        // Reverses `showImage` for the current slot: the add button returns and the delete button
        // is hidden. The next slot's frame stays visible.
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
        // `StartUtil.Finish` runs after the default back handling, so the screen closes through
        // the same helper used by the back button and by a successful submit.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
