/*
 * Collects a feedback message, a contact value and up to three cropped images, then sends them as
 * a "feed_back" request through NetworkService. Tapping an image slot records which slot is
 * current in curImageIndex, curImageView and nextImageView. It then asks for media and camera
 * permissions and shows a popup whose clicks are routed back into onClick to start the camera or
 * gallery through ImagePicker. The crop callback hands the file path to showImage, which stores it
 * in imageList under "fileN" and reveals the next slot, while each delete button removes its key
 * and restores the empty slot. Submitting needs both text fields filled, locks the inputs and
 * builds the upload from imageList.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.Manifest;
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

/**
 * The activity is its own TextWatcher, which drives the character counter, and its own click
 * listener for every tappable view, including the views inside the photo popup.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener
{
    private View imageFrame1;
    private View imageFrame2;
    private View imageFrame3;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    private ImageView imageDel1;
    private ImageView imageDel2;
    private ImageView imageDel3;

    /**
     * 1-based number (1 to 3) of the slot being filled or cleared, and 0 before any slot is
     * tapped. It is joined to "file" to form the imageList key, so slot 2 maps to "file2".
     */
    private int curImageIndex = 0;
    private ImageView curImageView;
    /**
     * Frame made visible once the current slot gets an image. It is null for slot 3 because there
     * is no fourth frame.
     */
    private View nextImageView;
    private EditText contactInfoView;
    private EditText feedbackInput;
    private TextView feedbackCountView;
    /**
     * Maps a slot key ("file1" to "file3") to the local path of its cropped image. Because entries
     * are keyed by slot, picking again for a filled slot replaces its path rather than adding a
     * second entry.
     */
    private Map<String, String> imageList = new HashMap<>();
    private TextView pic_num;
    private LinearLayout back;
    private TextView right_btn;
    private TextView title;
    private ImagePicker imagePicker = new ImagePicker();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_setting_feedback);
        // Pads the root layout by the system bar insets so that, with edge-to-edge enabled,
        // content is not drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_set_fed), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // onPickImage below does nothing, so an image reaches showImage only through the crop
        // result in onCropImage.
        imagePicker.setCropImage(true);
        initView();
    }

    @Override public void onStart()
    {
        super.onStart();

        // Makes the feedback field touch-focusable again when it already holds text on return to
        // the foreground.
        if (!Common.empty(feedbackInput))
        {
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    private void initView()
    {
        feedbackInput = findViewById(R.id.feedback_input);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        right_btn = findViewById(R.id.submit);
        title.setText(getResources().getString(R.string.feed));
        feedbackInput.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        feedbackInput.addTextChangedListener(this);
        feedbackCountView = findViewById(R.id.feedback_count);
        pic_num = findViewById(R.id.pic_num);

        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);

        imageView1 = findViewById(R.id.feedback_image_take_1);
        imageView2 = findViewById(R.id.feedback_image_take_2);
        imageView3 = findViewById(R.id.feedback_image_take_3);
        imageDel1 = findViewById(R.id.feedback_image_del_1);
        imageDel2 = findViewById(R.id.feedback_image_del_2);
        imageDel3 = findViewById(R.id.feedback_image_del_3);

        contactInfoView = findViewById(R.id.feedback_contact_info);
        contactInfoView.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
        back.setOnClickListener(this);
        right_btn.setOnClickListener(this);

        // The three add targets go through onClick and its permission step. The delete buttons get
        // their own listeners because removal needs no permission.
        findViewById(R.id.feedback_image_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_3).setOnClickListener(this);
        imageDel1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // curImageIndex and curImageView are set first because HideImage reads both.
                // nextImageView is left alone, so the following frame stays visible.
                curImageIndex = 1;
                curImageView = imageView1;
                Remove("file1");
                HideImage();
            }
        });

        imageDel2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                curImageIndex = 2;
                curImageView = imageView2;

                Remove("file2");
                HideImage();
            }
        });

        imageDel3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                curImageIndex = 3;
                curImageView = imageView3;

                Remove("file3");
                HideImage();
            }
        });
    }

    private void showPhotoMenu()
    {
        // Each popup click dismisses the dialog and then forwards the tapped view to the
        // activity's onClick, where the photo_options_take and photo_options_choose ids choose
        // camera or gallery.
        DialogPlus popMenu = PopupMenuFactory.createPopupMenu(this, R.layout.popmenu_photo_options, new OnClickListener() {
            @Override public void onClick(DialogPlus dialog, View view)
            {
                dialog.dismiss();
                FeedbackActivity.this.onClick(view);
            }
        }, true);
        popMenu.show();
    }

    /**
     * A value of 1 opens the camera, and any other value opens the gallery.
     */
    private void takePhotoPicker(int photo)
    {

        ImagePicker.Callback callback = new ImagePicker.Callback() {

            @Override public void onCropImage(Uri imageUri)
            {
                // The path from the crop Uri goes to showImage, which writes into whichever slot
                // was recorded in curImageView and curImageIndex before the picker started.
                String path = imageUri.getPath();
                showImage(path);
            }

            @Override public void onPickImage(Uri imageUri)
            {
            }

            @Override public void cropConfig(CropImage.ActivityBuilder builder)
            {
                super.cropConfig(builder);
                // The crop is a fixed square: a 5:5 aspect ratio (that is, 1:1) with a requested
                // output of 800 by 800.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }
        };
        if (photo == 1)
        {
            imagePicker.startCamera(this, callback);
        }
        else
        {
            imagePicker.ToImage(this, callback);
        }
    }

    /**
     * Results are forwarded to imagePicker, which drives the callback above. Any exception it
     * throws is shown as a toast.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
        catch (Exception ex)
        {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the picker can go on once its own permission requests are answered.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void submitFeedback()
    {
        // The inputs are locked while the request is in flight. They are re-enabled when the
        // request fails or the server does not report success.
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        contactInfoView.setFocusable(false);
        contactInfoView.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        Map<String, File> attachmentsMap = new HashMap<>();
        params.put("content", feedbackInput.getEditableText().toString());
        // The request type is always the fixed value "1". The email is trimmed, but the message
        // content is sent as typed.
        params.put("type", "1");
        params.put("email", contactInfoView.getText().toString().trim());

        JSONArray content = new JSONArray();
        StringBuffer ListScreenShots = new StringBuffer();
        if (imageList.size() > 0)
        {
            Iterator<String> iterator = imageList.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                // Each file is compressed by BitmapUtil before it is attached. Its key, such as
                // "file2", is used both as the attachment name and as an entry in screen_shots.
                File fileUpload = new File(imageList.get(key));
                BitmapUtil.compressBitmapFileForUpload(fileUpload);
                try
                {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("filename", key);
                    content.put(itemObj);
                    attachmentsMap.put(key, fileUpload);
                    ListScreenShots.append(key);
                    ListScreenShots.append(",");
                }
                catch (Exception ex)
                {
                    // If building the entry throws, that image is skipped and is added to neither
                    // the attachments nor screen_shots.
                    Log.e("ReportAbuse", "Add photo failed", ex);
                }
            }
        }
        Log.d("screen_shots", ListScreenShots.toString());

        // With keys file1 and file3 the buffer holds "file1,file3,", and removing the last
        // character gives "file1,file3". The key order follows HashMap iteration, not slot number.
        // With no images the field is sent as an empty string.
        if (!Common.empty(ListScreenShots.toString()))
        {
            // drop the trailing comma
            params.put("screen_shots", ListScreenShots.toString().substring(0, ListScreenShots.toString().length() - 1));
        }
        else
        {
            params.put("screen_shots", "");
        }
        // A failed request shows a toast and unlocks the inputs. A response closes the screen only
        // when its status is 1. Any other status unlocks the inputs without a message.
        NetworkService.getInstance().submitRequest(this, "feed_back", params, attachmentsMap, new NetworkService.OnResponseCallBack() {
            @Override public void onFail(JSONObject error)
            {
                ToastUtil.showLong(FeedbackActivity.this, R.string.feedback_sent_fail);
                unlockInputs();
            }

            @Override public void onSuccess(JSONObject response)
            {
                if (response.optInt("status") == 1)
                {
                    ToastUtil.showLong(FeedbackActivity.this, R.string.feedback_sent);
                    StartUtil.Finish(FeedbackActivity.this);
                }
                else
                {
                    unlockInputs();
                }
            }
        }, true, true);
    }

    /**
     * setFocusableInTouchMode(true) also makes a view focusable again, which undoes the
     * setFocusable(false) applied in submitFeedback.
     */
    private void unlockInputs()
    {
        feedbackInput.setEnabled(true);
        feedbackInput.setFocusableInTouchMode(true);
        contactInfoView.setEnabled(true);
        contactInfoView.setFocusableInTouchMode(true);
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override public void afterTextChanged(Editable editable)
    {
        // Shows the current character count of the feedback text, updated after every edit.
        feedbackCountView.setText(Integer.valueOf(editable.length()).toString());
    }

    private void permission()
    {
        // Image reading, partial media selection and camera are requested together. The photo menu
        // opens only when all of them are granted.
        String[] permission = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA};
        XXPermissions.with(this).permission(permission).request(new OnPermissionCallback() {

            @Override public void onGranted(List<String> permissionList, boolean all)
            {
                if (all)
                {
                    showPhotoMenu();
                }
            }

            @Override public void onDenied(List<String> permissionList, boolean never)
            {
                // Only a permanent denial shows the explanation through Common.showPermission. An
                // ordinary denial leaves the screen unchanged.
                if (never)
                {
                    Common.showPermission(permissionList, getResources().getString(R.string.pacam));
                }
            }
        });

    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                StartUtil.Finish(FeedbackActivity.this);
                break;
            // The slot and the next frame must be recorded before the picker starts, because the
            // crop callback later reads these fields to decide where the image goes.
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
            case R.id.submit:
                // The feedback text is checked before the contact field, so at most one toast
                // appears for each tap.
                if (!Common.empty(feedbackInput.getText().toString()))
                {
                    if (!Common.empty(contactInfoView.getText().toString()))
                    {
                        submitFeedback();
                    }
                    else
                    {
                        ToastUtil.showShort(FeedbackActivity.this, R.string.email_empty);
                    }
                }
                else
                {
                    ToastUtil.showShort(FeedbackActivity.this, R.string.feedback_empty);
                }
                break;
        }
    }

    /**
     * Deletes the entry whose key equals picpath, then shows the new map size. Keys are unique, so
     * at most one entry is removed, and an unknown key changes nothing but the count.
     */
    private void Remove(String picpath)
    {
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> entryIn = it.next();
            String keyIn = entryIn.getKey();
            if (keyIn.equals(picpath))
            {
                System.out.println("delete this: " + keyIn + " = " + keyIn);
                it.remove();
            }
        }
        pic_num.setText(imageList.size() + "");
    }

    private void showImage(String path)
    {

        Log.d("showImage", "showImage: " + path);
        // GlideUtils loads the image at the path into the slot recorded when the picker started.
        GlideUtils.setImagView(curImageView, path, this);
        // Index 2 stores under "file2". The count shown next is the map size, so replacing an
        // image in a filled slot does not raise it.
        imageList.put("file" + curImageIndex, path);

        if (null != nextImageView)
        {
            nextImageView.setVisibility(View.VISIBLE);
        }
        pic_num.setText(imageList.size() + "");

        // Hides the slot's add target and shows its delete button. An index outside 1 to 3, such
        // as the initial 0, changes neither.
        switch (curImageIndex)
        {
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

    private void HideImage()
    {
        // Resource id 0 clears the drawable, so the slot appears empty again.
        curImageView.setImageResource(0);
        switch (curImageIndex)
        {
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

    @Override public void onBackPressed()
    {
        super.onBackPressed();
        // Closes the screen through StartUtil.Finish, the same call the back button in the layout
        // uses.
        StartUtil.Finish(FeedbackActivity.this);

    }
}
