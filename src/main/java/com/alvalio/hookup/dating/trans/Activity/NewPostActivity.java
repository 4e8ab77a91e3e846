/*
 * Lets the user write a text post with up to three cropped photos and upload it to the
 * "moment/post" endpoint. Tapping a photo slot records which slot is active in curImageIndex,
 * curImageView and nextImageView, then asks for permissions and shows a popup menu. The menu's
 * clicks are routed back into onClick, which starts takePhotoPicker. The picker's activity and
 * permission results are handed back to imagePicker, and each cropped file is screened by
 * NsfwUtils and SnapUtils before showImage records it in imageList under "file1" to "file3".
 * Dialogs can post an NsfEvent through EventBus, which reopens the picker with the last
 * photoSource. Submitting needs non-empty text and at least one stored image.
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
import com.alvalio.hookup.dating.trans.Dialog.DialogNsfE;
import com.alvalio.hookup.dating.trans.Dialog.DialogSnap;
import com.alvalio.hookup.dating.trans.Event.NsfEvent;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.NsfwUtils;
import com.alvalio.hookup.dating.trans.Utils.OnClickUtils;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SnapUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a TextWatcher only afterTextChanged does any work, and as a View.OnClickListener it receives
 * both the layout's buttons and the forwarded popup menu items.
 */
