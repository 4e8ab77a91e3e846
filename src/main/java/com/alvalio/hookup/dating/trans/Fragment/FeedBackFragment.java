/*
 * Builds a feedback form where the user writes text, picks exactly one of three issue labels and
 * may attach up to three cropped screenshots, then submits them in one request. Tapping an empty
 * image slot records the slot in curImageIndex, curImageView and nextImageView, asks for media and
 * camera permissions, then opens a popup whose clicks come back through onClick to start the
 * camera or album picker. Activity and permission results are forwarded to the shared ImagePicker,
 * whose crop callback calls showImage using those recorded slot fields, so they must be set before
 * the picker starts. Label flags and imageList feed both the submit-button colour and the request
 * parameters.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImageView;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.Dialog.DialogFeedOk;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.OnClickListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackFragment extends Fragment implements TextWatcher, View.OnClickListener {
    private static final int OPTION_TAKE_PHOTO = 1;
    private static final int OPTION_ALBUM = 2;

    private ImagePicker imagePicker = new ImagePicker();
    /**
     * Label flags for error, suggestion and bug; onClick sets exactly one to true per label tap,
     * so at most one is true at a time.
     */
    private boolean isSel1 = false;
    private boolean isSel2 = false;
    private boolean isSel3 = false;
    private View view;
    private TextView pic_num;

    //    input
    private EditText feedbackInput;
    private TextView feedbackCountView;

    //    issue
    private TextView right_btn, error, suggest, bug;

    //    image view
    private ImageView curImageView;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageDel1, imageDel2, imageDel3;
    private View imageFrame1;
    private View imageFrame2;
    private View imageFrame3;
    /**
     * Frame of the following slot to reveal after an image is shown in the current one; null for
     * the third slot, which has no successor.
     */
    private View nextImageView;
    /**
     * Slot number 1 to 3 that the next picked or deleted image applies to; showImage and HideImage
     * switch on it, and it also forms the imageList key.
     */
    private int curImageIndex = 0;
    /**
     * Maps keys "file1" to "file3" to local image paths; putting the same slot again replaces its
     * path, so the size stays at three or fewer.
     */
    private Map<String, String> imageList = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feed, container, false);
        // Crop mode is enabled before any pick so the picker reports results through onCropImage
        // rather than only onPickImage.
        imagePicker.setCropImage(true);
        initView(view);
        return view;
    }

    private void initView(View root) {
        feedbackInput = root.findViewById(R.id.feedback_input);
        right_btn = (TextView) root.findViewById(R.id.submit);
        error = (TextView) root.findViewById(R.id.error);
        suggest = (TextView) root.findViewById(R.id.sugg);
        bug = (TextView) root.findViewById(R.id.bug);
        feedbackInput.setTypeface(FontCache.getTypeface("luxis_r.ttf", getActivity()));
        feedbackInput.addTextChangedListener(this);
        feedbackCountView = root.findViewById(R.id.feedback_count);
        pic_num = root.findViewById(R.id.pic_num);
        imageFrame1 = root.findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = root.findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = root.findViewById(R.id.feedback_image_3_fr);
        imageView1 = root.findViewById(R.id.feedback_image_take_1);
        imageView2 = root.findViewById(R.id.feedback_image_take_2);
        imageView3 = root.findViewById(R.id.feedback_image_take_3);
        imageDel1 = root.findViewById(R.id.feedback_image_del_1);
        imageDel2 = root.findViewById(R.id.feedback_image_del_2);
        imageDel3 = root.findViewById(R.id.feedback_image_del_3);

        right_btn.setOnClickListener(this);
        error.setOnClickListener(this);
        suggest.setOnClickListener(this);
        bug.setOnClickListener(this);
        root.findViewById(R.id.feedback_image_1).setOnClickListener(this);
        root.findViewById(R.id.feedback_image_2).setOnClickListener(this);
        root.findViewById(R.id.feedback_image_3).setOnClickListener(this);
        // Each delete handler sets the slot index and view before HideImage runs, because
        // HideImage reads those fields rather than taking the slot as arguments.
        imageDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 1;
                curImageView = imageView1;
                Remove("file1");
                HideImage(root);
            }
        });
        imageDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 2;
                curImageView = imageView2;
                Remove("file2");
                HideImage(root);
            }
        });
        imageDel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curImageIndex = 3;
                curImageView = imageView3;
                Remove("file3");
                HideImage(root);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Touch focus is enabled only when Common.empty does not report the input as empty.
        if (!Common.empty(feedbackInput)) {
            feedbackInput.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The popup's click is passed back into this fragment's onClick, so the photo_options_take and
     * photo_options_choose ids in that layout are handled there.
     */
    private void showPhotoMenu() {
        PopupMenuFactory.createPopupMenu(getActivity(), R.layout.popmenu_photo_options, new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                FeedBackFragment.this.onClick(view);
            }
        }, true).show();
    }

    /**
     * True only when the text is non-empty and one label is selected; for example text "Crash"
     * with no label gives false, and text with bug selected gives true. It drives both the button
     * colour and the submit check.
     */
    private boolean isClick() {
        if (Common.empty(feedbackInput.getText().toString())) {
            return false;
        } else {
            if (!isSel1 && !isSel2 && !isSel3) {
                return false;
            }
        }
        return true;
    }

    //    select album or take photo
    private void takePhotoPicker(int photo) {
        ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void onCropImage(Uri imageUri) {
                // The cropped result's URI path is used as a local file path; showImage stores it,
                // and submitFeedback later opens it with new File.
                String uriString = imageUri.getPath();
                showImage(uriString);
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Requests an 800 by 800 output with a 5:5 ratio, so the crop frame is always
                // square, with multi-touch and guidelines turned off.
                builder
                        .setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }
        };
        // Any value other than OPTION_TAKE_PHOTO, including OPTION_ALBUM, opens the album picker.
        if (photo == OPTION_TAKE_PHOTO) {
            imagePicker.startCamera(this, callback);
        } else {
            imagePicker.ToImage(this, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the ImagePicker so it can run cropping and invoke the callback; any
        // exception it throws is turned into a toast instead of escaping the fragment.
        try {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(getContext(), R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns the text of the selected label view; later checks overwrite earlier ones, but since
     * only one flag is true, one label is returned, or an empty string when none is set.
     */
    private String label() {
        String str = "";
        if (isSel1) {
            str = error.getText().toString();
        }
        if (isSel2) {
            str = suggest.getText().toString();
        }
        if (isSel3) {
            str = bug.getText().toString();
        }
        return str;
    }

    private void submitFeedback() {
        // The input is locked while the request runs and is re-enabled on failure or on a non-1
        // status, but stays locked after success.
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        Map<String, File> photos = new HashMap<>();
        params.put("content", feedbackInput.getEditableText().toString());
        params.put("labels", label());
        JSONArray screenshots = new JSONArray();
        StringBuffer sb = new StringBuffer();
        // Each attached file is compressed in place before upload, added to the photos map under
        // its slot key, and the key is appended with a trailing comma.
        if (imageList.size() > 0) {
            Set<String> sets = imageList.keySet();
            for (String key : sets) {
                File f = new File(imageList.get(key));
                BitmapUtil.compressBitmapFileForUpload(f);
                JSONObject obj;
                try {
                    obj = new JSONObject();
                    obj.put("filename", key);
                    screenshots.put(obj);
                    photos.put(key, f);
                    sb.append(key);
                    sb.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("screen_shots", sb.toString());
        // Drops the last comma from the key list; for example keys file1 and file3 build
        // "file1,file3," which becomes "file1,file3". Key order follows HashMap iteration, not
        // slot order. With no images the parameter is an empty string.
        if (!Common.empty(sb.toString())) {
            params.put("screen_shots", sb.toString().substring(0, sb.toString().length() - 1));
        } else {
            params.put("screen_shots", "");
        }

        NetworkService.getInstance().submitRequest(getActivity(), "feedback/new", params, photos, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject responseObj) {
                ToastUtil.showLong(getContext(), R.string.feedback_sent_fail);
                feedbackInput.setEnabled(true);
                feedbackInput.setFocusableInTouchMode(true);
            }

            @Override
            public void onSuccess(JSONObject responseObj) {
                // Only status 1 counts as accepted: it shows the confirmation dialog, clears
                // MyApp.canFeed so the submit branch refuses new sends, and starts the cooldown.
                if (responseObj.optInt("status") == 1) {
                    Success();
                    MyApp.canFeed = false;
                    MyApp.startFeedCooldown();
                } else {
                    feedbackInput.setEnabled(true);
                    feedbackInput.setFocusableInTouchMode(true);
                }
            }
        }, true, true);
    }

    /**
     * The dialog is built fresh on each call and shown non-cancellable both by back press and by
     * outside touch, so the user must close it through the dialog itself.
     */
    private void Success() {
        DialogFeedOk dialog = new DialogFeedOk(getActivity());
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows the raw character count after each edit, for example "Hi" gives 2, and
        // the button colour is recomputed so it reflects both text and label state.
        feedbackCountView.setText(((Integer) s.length()).toString());
        if (isClick()) {
            right_btn.setBackgroundResource(R.drawable.main_color);
        } else {
            right_btn.setBackgroundResource(R.drawable.login_back);
        }
    }

    private void permission() {
        String[] permissions;
        // Asks for media read, user-selected media and camera together; the photo menu opens only
        // when every one is granted, while a permanent denial shows a permission explanation
        // instead.
        permissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.CAMERA
        };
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each label tap highlights its own view, resets the other two, sets the matching flag
            // alone, and then recomputes the button colour since a label can complete the form.
            case R.id.error:
                Selected(error);
                UnSelected(bug);
                UnSelected(suggest);
                isSel1 = true;
                isSel2 = false;
                isSel3 = false;
                if (isClick()) {
                    right_btn.setBackgroundResource(R.drawable.main_color);
                } else {
                    right_btn.setBackgroundResource(R.drawable.login_back);
                }
                break;
            case R.id.sugg:
                Selected(suggest);
                UnSelected(error);
                UnSelected(bug);
                isSel1 = false;
                isSel2 = true;
                isSel3 = false;
                if (isClick()) {
                    right_btn.setBackgroundResource(R.drawable.main_color);
                } else {
                    right_btn.setBackgroundResource(R.drawable.login_back);
                }
                break;
            case R.id.bug:
                Selected(bug);
                UnSelected(error);
                UnSelected(suggest);
                isSel1 = false;
                isSel2 = false;
                isSel3 = true;
                if (isClick()) {
                    right_btn.setBackgroundResource(R.drawable.main_color);
                } else {
                    right_btn.setBackgroundResource(R.drawable.login_back);
                }
                break;
            // Image slot taps only record the target slot and the frame to reveal next, then
            // request permissions; the actual pick happens later through the popup and picker
            // callback.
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
                takePhotoPicker(OPTION_TAKE_PHOTO);
                break;
            case R.id.photo_options_choose:
                takePhotoPicker(OPTION_ALBUM);
                break;
            case R.id.submit:
                // Checks in order: empty text, then missing label, since isClick can only fail on
                // the label here, then the cooldown flag; each failure shows its own toast and
                // sends nothing.
                if (!Common.empty(feedbackInput.getText().toString())) {
                    if (isClick()) {
                        if (MyApp.canFeed) {
                            submitFeedback();
                        } else {
                            ToastUtil.showShort(getContext(), getResources().getString(R.string.fopt));
                        }
                    } else {
                        ToastUtil.showShort(getContext(), R.string.labels_empty);
                    }
                } else {
                    ToastUtil.showShort(getContext(), R.string.feedback_empty);
                }
                break;
            default:
                break;
        }
    }

    private void Selected(TextView view) {
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundResource(R.drawable.main_color_5);
        view.setTypeface(FontCache.getTypeface("luxis_b.ttf", getActivity()));
    }

    private void UnSelected(TextView view) {
        view.setTextColor(getResources().getColor(R.color.text_color));
        view.setBackgroundResource(R.drawable.gray_back);
        view.setTypeface(FontCache.getTypeface("luxis_r.ttf", getActivity()));
    }

    /**
     * Removes the entry whose key equals the slot key, if present, then refreshes the visible
     * picture count; an absent key leaves the map unchanged.
     */
    private void Remove(String value) {
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals(value)) {
                it.remove();
            }
        }
        pic_num.setText("" + imageList.size());
    }

    /**
     * Loads the image into the current slot, records its path under "file" plus the slot number,
     * reveals the next slot's frame, and swaps that slot's add control for its delete button; the
     * count shown is the map size after the put.
     */
    private void showImage(String url) {
        Log.d("showImage", "showImage: " + url);
        GlideUtils.setImagView(curImageView, url, getActivity());
        imageList.put("file" + curImageIndex, url);
        if (nextImageView != null) {
            nextImageView.setVisibility(View.VISIBLE);
        }
        switch (curImageIndex) {
            case 1:
                view.findViewById(R.id.feedback_image_1).setVisibility(View.GONE);
                imageDel1.setVisibility(View.VISIBLE);
                break;
            case 2:
                view.findViewById(R.id.feedback_image_2).setVisibility(View.GONE);
                imageDel2.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.findViewById(R.id.feedback_image_3).setVisibility(View.GONE);
                imageDel3.setVisibility(View.VISIBLE);
                break;
        }
        pic_num.setText("" + imageList.size());
    }

    /**
     * Clears the current slot's picture and restores its add control while hiding its delete
     * button; the next slot's frame stays visible.
     */
    private void HideImage(View view) {
        curImageView.setImageResource(0);
        switch (curImageIndex) {
            case 1:
                view.findViewById(R.id.feedback_image_1).setVisibility(View.VISIBLE);
                imageDel1.setVisibility(View.GONE);
                break;
            case 2:
                view.findViewById(R.id.feedback_image_2).setVisibility(View.VISIBLE);
                imageDel2.setVisibility(View.GONE);
                break;
            case 3:
                view.findViewById(R.id.feedback_image_3).setVisibility(View.VISIBLE);
                imageDel3.setVisibility(View.GONE);
                break;
        }
    }

}
