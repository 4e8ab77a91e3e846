/*
 * Shows one feedback item and its reply thread, and reloads both from the server each time the
 * screen resumes. onCreate binds the header views, reads the item id from the launching intent and
 * builds a vertical list. The list's adapter draws each comment either as the signed-in user's
 * bubble or as the other side's. onResume empties the adapter and calls loadData, whose success
 * callback fills the header through init and appends parsed comments to both the adapter and a
 * parallel list used to find the last row. Photos arrive as one bracketed, comma-separated string
 * that the header and each row take apart the same way, showing up to three thumbnails and opening
 * a viewer on tap.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Adapter.RecycleHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAdapter;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.Comments;
import com.alvalio.hookup.dating.trans.Entity.FeedBackDetail;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the item id and two comment lists as state, and acts as its own click listener for the
 * back and reply buttons.
 */
public class MyFeedBackActivity extends BaseActivity implements View.OnClickListener{
    private TextView title;
    private TextView reply;
    private LinearLayout back;
    private String TAG="MyFeedBackActivity";
    private TextView content;
    private TextView time;
    private LinearLayout image;
    private TextView tag_name;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private RecyclerAdapter<Comments> adapters;
    /**
     * Backing list handed to the adapter when it is built; rows are added through adapters.addData
     * and removed through adapters.removeAll, never by touching this list here.
     */
    private ArrayList<Comments> mDatapic=new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Copy of the comments from the last load, kept beside the adapter so convert can tell which
     * position is the final row; loadData clears and refills it only when a response carries at
     * least one comment.
     */
    private ArrayList<Comments> mDatapics=new ArrayList<>();
    /**
     * Item id from the launching intent's "id" extra; it is sent as item_id both to the detail
     * request and to ReplyActivity.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView, so it is in place before the
        // layout is inflated.
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);//设置黑色的字体
        setContentView(R.layout.activity_my_feedback);
        // With edge-to-edge on, content would draw under the status and navigation bars; padding
        // the root by the system-bar insets keeps it inside them, and returning the insets
        // unchanged lets child views still read them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_m_f), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

            return insets;
        });

        title=findViewById(R.id.title);
        reply=findViewById(R.id.reply);
        tag_name=findViewById(R.id.tag_name);
        time=findViewById(R.id.time);
        content=findViewById(R.id.content);
        image=findViewById(R.id.image);
        image1=findViewById(R.id.image1);
        image2=findViewById(R.id.image2);
        image3=findViewById(R.id.image3);
        back=findViewById(R.id.back);
        recyclerView=findViewById(R.id.recyclerView);
        // getStringExtra gives null when the extra is absent, and that value is then passed on as
        // it is to the request and to ReplyActivity.
        id=getIntent().getStringExtra("id");
        title.setText(getResources().getString(R.string.my_feed));
        back.setOnClickListener(this);
        reply.setOnClickListener(this);
        // The adapter is built here but filled only in onResume, which the activity lifecycle runs
        // after onCreate.
        initRecyclerViews();//评论列表
    }

    @Override
    public void onClick(View view) {
        int viewId=view.getId();
        if(viewId==R.id.back){
            StartUtil.Finish(this);
        }else if(viewId==R.id.reply){
            // Replying depends on a shared flag on the application class; when the flag is off the
            // button only shows a toast and no screen opens.
            if(MyApp.canReply){
                Intent intent_list=new Intent(this, ReplyActivity.class);
                // ReplyActivity gets the same item id under the key item_id.
                intent_list.putExtra("item_id",id);
                StartUtil.startActivity(this,intent_list);
            }else{
                ToastUtil.showShort(this,getResources().getString(R.string.fopta));
            }
        }
    }
    /**
     * Appends to whatever the adapter already holds, so the adapter is emptied first in onResume
     * to keep rows from repeating.
     */
    private void addItems(ArrayList<Comments> lists) {
        adapters.addData(lists);
    }
    //拆地址
    private String[] splitByComma(String photo){
        // String.split drops trailing empty pieces, and input with no comma gives a one-element
        // array, e.g. "a" gives [a].
        String[] albums=photo.split(",");
        return albums;
    }
    public void initRecyclerViews(){
        // Each row layout holds two blocks, one for the other side's message and one for the
        // user's own, and convert shows exactly one of them per item.
        adapters=new RecyclerAdapter<Comments>(this,mDatapic,R.layout.feed_chat_item) {

            @Override
            public void convert(RecycleHolder helper, final Comments item, int position) {
                //对方的信息
                LinearLayout team=helper.findView(R.id.team);
                TextView content=helper.findView(R.id.content);
                LinearLayout image=helper.findView(R.id.image);
                ImageView image1=helper.findView(R.id.image1);
                ImageView image2=helper.findView(R.id.image2);
                ImageView image3=helper.findView(R.id.image3);
                TextView time=helper.findView(R.id.time);
                //自己的信息
                RelativeLayout user=helper.findView(R.id.user);
                RoundImageView user_head=helper.findView(R.id.user_head);
                TextView content_user=helper.findView(R.id.content_user);
                LinearLayout image_user=helper.findView(R.id.image_user);
                ImageView image1_user=helper.findView(R.id.image1_user);
                ImageView image2_user=helper.findView(R.id.image2_user);
                ImageView image3_user=helper.findView(R.id.image3_user);
                TextView time_user=helper.findView(R.id.time_user);

                View viewed=helper.findView(R.id.view);
                // A comment counts as the user's own when its user_id equals the user_id stored in
                // preferences; the avatar then comes from the stored avatar preference, not from
                // the comment.
                if(item.getUser_id().equals(PreferenceUtil.getSharedPreference("user_id"))){
                    //我的信息
                    user.setVisibility(View.VISIBLE);
                    //头像
                    GlideUtils.setHeadImagView(user_head,  PhotoUtils.getBigImageUrl( PreferenceUtil.getSharedPreference("avatar"),1, PreferenceUtil.getSharedPreference("user_id")),MyFeedBackActivity.this);
                    // Both branches set the visibility of both blocks and either attach or clear
                    // the click listener, because holders are reused and would otherwise keep an
                    // earlier row's state.
                    team.setVisibility(View.GONE);
                    // The photo text must be longer than two characters, so an empty pair of
                    // brackets like [] shows no images.
                    if(!Common.empty(item.getPhoto())&&item.getPhoto().length()>2){
                        image_user.setVisibility(View.VISIBLE);
                        String mphoto=item.getPhoto();
                        // Worked example: the text ["a.jpg","b.jpg"] loses its outer characters to
                        // become "a.jpg","b.jpg", splits into "a.jpg" and "b.jpg", and each piece
                        // loses its first and last character below, giving a.jpg and b.jpg.
                        String photo_sub=mphoto.substring(1,mphoto.length()-1);
                        final  String[] finalAlbum = splitByComma(photo_sub);
                        // Tapping the bubble opens the photo viewer on the whole split array,
                        // starting at index 0; the pieces passed here still carry their wrapping
                        // characters.
                        user.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(MyFeedBackActivity.this,MomentPicActivity.class);
                                intent.putExtra("photo",finalAlbum);
                                intent.putExtra("uid","1");
                                intent.putExtra("pos",0);
                                StartUtil.startActivity(MyFeedBackActivity.this,intent);
                            }
                        });
                        // Only one to three photos are drawn; a count outside that range matches
                        // no case and leaves the three slots as they were.
                        switch (finalAlbum.length){
                            case 1:
                                image1_user.setVisibility(View.VISIBLE);
                                image2_user.setVisibility(View.GONE);
                                image3_user.setVisibility(View.GONE);
                                // Each piece has its first and last character stripped before it
                                // is turned into an image URL.
                                GlideUtils.setHeadImagView( image1_user, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                            case 2:
                                image1_user.setVisibility(View.VISIBLE);
                                image2_user.setVisibility(View.VISIBLE);
                                image3_user.setVisibility(View.GONE);
                                GlideUtils.setHeadImagView( image1_user, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image2_user, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                            case 3:
                                image1_user.setVisibility(View.VISIBLE);
                                image2_user.setVisibility(View.VISIBLE);
                                image3_user.setVisibility(View.VISIBLE);
                                GlideUtils.setHeadImagView( image1_user, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image2_user, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image3_user, PhotoUtils.getBigImageUrl(finalAlbum[2].substring(1, finalAlbum[2].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                        }
                    }else{
                        image_user.setVisibility(View.GONE);
                        user.setOnClickListener(null);
                    }
                    content_user.setText(item.getContent());
                    // The time is a long from the server, formatted with the shared standard date
                    // format.
                    time_user.setText(DateTimeUtil.TimeFormat(item.getTime(),DateTimeUtil.stdSdf));
                }else{
                    //别人的信息
                    team.setVisibility(View.VISIBLE);
                    user.setVisibility(View.GONE);
                    content.setText(item.getContent());
                    time.setText(DateTimeUtil.TimeFormat(item.getTime(),DateTimeUtil.stdSdf));
                    // Same parsing and slot logic as the user's branch, applied to the other
                    // side's views and tap target.
                    if(!Common.empty(item.getPhoto())&&item.getPhoto().length()>2){
                        image.setVisibility(View.VISIBLE);
                        //拆分

                        String mphoto=item.getPhoto();
                        String photo_sub=mphoto.substring(1,mphoto.length()-1);
                        final  String[] finalAlbum = splitByComma(photo_sub);
                        team.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(MyFeedBackActivity.this,MomentPicActivity.class);
                                intent.putExtra("photo",finalAlbum);
                                intent.putExtra("uid","1");
                                intent.putExtra("pos",0);
                                StartUtil.startActivity(MyFeedBackActivity.this,intent);
                            }
                        });
                        switch (finalAlbum.length){
                            case 1:
                                image1.setVisibility(View.VISIBLE);
                                image2.setVisibility(View.GONE);
                                image3.setVisibility(View.GONE);
                                GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                            case 2:
                                image1.setVisibility(View.VISIBLE);
                                image2.setVisibility(View.VISIBLE);
                                image3.setVisibility(View.GONE);
                                GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image2, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                            case 3:
                                image1.setVisibility(View.VISIBLE);
                                image2.setVisibility(View.VISIBLE);
                                image3.setVisibility(View.VISIBLE);
                                GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image2, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                                GlideUtils.setHeadImagView( image3, PhotoUtils.getBigImageUrl(finalAlbum[2].substring(1, finalAlbum[2].length()-1),1,"1"),MyFeedBackActivity.this);
                                break;
                        }
                    }else{
                        image.setVisibility(View.GONE);
                        team.setOnClickListener(null);
                    }
                }
                // The spacer view shows only on the row at the last index of mDatapics, which
                // mirrors the comments added by loadData.
                if (position==mDatapics.size()-1){
                    viewed.setVisibility(View.VISIBLE);
                }else{
                    viewed.setVisibility(View.GONE);
                }

            }
        };