public class NewPostActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText feedbackInput;
    private LinearLayout back;

    private TextView right_btn;

    private TextView feedbackCountView;
    private View imageFrame1, imageFrame2, imageFrame3, nextImageView;
    private ImageView imageView1, imageView2, imageView3, curImageView;
    private ImageView imageDel1, imageDel2, imageDel3;
    /**
     * Slot (1 to 3) being filled or cleared, 0 until a slot is first tapped; showImage builds the
     * imageList key "file" + curImageIndex from it, so it must be set before a picker result
     * arrives.
     */
    private int curImageIndex = 0;

    /**
     * Picker source of the last takePhotoPicker call, 1 for camera and any other value for the
     * gallery (the menu passes 2); kept so onDia can reopen the same source.
     */
    private int photoSource;

    /**
     * Maps a slot key such as "file2" to the local path of its cropped image; keys come only from
     * indexes 1 to 3, so it holds at most three entries and picking a slot again overwrites its
     * path.
     */
    private Map<String, String> imageList = new HashMap<>();

    private ImagePicker imagePicker = new ImagePicker();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_new_post);
        // With edge-to-edge enabled the layout would draw under the status and navigation bars, so
        // the root view is padded by the system bar insets on every inset change.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_n_p), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Cropping is switched on so results arrive through the callback's onCropImage and the
        // cropConfig settings apply.
        imagePicker.setCropImage(true);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Restores touch focus on the input each time the activity becomes visible, since
        // submitFeedback turns focus off while an upload runs.
        if (!Common.empty(feedbackInput)) {
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    private void initView() {
        feedbackInput = findViewById(R.id.feedback_input);
        back = findViewById(R.id.back);
        right_btn = findViewById(R.id.right);
        feedbackInput.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        feedbackInput.addTextChangedListener(this);
        feedbackCountView = findViewById(R.id.feedback_count);
        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);
        imageView1 = findViewById(R.id.feedback_image_take_1);
        imageView2 = findViewById(R.id.feedback_image_take_2);
        imageView3 = findViewById(R.id.feedback_image_take_3);
        imageDel1 = findViewById(R.id.feedback_image_del_1);
        imageDel2 = findViewById(R.id.feedback_image_del_2);
        imageDel3 = findViewById(R.id.feedback_image_del_3);
        back.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        findViewById(R.id.feedback_image_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_3).setOnClickListener(this);
        // Delete buttons point the current slot at their own image, drop its key from imageList
        // and reset the slot's views; nextImageView is not touched, so a frame revealed for the
        // following slot stays visible.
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

    /**
     * The menu item is dismissed first and its view is then passed to onClick, where
     * photo_options_choose and photo_options_take start the gallery or the camera.
     */
    private void showPhotoMenu() {
        PopupMenuFactory.createPopupMenu(
                this,
                R.layout.popmenu_photo_options,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        dialog.dismiss();
                        NewPostActivity.this.onClick(view);
                    }
                },
                true).show();
    }

    /**
     * Shown when SnapUtils flags a cropped image; the image is not stored, and the dialog can be
     * cancelled by back or by touching outside it.
     */
    private void ShowSnap() {
        DialogSnap dialogSnap = new DialogSnap(NewPostActivity.this);
        if (dialogSnap.isShowing()) {
            dialogSnap.dismiss();
        } else {
            dialogSnap.setCancelable(true);
            dialogSnap.setCanceledOnTouchOutside(true);
            dialogSnap.show();
        }
    }

    /**
     * Delivered on the main thread; event types 2 and 3 both reopen the picker with the previous
     * photoSource, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDia(NsfEvent event) {
        switch (event.type) {
            case 2:
                takePhotoPicker(photoSource);
                break;
            case 3:
                takePhotoPicker(photoSource);
                break;
            default:
                break;
        }
    }

    /**
     * Shown when NsfwUtils flags a cropped image; as with ShowSnap, the picked image is dropped.
     */
    private void ShowNfsE() {
        DialogNsfE dialogNsfE = new DialogNsfE(NewPostActivity.this);
        if (dialogNsfE.isShowing()) {
            dialogNsfE.dismiss();
        } else {
            dialogNsfE.setCancelable(true);
            dialogNsfE.setCanceledOnTouchOutside(true);
            dialogNsfE.show();
        }
    }

    /**
     * Starts the camera when type is 1 and the gallery otherwise, with one callback that handles
     * the cropped result for the current slot.
     */
    private void takePhotoPicker(int type) {
        photoSource = type;
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            // Left empty because cropping is on; the result used is the cropped Uri in
            // onCropImage.
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Requested size 800 by 800 with ratio 5:5 gives a square crop, and single-finger
                // handling keeps the crop frame from being pinch-zoomed.
                builder
                        .setMultiTouchEnabled(false)                    //是否允许多指缩放
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)       // 图片要求输出尺寸
                        .setAspectRatio(5, 5);// 图片裁剪尺寸比例
            }

            @Override
            public void onCropImage(Uri imageUri) {
                String path = imageUri.getPath();
                // Checks run in order: an NSFW match stops at ShowNfsE, only then is the Snap
                // check tried, and only a file passing both reaches showImage and imageList.
                if (NsfwUtils.NsfwFile(NewPostActivity.this, path)) {
                    ShowNfsE();
                } else if (SnapUtils.SnapFile(NewPostActivity.this, path)) {
                    ShowSnap();
                } else {
                    showImage(path);
                }
            }
        };
        if (type == 1) {
            imagePicker.startCamera(this, callback);
        } else {
            imagePicker.ToImage(this, callback);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Picker results are handled by imagePicker; any exception while reading the chosen
            // image becomes a long toast instead of a crash.
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so imagePicker can continue a camera or gallery launch it started after asking
        // for permission.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Builds the post form and uploads it, with the input disabled until the request fails; on
     * success the activity finishes, so it is not re-enabled.
     */
    private void submitFeedback() {
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        Map<String, File> picList = new HashMap<String, File>();
        // "content" is always sent, while "city" is added only when a non-empty "cityname"
        // preference exists.
        params.put("content", feedbackInput.getEditableText().toString());
        if (!Common.empty(PreferenceUtil.getSharedPreference("cityname"))) {
            params.put("city", PreferenceUtil.getSharedPreference("cityname"));
        }
        JSONArray picJsonArray = new JSONArray();
        StringBuffer pic = new StringBuffer();
        if (imageList.size() > 0) {
            // Each stored image is compressed in place by BitmapUtil before being attached under
            // its slot key, so picList and the "upload_pic" list use the same names.
            for (String filename : imageList.keySet()) {
                File picFile = new File(imageList.get(filename));
                BitmapUtil.compressBitmapFileForUpload(picFile);
                try {
                    JSONObject picJson = new JSONObject();
                    picJson.put("filename", filename);
                    picJsonArray.put(picJson);
                    picList.put(filename, picFile);
                    pic.append(filename).append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("upload_pic", pic.toString());
        // The comma-joined list ends with a trailing comma, which substring removes; for images in
        // slots 1 and 3 the buffer holds "file1,file3," (the order comes from HashMap iteration)
        // and "file1,file3" is sent. With no images the field is left out.
        if (!Common.empty(pic.toString())) {
            params.put("upload_pic", pic.toString().substring(0, pic.toString().length() - 1));
        }
        // Sends the text parameters together with the picList files; the two trailing booleans are
        // passed through to NetworkService unchanged.
        NetworkService.getInstance().submitRequest(this, "moment/post", params,
                picList, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onFail(JSONObject response) {
                        ToastUtil.showLong(NewPostActivity.this, getResources().getString(R.string.post_fa));
                        feedbackInput.setEnabled(true);
                        feedbackInput.setFocusable(true);
                        feedbackInput.setFocusableInTouchMode(true);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A running MyMomentsActivity is finished and a new one started, so the
                        // list that opens is freshly created and can show the new post; this
                        // activity then closes.
                        if (!Common.empty(MyMomentsActivity.instance)) {
                            MyMomentsActivity.instance.finish();
                        }
                        Intent intent = new Intent(NewPostActivity.this, MyMomentsActivity.class);
                        StartUtil.startActivity(NewPostActivity.this, intent);
                        StartUtil.Finish(NewPostActivity.this);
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
        // Shows the current character count, e.g. "12" after twelve characters are typed.
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            // Each slot also sets the frame to reveal after a successful pick: slot 1 opens frame
            // 2, slot 2 opens frame 3, and slot 3 reveals nothing.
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

            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
            // Fast double taps are ignored so one tap sends one request; text is checked first,
            // then at least one image, each with its own toast.
            case R.id.right:
                if (OnClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (!Common.empty(feedbackInput.getText().toString())) {
                    if (imageList.size() > 0) {
                        submitFeedback();
                    } else {
                        ToastUtil.showShort(NewPostActivity.this, R.string.pic_empty);
                    }
                } else {
                    ToastUtil.showShort(NewPostActivity.this, R.string.content_empty);
                }
                break;
        }
    }

    /**
     * Asks for media read and camera permissions together; the photo menu opens only when all are
     * granted, a partial grant does nothing, and a permanent denial shows guidance via
     * Common.showPermission.
     */
    private void permission() {
        String[] permissions = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                "android.permission.CAMERA"};
        XXPermissions.with(this).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    showPhotoMenu();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    Common.showPermission(permissions, getResources().getString(R.string.pacam));
                }
            }
        });
    }

    private void Remove(String file) {
        // An explicit iterator is used because removing from the map inside a for-each loop would
        // throw ConcurrentModificationException; it removes the entry whose key equals the given
        // slot name.
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String value = entry.getKey();
            String key = file;

            if (value.equals(key)) {
                System.out.println("delete this: " + key + " = " + value);
                it.remove();
            }
        }
    }

    /**
     * Loads the path into the current slot's image, stores it under "file" + curImageIndex,
     * reveals the next frame if there is one, and swaps the slot's add button for its delete
     * button.
     */
    private void showImage(String path) {
        Log.d("showImage", "showImage: " + path);
        GlideUtils.setImagView(curImageView, path, this);
        imageList.put("file" + curImageIndex, path);
        if (nextImageView != null) {
            nextImageView.setVisibility(View.VISIBLE);
        }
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
            default:
                break;
        }
    }

    /**
     * Clears the slot's image with resource 0 and swaps its delete button back for the add button,
     * undoing showImage for curImageIndex.
     */
    private void HideImage() {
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
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // StartUtil.Finish runs after the default back handling, which has already begun finishing
        // the activity.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
