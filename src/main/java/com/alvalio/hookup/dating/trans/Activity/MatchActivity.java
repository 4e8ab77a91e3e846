/*
 * Shows a match screen that pairs the signed-in user's avatar with another user's avatar and lets
 * the user type and send a first message. onCreate reads the user's own avatar from preferences
 * and the other user from the intent's "user" extra. It closes early when that extra is empty, and
 * only otherwise calls initView, which wires the views and loads both images. onClick then either
 * closes the screen or passes the typed text and chatUser to Common.sendMatchMessage.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class MatchActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView mine_head;
    private RoundImageView user_head;
    private TextView close;
    private EditText edit_hi;
    private ImageView send_hi;
    /**
     * The other user, taken from the intent. Both initView and the send path read it, so they rely
     * on onCreate having already rejected an empty value.
     */
    private People chatUser;
    /**
     * The user's own avatar id, read from preferences before initView, which combines it with the
     * stored user_id to build the image URL.
     */
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_match);

        // With edge-to-edge drawing the layout extends under the status and navigation bars.
        // Padding the root by the system bar insets keeps the content clear of them, and returning
        // the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_match), (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
            return insets;
        });

        avatar = PreferenceUtil.getSharedPreference("avatar");
        chatUser = (People) getIntent().getSerializableExtra("user");
        // The return after finish() is needed because finish() does not stop onCreate, and
        // initView would otherwise dereference an empty chatUser.
        if (Common.empty(chatUser)) {
            ToastUtil.showShort(this, getResources().getString(R.string.eocd));
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        mine_head = (RoundImageView) findViewById(R.id.mine_head);
        user_head = (RoundImageView) findViewById(R.id.user_head);
        edit_hi = (EditText) findViewById(R.id.edit_hi);
        send_hi = (ImageView) findViewById(R.id.send_hi);
        close = (TextView) findViewById(R.id.close);

        send_hi.setOnClickListener(this);
        close.setOnClickListener(this);

        // Both avatars go through the same URL builder with the same size argument. Each is keyed
        // by its owner's id: the stored user_id for this user, and chatUser's id for the other.
        GlideUtils.setHeadImagView(mine_head, PhotoUtils.getBigImageUrl(avatar, 1,
                PreferenceUtil.getSharedPreference("user_id")), this);
        GlideUtils.setHeadImagView(user_head, PhotoUtils.getBigImageUrl(chatUser.getAvatar(),
                1, chatUser.getId()), this);

        edit_hi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Switches the send icon to its active image as soon as any text is typed. Nothing
                // here switches it back when the field is emptied again.
                if (editable.toString().length() > 0) {
                    send_hi.setImageResource(R.mipmap.send_text);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                StartUtil.Finish(this);
                break;
            case R.id.send_hi:
                // Empty text is refused with a toast instead of being sent.
                if (!Common.empty(edit_hi.getText().toString())) {
                    Common.sendMatchMessage(1, chatUser, this,
                            edit_hi.getText().toString());
                } else {
                    ToastUtil.showShort(this, getResources().getString(R.string.mcbety));
                }
                break;

        }
    }
}