        // Comments stack top to bottom in the order the server returned them.
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapters);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from ReplyActivity, clears the list and fetches again,
        // so a newly posted reply appears without extra wiring.
        if(adapters!=null){
            adapters.removeAll();
        }
        loadData();

    }

    @Override
    protected void onRestart() {
        // Adds nothing beyond the default; the refresh is done in onResume.
        super.onRestart();
    }

    /**
     * Fills the header from the parsed detail, showing only content, add_time, labels and photo;
     * photo handling matches the rows, except that the tap target is the image container itself.
     */
    private void init(FeedBackDetail entity){
        content.setText(entity.getContent());
        time.setText(DateTimeUtil.TimeFormat(entity.getAdd_time(),DateTimeUtil.stdSdf));
        tag_name.setText(entity.getLabels());
        if(!Common.empty(entity.getPhoto())&&entity.getPhoto().length()>2){
            image.setVisibility(View.VISIBLE);
            //拆分
            String photo=entity.getPhoto();
            String photo_sub=photo.substring(1,photo.length()-1);
            final  String[] finalAlbum = splitByComma(photo_sub);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent=new Intent(MyFeedBackActivity.this,MomentPicActivity.class);
                  intent.putExtra("photo",finalAlbum);
                  intent.putExtra("uid","1");
                  intent.putExtra("pos",0);
                  StartUtil.startActivity(MyFeedBackActivity.this,intent);
                }
            });
            switch (finalAlbum.length){
                case 1:
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                    GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                    break;
                case 2:
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.GONE);
                    GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                    GlideUtils.setHeadImagView( image2, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                    break;
                case 3:
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    GlideUtils.setHeadImagView( image1, PhotoUtils.getBigImageUrl(finalAlbum[0].substring(1, finalAlbum[0].length()-1),1,"1"),MyFeedBackActivity.this);
                    GlideUtils.setHeadImagView( image2, PhotoUtils.getBigImageUrl(finalAlbum[1].substring(1, finalAlbum[1].length()-1),1,"1"),MyFeedBackActivity.this);
                    GlideUtils.setHeadImagView( image3, PhotoUtils.getBigImageUrl(finalAlbum[2].substring(1, finalAlbum[2].length()-1),1,"1"),MyFeedBackActivity.this);
                    break;
            }
        }else{
            // With no usable photo text the whole thumbnail strip is hidden.
            image.setVisibility(View.GONE);
        }
    }

    private void loadData(){
        // The item id is the only request parameter.
        HashMap<String,String> Params=new HashMap<>();
        Params.put("item_id",id);
        // Requests the feedback/detail endpoint; on failure the error object goes to UiViewHelper
        // with two empty strings.
        NetworkService.getInstance().submitRequest(this, "feedback/detail", Params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject errorObject) {
                UiViewHelper.showErrorMessage(MyFeedBackActivity.this,"","",errorObject);
            }

            @Override
            public void onSuccess(JSONObject responseString) {
                FeedBackDetail detail=new FeedBackDetail();
                // A response with no item object changes nothing, so the comment list stays as
                // onResume left it, empty.
                JSONObject jsonObject=responseString.optJSONObject("item");
                if(jsonObject!=null){
                    // optString and optLong return an empty string and 0 for missing keys, so
                    // absent fields show blank text or a zero time instead of throwing.
                    detail.setUser_id(jsonObject.optString("user_id"));
                    detail.setContent(jsonObject.optString("content"));
                    detail.setLabels(jsonObject.optString("labels"));
                    detail.setPhoto(jsonObject.optString("photo"));
                    detail.setAdd_time(jsonObject.optLong("add_time"));
                    detail.setUpdate_time(jsonObject.optLong("update_time"));
                    detail.setStatus(jsonObject.optInt("status"));
                    detail.setCount(jsonObject.optInt("count"));
                    detail.setLast_update_id(jsonObject.optString("last_update_id"));
                    // The header is filled before comments are parsed, so it updates even when the
                    // response has no comment array.
                    init(detail);
                    //评论
                    JSONArray array=jsonObject.optJSONArray("comments");
                    ArrayList<Comments> comments_lists=new ArrayList<>();
                    // Comments are first collected into a new list, then added to the adapter and
                    // copied into mDatapics in one call each.
                    if(!Common.empty(array)&&array.length()>0){
                        mDatapics.clear();
                        for (int i = 0; i <array.length() ; i++) {
                            Comments comments=new Comments();
                            JSONObject object=array.optJSONObject(i);
                            comments.setContent(object.optString("content"));
                            comments.setPhoto(object.optString("photo"));
                            comments.setTime(object.optLong("time"));
                            comments.setUser_id(object.optString("user_id"));
                            comments_lists.add(comments);
                        }
                        detail.setComments(comments_lists);
                        addItems(comments_lists);
                        mDatapics.addAll(comments_lists);
                    }
                }

            }
        },true,true);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, StartUtil.Finish is also called, the same path the
        // on-screen back button takes.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
