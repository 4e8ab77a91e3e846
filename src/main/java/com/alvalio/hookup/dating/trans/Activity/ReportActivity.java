/*
 * Runs the screen where the user reports another user, whose uid arrives as the "uid" intent
 * extra. The user picks one of four reasons in a grid, writes text, and may attach up to three
 * cropped photos. The photos are captured through a popup menu that calls the image picker. Each
 * photo slot tracks its current index, image view and next frame, which the crop callback uses to
 * store the photo's path under "file1" to "file3". Submitting sends the text, the reason number,
 * the target uid and the stored files in one "report" request. A success status opens a
 * non-cancelable dialog; any other outcome re-enables the text box.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.alvalio.hookup.dating.trans.CustomView.ImageLoaderHelper;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.CustomView.MyGridView;
import com.alvalio.hookup.dating.trans.Dialog.DialogSpamOk;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.AnimationProxy;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own text box events (character counter) and clicks for back, submit and the three
 * "take photo" buttons.
 */
public class ReportActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
    private TextView submit_btn;
    private LinearLayout back;
    private MyGridView gridview;
    private GridViewAdapter adapter;
    private TextView title;
    private LinearLayout re;
    private PopupWindow mPopupWindow;
    /**
     * Reason number sent as "type": 0 until a grid row is drawn as selected, then row position
     * plus one (1 to 4).
     */
    private int type;
    /**
     * Id of the reported user, read from the launching intent and sent as "report_uid".
     */
    private String uid;

    /**
     * Container frames of the three photo slots; a slot's frame is made visible once the slot
     * before it holds a photo.
     */
    private View imageFrame1,imageFrame2,imageFrame3;
    /**
     * Frame to reveal after the current slot gets a photo; null for slot 3, so nothing more is
     * revealed.
     */
    private View nextImageView;
    private ImageView imageView1,imageView2,imageView3,imageDel1,imageDel2,imageDel3,curImageView;
    /**
     * Slot (1 to 3) that the next crop result or delete applies to; it picks the "fileN" key and
     * the buttons to toggle.
     */
    private int curImageIndex = 0;
    private EditText feedbackInput;
    private TextView feedbackCountView;
    /**
     * Maps "file1" to "file3" to the local path of the cropped image; the keys double as the
     * upload part names.
     */
    private Map<String,String> imageList = new HashMap<>();

    /**
     * Reason labels shown in the grid, in the order that fixes their type numbers.
     */
    private List<String> mData = new ArrayList<String>(); //性骚扰，......
    private Typeface customFontNor = FontCache.getTypeface("luxis_r.ttf", this);
    private Typeface customFont = FontCache.getTypeface("luxis_b.ttf", this);

    /**
     * Cropping is switched on in initView, so results arrive through onCropImage rather than
     * onPickImage.
     */
    private ImagePicker imagePicker = new ImagePicker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is set up before super.onCreate so it takes effect for this activity's
        // entry.
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_report);

        // With edge-to-edge on, the root view is padded by the system bar insets so content does
        // not sit under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_report), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        uid = getIntent().getStringExtra("uid");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The popup is dismissed before the activity finishes so it is not left attached to a
        // closing window.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        super.onBackPressed();
        AnimationProxy.setNextActivityTransition(this, AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_OUT);
    }

    /**
     * Binds views, wires the click handlers and fills the reason grid; onCreate calls it after the
     * layout is set.
     */
    private void initView(){
        imagePicker.setCropImage(true);
        submit_btn = findViewById(R.id.submitbtn);
        back = findViewById(R.id.back);
        gridview = findViewById(R.id.gridview);
        title = findViewById(R.id.title);
        re = findViewById(R.id.re);
        feedbackInput = findViewById(R.id.feedback_input);
        feedbackInput.setTypeface(customFontNor);
        feedbackInput.addTextChangedListener(this);
        feedbackCountView = findViewById(R.id.feedback_count);
        imageFrame1 = findViewById(R.id.feedback_image_1_fr);
        imageFrame2 = findViewById(R.id.feedback_image_2_fr);
        imageFrame3 = findViewById(R.id.feedback_image_3_fr);
        imageView1 = findViewById(R.id.feedback_image_1);
        imageView2 = findViewById(R.id.feedback_image_2);
        imageView3 = findViewById(R.id.feedback_image_3);
        imageDel1 = findViewById(R.id.feedback_image_del_1);
        imageDel2 = findViewById(R.id.feedback_image_del_2);
        imageDel3 = findViewById(R.id.feedback_image_del_3);
        findViewById(R.id.feedback_image_take_1).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_2).setOnClickListener(this);
        findViewById(R.id.feedback_image_take_3).setOnClickListener(this);

        title.setText(getResources().getString(R.string.report));
        // Each delete button sets the slot index and image view first, because HideImage reads
        // them to know which slot to clear.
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
        back.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        // Tapping a row only moves the selection; type itself is updated when the adapter redraws
        // that row.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelected(position);
            }
        });
        // Four reasons, so the type numbers run 1 to 4, e.g. the third label gives type 3.
        mData.clear();
        mData.add(getResources().getString(R.string.sex_har));
        mData.add(getResources().getString(R.string.threat));
        mData.add(getResources().getString(R.string.sposc));
        mData.add(getResources().getString(R.string.other));

        adapter = new GridViewAdapter(this, mData);
        gridview.setAdapter(adapter);
    }

    //1 take photo; 2 choose photo
    private void takePhotoPicker(int photo){
        // Builds the picker callback; photo 1 opens the camera, any other value opens the gallery.
        ImagePicker.Callback callback = new ImagePicker.Callback(){
            @Override
            public void onCropImage(Uri imageUri) {
                // Only the cropped result is shown and stored, using its file path.
                showImage(imageUri.getPath());
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // The crop is square (aspect 5:5) with no guidelines or multi-touch, requested at
                // 800 by 800 pixels.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(800, 800)
                        .setAspectRatio(5, 5);
            }

            @Override
            public void onPickImage(Uri imageUri) {

            }
        };
        // The callback reaches showImage later, after onActivityResult passes the result to the
        // picker.
        if(photo == 1){
            imagePicker.startCamera(this, callback);
        }else{
            imagePicker.ToImage(this, callback);
        }
    }

    /**
     * Shows a bottom sheet with take, choose and cancel options and dims the activity window while
     * it is open.
     */
    private void showPopup(){
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu_photo_options,null);
        TextView photo_options_take = view.findViewById(R.id.photo_options_take);
        TextView photo_options_choose = view.findViewById(R.id.photo_options_choose);
        TextView cancel = view.findViewById(R.id.cancel);
        // Full width and wrap-content height; the constructor's focusable flag is then turned off
        // just below.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });

                    photo_options_take.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhotoPicker(1);
                            mPopupWindow.dismiss();
                        }
                    });

                    photo_options_choose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhotoPicker(2);
                            mPopupWindow.dismiss();
                        }
                    });
                    // Dismissing the popup in any way restores full window opacity, undoing the
                    // 0.6 dim set below.
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    // Returning false lets every touch be handled by the popup as usual.
                    mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.6f;
                    getWindow().setAttributes(lp);
        // Anchored to the bottom of the root layout with no offset.
        mPopupWindow.showAtLocation(re, Gravity.BOTTOM, 0, 0);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length of the report text, e.g. "12" after twelve characters.
        feedbackCountView.setText(Integer.valueOf(s.length()).toString());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        try {
            // Passes the result to the picker, which crops and then calls the callback; any
            // exception shows a long toast saying the image cannot be read.
            imagePicker.onActivityResult(this, requestCode, resultCode, result);
        } catch (Exception e) {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets the permission result too, so its own camera or gallery requests can
        // continue.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back closes any open popup before finishing through StartUtil.
            case R.id.back:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                StartUtil.Finish(this);
                break;
            case R.id.submitbtn:
                // Submission needs non-empty text and a chosen reason (type above 0); otherwise a
                // matching short toast is shown.
                if(!Common.empty(feedbackInput.getText().toString())){
                    if (type > 0){
                        submitReport();
                    }else{
                        ToastUtil.showShort(this, getResources().getString(R.string.pls_ch));
                    }
                }else{
                    ToastUtil.showShort(this, R.string.reason_empty);
                }

                // Any open popup is dismissed whatever the submit checks decided.
                if (mPopupWindow != null){
                    mPopupWindow.dismiss();
                }
                break;
            // Each take button records its slot, image view and next frame before asking for
            // permissions, so the later crop result lands in that slot.
            case R.id.feedback_image_take_1:
                curImageIndex = 1;
                curImageView = imageView1;
                nextImageView = imageFrame2;
                permission();
                break;
            case R.id.feedback_image_take_2:
                curImageIndex = 2;
                curImageView = imageView2;
                nextImageView = imageFrame3;
                permission();
                break;
            case R.id.feedback_image_take_3:
                curImageIndex = 3;
                curImageView = imageView3;
                nextImageView = null;
                permission();
                break;
        }
    }

    /**
     * Asks for image read and camera permissions together; the photo popup opens only when all are
     * granted.
     */
    private void permission(){
        String[] permissions = new String[]{ Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA };
        XXPermissions.with(this).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if(all) showPopup();
            }
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // When a permission is denied permanently, Common.showPermission is shown with the
                // camera permission message.
                if(never) Common.showPermission(permissions,getResources().getString(R.string.pacam));
            }
        });
    }

    /**
     * Locks the text box, builds the form fields and file parts, and posts them to the "report"
     * endpoint.
     */
    private void submitReport(){
        feedbackInput.setFocusable(false);
        feedbackInput.setEnabled(false);
        HashMap<String, String> param = new HashMap<>();
        Map<String, File> paramFile = new HashMap<>();
        // Text is read from the editable buffer at submit time, after the box was disabled.
        param.put("content",feedbackInput.getEditableText().toString());
        param.put("type", type+"");
        param.put("report_uid",uid);
        JSONArray jsonArray = new JSONArray();
        StringBuffer images = new StringBuffer();
        // Each stored path is compressed by BitmapUtil and added as a file part under its slot
        // key; the key is also appended to a comma list.
        if (imageList.size() > 0) {
            File file;
            for (String key : imageList.keySet()) {
                file = new File(imageList.get(key));
                // Compression runs on the calling thread, before the request is sent.
                BitmapUtil.compressBitmapFileForUpload(file);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filename", key);
                    jsonArray.put(jsonObject);
                    paramFile.put(key, file);
                    images.append(key);
                    images.append(",");
                } catch (Exception e) {
                    Log.e("ReportAbuse", "Add photo failed", e);
                }
            }
        }
        Log.d("screen_shots",images.toString());
        // Drops the trailing comma: keys file1 and file3 give "file1,file3," which becomes
        // "file1,file3", in the map's iteration order. With no photos an empty string is sent.
        if(!Common.empty(images.toString())){
            param.put("screen_shots",images.toString().substring(0,images.toString().length()-1));
        }else{
            param.put("screen_shots","");
        }
        // The last two flags are passed unchanged to NetworkService.
        NetworkService.getInstance().submitRequest(this, "report", param, paramFile, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showLong(ReportActivity.this,getResources().getString(R.string.re_fail));
                // On failure the box is made editable again, so the user can retry.
                feedbackInput.setEnabled(true);
                feedbackInput.setFocusableInTouchMode(true);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // Only status 1 counts as success; any other status just unlocks the text box.
                if(object.optInt("status")==1){
                    showDialog();
                }else{
                    feedbackInput.setEnabled(true);
                    feedbackInput.setFocusableInTouchMode(true);
                }
            }
        },true,true);
    }

    /**
     * Shows the confirmation dialog, which the back key or an outside tap cannot close.
     */
    public void showDialog() {
        DialogSpamOk mCustomDialog = new DialogSpamOk(this);
        if (mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        } else {
            mCustomDialog.setCancelable(false);
            mCustomDialog.setCanceledOnTouchOutside(false);
            mCustomDialog.show();
        }
    }

    /**
     * Removes the entry whose key matches, going through the iterator so removal during the loop
     * is allowed; a missing key changes nothing.
     */
    private void Remove(String key){
        Iterator<Map.Entry<String, String>> it = imageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Clears the current slot's image and swaps its delete button back for the take button; other
     * frames keep their visibility.
     */
    private void HideImage() {
        curImageView.setImageResource(0);
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_take_1).setVisibility(View.VISIBLE);
                imageDel1.setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.feedback_image_take_2).setVisibility(View.VISIBLE);
                imageDel2.setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.feedback_image_take_3).setVisibility(View.VISIBLE);
                imageDel3.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Loads the cropped file into the current slot, records its path under "file" plus the slot
     * index, reveals the next frame and swaps take for delete.
     */
    private void showImage(String path) {
        ImageLoaderHelper.showRoundCornerImage(this, FileUtils.getFilePath(path), curImageView, 0, R.drawable.empty_image, true);
        // Replaces any earlier photo path for this slot, e.g. a second crop in slot 2 overwrites
        // "file2".
        imageList.put("file" + curImageIndex, path);
        if (nextImageView != null)
            nextImageView.setVisibility(View.VISIBLE);
        switch (curImageIndex) {
            case 1:
                findViewById(R.id.feedback_image_take_1).setVisibility(View.GONE);
                imageDel1.setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.feedback_image_take_2).setVisibility(View.GONE);
                imageDel2.setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.feedback_image_take_3).setVisibility(View.GONE);
                imageDel3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Draws the reason rows with a check mark on the selected one and, as a side effect, sets the
     * activity's type from it.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mDatas = new ArrayList<>();
        /**
         * -1 means no row is selected, so no row draws as checked and type stays 0.
         */
        private int mSelect = -1;

        public GridViewAdapter(Context context, List<String> mDatas) {
            this.mContext = context;
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Redraws only when the selection changes; tapping the selected row again does nothing.
         */
        public void changeSelected(int positon) { //刷新方法
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final String s = mDatas.get(position);
            ViewHolder holder;
            // Reuses a recycled row and its cached holder when one is given, inflating only when
            // none is available.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.reason_item,null);
                holder.text = convertView.findViewById(R.id.text);
                holder.gou = convertView.findViewById(R.id.gou);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            holder.text.setText(s);
            // The selected row sets type to position plus one each time it is drawn, e.g. position
            // 0 gives type 1.
            if (mSelect == position) {
                type = position+1;
                holder.gou.setImageResource(R.mipmap.che_c);//设置选中之后的背景
            }else{
                holder.gou.setImageResource(R.mipmap.nor_c);//设置未选中之前的背景
            }

            return convertView;
        }

        /**
         * Caches the label and check-mark views so a reused row skips findViewById.
         */
        class ViewHolder {
            private TextView text;
            private ImageView gou;
        }

    }

}
