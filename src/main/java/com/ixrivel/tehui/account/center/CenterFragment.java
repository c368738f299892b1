/*
 * Shows the signed-in user's profile header and links to other account screens. initUserMessage
 * reads App.SELF and draws the nickname, email and avatar, so App.SELF must be set before the view
 * is created. It runs when the view is created and again when a result comes back for
 * REQUEST_UPDATE_USER_INFO. The favourites and settings entries open FragmentWrapperActivity,
 * passing the name of the fragment to show.
 */
package com.ixrivel.tehui.account.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.FragmentWrapperActivity;
import com.ixrivel.tehui.data.User;

import elmevan.system.BaseFragment;
import elmevan.widget.TitleBar;

public class CenterFragment extends BaseFragment implements View.OnClickListener {

    private TitleBar barTitle;
    private View containerSelf;
    private ImageView imgAvatar;
    private TextView txtSelf;
    private TextView txtMyCustoms;
    private TextView txtFavorite;
    private TextView txtList;
    private TextView txtSetting;

    /**
     * The request code used when opening the profile settings screen, so that its result can be
     * told apart.
     */
    private final int REQUEST_UPDATE_USER_INFO = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center, container, false);
        barTitle = (TitleBar) view.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        containerSelf = view.findViewById(R.id.self);
        containerSelf.setOnClickListener(this);
        imgAvatar = (ImageView) view.findViewById(R.id.avatar);
        txtSelf = (TextView) view.findViewById(R.id.info);
        txtMyCustoms = (TextView) view.findViewById(R.id.my_custom);
        txtMyCustoms.setOnClickListener(this);
        txtFavorite = (TextView) view.findViewById(R.id.favorite);
        txtFavorite.setOnClickListener(this);
        txtList = (TextView) view.findViewById(R.id.list);
        txtList.setOnClickListener(this);
        txtSetting = (TextView) view.findViewById(R.id.setting);
        txtSetting.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUserMessage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this request code redraws the header from App.SELF, whatever resultCode
        // is.
        if (requestCode == REQUEST_UPDATE_USER_INFO) {
            initUserMessage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a two-line label, with the nickname on the first line and the email on the second,
     * and loads the avatar from its URL.
     */
    private void initUserMessage() {
        User user = App.SELF;
        String nick = user.getNickname();
        String email = user.getEmail();
        String avatar = user.getAvatarUrl();
        
        SpannableStringBuilder txt = new SpannableStringBuilder(nick).append('\n').append(email);
        
        // Styles only the email part in dark grey and at the small text size.
        txt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
            };
        }, txt.length() - email.length(), txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        // The avatar is cached on disk, decoded as RGB_565, scaled exactly to the view and drawn
        // with rounded corners of radius_small.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .delayBeforeLoading(0)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(
                        R.dimen.radius_small)))
                .build();
        ImageLoader.getInstance().displayImage(avatar, imgAvatar, options);
        
        txtSelf.setText(txt);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == containerSelf) {
            Intent intent = new Intent(getActivity(), UserSettingActivity.class);
            // The settings screen is started through the hosting activity with
            // REQUEST_UPDATE_USER_INFO.
            getActivity().startActivityForResult(intent, REQUEST_UPDATE_USER_INFO);
        } else if (v == txtMyCustoms) {
            
        } else if (v == txtFavorite) {
            Intent intent = new Intent(getActivity(), FragmentWrapperActivity.class);
            // FragmentWrapperActivity receives the fragment's class name in the "fragment" extra.
            intent.putExtra("fragment", MyFavourFragment.class.getName());
            startActivity(intent);
        } else if (v == txtList) {
            
        } else if (v == txtSetting) {
            Intent intent = new Intent(getActivity(), FragmentWrapperActivity.class);
            intent.putExtra("fragment", MoreSettingFragment.class.getName());
            startActivity(intent);
        } else if (v == barTitle.getLeftImageView()) {
            getActivity().finish();
        }
    }
}
