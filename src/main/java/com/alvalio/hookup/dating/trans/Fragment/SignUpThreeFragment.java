/*
 * Runs the photo step of sign-up. The user grants media and camera access, picks or takes a
 * picture, and crops it to a 3:4 rectangle; the cropped file is screened before it becomes the
 * avatar. Clicks on upload, retake or the add button go through permission() and then a popup
 * menu. The menu's item clicks come back into onClick and start takePhotoPicker in camera or
 * gallery mode. Activity and permission results must be passed on to the same ImagePicker
 * instance. An accepted crop is saved under "avatar_path" and sets isClick, which together gate
 * the next button. onResume rebuilds that state from the stored path and the "to_moment" flag, and
 * the fragment listens on EventBus from view creation until view destruction.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImageView;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Dialog.DialogNsfR;
import com.alvalio.hookup.dating.trans.Dialog.DialogSnap;
import com.alvalio.hookup.dating.trans.Event.NsfEvent;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.NsfwUtils;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SnapUtils;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.OnClickListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpThreeFragment extends Fragment implements View.OnClickListener {
    LinearLayout back;
    TextView bottom_tip;
    ImageView btn_upload;
    RoundImageView image;
    TextView next;
    TextView num;
    LinearLayout page;
    /**
     * The last picker mode passed to takePhotoPicker: 1 means camera and any other value means
     * gallery. It starts at 0, so an event handled before any pick opens the gallery.
     */
    private int pho;
    CheckBox radiobutton;
    TextView retake;
    TextView tv_add;
    RelativeLayout upload;
    /**
     * Set only after an avatar file is found on disk, either after a crop or on resume. While it
     * is false, next ignores clicks.
     */
    private boolean isClick = false;
    /**
     * One picker for the whole fragment, because it must receive the activity and permission
     * results of the requests it started.
     */
    private ImagePicker imagePicker = new ImagePicker();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_third, container, false);
        // Cropping is turned on for every pick this fragment makes.
        this.imagePicker.setCropImage(true);
        // The isRegistered check stops a recreated view from registering the same subscriber
        // twice; onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(root);
        // Location access is asked for as soon as the view is built, separately from the photo
        // flow.
        permissionLocation();
        return root;
    }

    private void initView(View root) {
        this.back = (LinearLayout) root.findViewById(R.id.back);
        this.num = (TextView) root.findViewById(R.id.num);
        this.image = (RoundImageView) root.findViewById(R.id.image);
        this.btn_upload = (ImageView) root.findViewById(R.id.btn_upload);
        this.tv_add = (TextView) root.findViewById(R.id.tv_add);
        this.retake = (TextView) root.findViewById(R.id.retake);
        this.next = (TextView) root.findViewById(R.id.next);
        this.bottom_tip = (TextView) root.findViewById(R.id.bottom_tip);
        this.page = (LinearLayout) root.findViewById(R.id.page);
        this.upload = (RelativeLayout) root.findViewById(R.id.upload);
        this.radiobutton = (CheckBox) root.findViewById(R.id.radiobutton);
        this.back = (LinearLayout) root.findViewById(R.id.back);
        this.back = (LinearLayout) root.findViewById(R.id.back);
        this.back = (LinearLayout) root.findViewById(R.id.back);
        this.page.setVisibility(0);
        this.num.setText("3");
        this.back.setOnClickListener(this);
        this.next.setOnClickListener(this);
        this.btn_upload.setOnClickListener(this);
        this.upload.setOnClickListener(this);
        this.retake.setOnClickListener(this);
        // Copies the checkbox state into the "to_moment" int preference as 1 or 0; onResume reads
        // it back to restore the box.
        this.radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpThreeFragment.1
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtil.putIntPreference("to_moment", 1);
                } else {
                    PreferenceUtil.putIntPreference("to_moment", 0);
                }
            }
        });
    }

    /**
     * Shows a cancellable dialog when the cropped image fails the NsfwUtils check; in that case
     * nothing is stored.
     */
    private void ShowNfsR() {
        DialogNsfR dialogNsfR = new DialogNsfR(getActivity());
        if (dialogNsfR.isShowing()) {
            dialogNsfR.dismiss();
            return;
        }
        dialogNsfR.setCancelable(true);
        dialogNsfR.setCanceledOnTouchOutside(true);
        dialogNsfR.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDia(NsfEvent event) {
        switch (event.type) {
            case 1:
                takePhotoPicker(this.pho);
                break;
            case 3:
                takePhotoPicker(this.pho);
                break;
        }
    }

    /**
     * Works like ShowNfsR, but shows the dialog used for files that SnapUtils flags.
     */
    private void ShowSnap() {
        DialogSnap dialogNsfR = new DialogSnap(getActivity());
        if (dialogNsfR.isShowing()) {
            dialogNsfR.dismiss();
            return;
        }
        dialogNsfR.setCancelable(true);
        dialogNsfR.setCanceledOnTouchOutside(true);
        dialogNsfR.show();
    }

    /**
     * Records the mode first, so an NsfEvent can repeat the same kind of pick. It then builds the
     * callback and starts the camera when photo is 1, otherwise the gallery.
     */
    private void takePhotoPicker(int photo) {
        this.pho = photo;
        ImagePicker.Callback callback = new ImagePicker.Callback() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpThreeFragment.2
            @Override // com.alvalio.hookup.dating.trans.CustomView.ImagePicker.Callback
            public void onPickImage(Uri imageUri) {
            }

            @Override // com.alvalio.hookup.dating.trans.CustomView.ImagePicker.Callback
            public void cropConfig(CropImage.ActivityBuilder activityBuilder) {
                super.cropConfig(activityBuilder);
                // A fixed 3:4 crop frame. The requested 600 by 800 pixels has the same ratio,
                // since 600/800 = 3/4.
                activityBuilder.setMultiTouchEnabled(false).setGuidelines(CropImageView.Guidelines.OFF).setCropShape(CropImageView.CropShape.RECTANGLE).setRequestedSize(600, 800).setAspectRatio(3, 4);
            }

            @Override // com.alvalio.hookup.dating.trans.CustomView.ImagePicker.Callback
            public void onCropImage(Uri imageUri) {
                // Screens the cropped file in order, NsfwUtils first and then SnapUtils. Only a
                // file that passes both is saved and shown.
                String filepath = imageUri.getPath();
                if (NsfwUtils.NsfwFile(SignUpThreeFragment.this.getActivity(), filepath)) {
                    SignUpThreeFragment.this.ShowNfsR();
                } else if (SnapUtils.SnapFile(SignUpThreeFragment.this.getActivity(), filepath)) {
                    SignUpThreeFragment.this.ShowSnap();
                } else {
                    // The path is saved before the existence check. If the file is missing, the
                    // path stays in preferences while isClick is cleared and next gets its
                    // inactive background.
                    PreferenceUtil.putSharedPreference("avatar_path", filepath);
                    File file = new File(filepath);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                        SignUpThreeFragment.this.image.setImageBitmap(bitmap);
                        // 8 is View.GONE and 0 is View.VISIBLE. Once an avatar exists, the add
                        // controls are hidden and retake is shown.
                        SignUpThreeFragment.this.btn_upload.setVisibility(8);
                        SignUpThreeFragment.this.tv_add.setVisibility(8);
                        SignUpThreeFragment.this.retake.setVisibility(0);
                        SignUpThreeFragment.this.isClick = true;
                        SignUpThreeFragment.this.next.setBackgroundResource(R.drawable.main_color);
                        return;
                    }
                    SignUpThreeFragment.this.isClick = false;
                    SignUpThreeFragment.this.next.setBackgroundResource(R.drawable.login_back);
                }
            }
        };
        if (photo == 1) {
            this.imagePicker.startCamera(this, callback);
        } else {
            this.imagePicker.ToImage(this, callback);
        }
    }

    private void showPopupMenu() {
        // Inflates the photo options layout into a popup. Each click dismisses it and is passed on
        // to the fragment's onClick, where the choose and take ids start the picker.
        DialogPlus dialogPlus = PopupMenuFactory.createPopupMenu(getActivity(), R.layout.popmenu_photo_options, new OnClickListener() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpThreeFragment.3
            @Override // com.alvalio.hookup.dating.trans.plus.OnClickListener
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                SignUpThreeFragment.this.onClick(view);
            }
        }, true);
        dialogPlus.show();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Restores the checkbox from the stored flag. setChecked fires the change listener only
        // when the state really changes, and the listener then writes the same value back.
        if (PreferenceUtil.getIntPreference("to_moment") == 1) {
            this.radiobutton.setChecked(true);
        } else {
            this.radiobutton.setChecked(false);
        }
        // Rebuilds the avatar view from the stored path on every resume, so the saved image
        // reappears after the picker or another step. If there is no file, isClick is cleared and
        // next gets its inactive background.
        String path = PreferenceUtil.getSharedPreference("avatar_path");
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            this.image.setImageBitmap(bitmap);
            this.btn_upload.setVisibility(8);
            this.tv_add.setVisibility(8);
            this.retake.setVisibility(0);
            this.isClick = true;
            this.next.setBackgroundResource(R.drawable.main_color);
            return;
        }
        this.isClick = false;
        this.next.setBackgroundResource(R.drawable.login_back);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception while handling the picker result is caught and reported with a long toast
        // instead of ending the fragment.
        try {
            this.imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.showLong(getContext(), R.string.upload_image_inaccessible);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so the picker can go on with the request it started once the system answers.
        this.imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Navigation.findNavController(v).popBackStack();
                return;
            case R.id.btn_upload:
                permission();
                return;
            case R.id.next:
                // Next works only when isClick is set and a non-empty avatar path is stored. With
                // isClick set but no path, a short toast is shown; with isClick false, the click
                // does nothing.
                if (this.isClick) {
                    if (!Common.empty(PreferenceUtil.getSharedPreference("avatar_path"))) {
                        Navigation.findNavController(v).navigate(R.id.action_signUp_third_to_four);
                        return;
                    } else {
                        ToastUtil.showShort(getContext(), getContext().getResources().getString(R.string.pups));
                        return;
                    }
                }
                return;
            // These two ids belong to the popup menu and reach here through showPopupMenu. 2 picks
            // from the gallery and 1 opens the camera.
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                return;
            case R.id.photo_options_take:
                takePhotoPicker(1);
                return;
            // Retake, the upload area and the add button all start the same permission check and
            // popup.
            case R.id.retake:
                permission();
                return;
            case R.id.upload:
                permission();
                return;
            default:
                return;
        }
    }

    /**
     * Nothing happens when access is granted. On a permanent denial, Common.showPermission gets
     * the denied list and the location message.
     */
    private void permissionLocation() {
        String[] permission = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        XXPermissions with = XXPermissions.with(getActivity());
        with.permission(permission).request(new OnPermissionCallback() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpThreeFragment.4
            @Override // com.hjq.permissions.OnPermissionCallback
            public void onGranted(List<String> permissions, boolean allGranted) {
            }

            @Override // com.hjq.permissions.OnPermissionCallback
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    Common.showPermission(permissions, SignUpThreeFragment.this.getResources().getString(R.string.location));
                }
            }
        });
    }

    /**
     * Asks for media and camera access together. The popup opens only when all are granted, so a
     * partial grant leaves the screen as it is. A permanent denial passes the list and the camera
     * message to Common.showPermission.
     */
    private void permission() {
        String[] permission = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.CAMERA"};
        XXPermissions with = XXPermissions.with(getActivity());
        with.permission(permission).request(new OnPermissionCallback() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpThreeFragment.5
            @Override // com.hjq.permissions.OnPermissionCallback
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    SignUpThreeFragment.this.showPopupMenu();
                }
            }

            @Override // com.hjq.permissions.OnPermissionCallback
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    Common.showPermission(permissions, SignUpThreeFragment.this.getResources().getString(R.string.pacam));
                }
            }
        });
    }
}
