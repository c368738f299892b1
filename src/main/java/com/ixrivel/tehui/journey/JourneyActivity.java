/*
 * Shows the detail page for one travel line and lets the user favorite, share, call for advice or
 * start a custom trip from it. onCreate wires the title bar and bottom buttons, then either
 * fetches the Journey for the "id" extra through obtainData or renders one restored from saved
 * state. Network callbacks only store results and post handler messages, and handleMessage does
 * the UI work, such as calling update once data has arrived. update builds the page by appending
 * bordered section views to container, each built only when its data is present, with a set of
 * create* helpers. Those helpers share one SpannableStringBuilder that each section empties after
 * use. All clicks go to onClick, which tells views apart by identity or by their Hotel tag.
 */
package com.ixrivel.tehui.journey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.widget.HotJourneyView;
import com.ixrivel.tehui.journey.widget.JourneyDetailCoverView;
import com.ixrivel.tehui.journey.widget.JourneyDetailHotelView;
import com.ixrivel.tehui.journey.widget.JourneyDetailInfoView;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.DashedView;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;
import elmevan.widget.ShareView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * 旅游明细界面
 */
public class JourneyActivity extends BaseActivity implements OnClickListener{

  /**
   * Request code passed to startActivityForResult when confirmIsLogin sends the user to
   * LoginActivity.
   */
  public static final int REQUEST_LOGIN=1;

  /**
   * ID_FAVORITE and ID_SHARE become the view ids of the title bar's right icon and of the share
   * icon added in onCreate. The share icon's LEFT_OF rule points at ID_FAVORITE, so the favorite
   * icon must get its id first. HANDLER_FAVORITE is the message code posted after a favorite
   * request succeeds, with arg1 set to 1 for add and 0 for remove.
   */
  private final int ID_FAVORITE=1,ID_SHARE=2,HANDLER_FAVORITE=12;

  /**
   * Image options handed to every JourneyItemView in the "others" list. Images are cached on disk,
   * scaled exactly and decoded as RGB_565. The default journey cover is shown while loading, on
   * failure and for an empty URI.
   */
  public final DisplayImageOptions options=new DisplayImageOptions.Builder()
  .cacheOnDisk(true).delayBeforeLoading(0)
  .imageScaleType(ImageScaleType.EXACTLY)
  .bitmapConfig(Bitmap.Config.RGB_565)
  .showImageForEmptyUri(R.drawable.default_journey_list_cover)
  .showImageOnFail(R.drawable.default_journey_list_cover)
  .showImageOnLoading(R.drawable.default_journey_list_cover)
  .build();

  /**
   * Journey identifier sent with both the detail request and the favorite request. It comes from
   * the "id" intent extra on a fresh start, or from saved state after recreation.
   */
  protected String lineId;
  /**
   * padding_large in pixels. It serves as the side margin of sections, the inner padding of most
   * groups and the gap between tags, so createTags and createHotel subtract it four times from the
   * screen width.
   */
  protected int paddingHorizontal;

  protected View layer;
  protected TitleBar barTitle;
  protected ImageView btnBack,btnFavorite,btnShare;
  protected View barBottom,btnTravelMake,btnConsulting;
  protected TextView txtTravelMake,txtConsulting,txtBookGroup,txtIntroduceGroup,txtCostGroup,txtFlightInfo;
  protected Button btnVisa,btnFlightGo,btnFlightBack;

  protected LinearLayout container,containerIntroduceGroup,containerBookGroup,containerCostGroup;

  protected JourneyDetailCoverView viewCover;
  protected JourneyDetailInfoView viewInfo;
  protected JourneyDetailHotelView viewHotel;

  /**
   * Loaded journey, null until the detail request succeeds or saved state supplies it. update, the
   * bottom-button touch listeners and onClick all dereference it, which is why the controls that
   * use it start hidden or disabled.
   */
  protected Journey data;

  /**
   * Sharing overlay taken from the layout; onActivityResult hands results to it.
   */
  protected ShareView share;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hsz_journey_detail);

    share=(ShareView)findViewById(R.id.share_layer);
    share.setHost(this);

    paddingHorizontal=getResources().getDimensionPixelSize(R.dimen.padding_large);
    dialogLoading=new LoadingDialog(this,true,this);

    layer=findViewById(R.id.layer);

    barTitle=(TitleBar)findViewById(R.id.title_bar);
    barTitle.getLeftImageView().setOnClickListener(this);
    btnBack=barTitle.getLeftImageView();
    btnBack.setOnClickListener(this);

    // The favorite and share icons start GONE; update shows them unless the journey is expired.
    btnFavorite=barTitle.getRightImageView();
    btnFavorite.setId(ID_FAVORITE);
    btnFavorite.setOnClickListener(this);
    btnFavorite.setVisibility(View.GONE);

    // The share icon is built in code as a square of title_icon_size, centered vertically and kept
    // padding_medium to the left of the favorite icon.
    int wh=getResources().getDimensionPixelSize(R.dimen.title_icon_size);
    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(wh,wh);
    lp.rightMargin=getResources().getDimensionPixelSize(R.dimen.padding_medium);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    lp.addRule(RelativeLayout.LEFT_OF,ID_FAVORITE);
    btnShare=new ImageView(this);
    btnShare.setId(ID_SHARE);
    btnShare.setScaleType(ScaleType.CENTER_INSIDE);
    btnShare.setImageResource(R.drawable.icon_share2);
    btnShare.setOnClickListener(this);
    btnShare.setVisibility(View.GONE);
    barTitle.addView(btnShare,lp);

    container=(LinearLayout)findViewById(R.id.container);

    viewCover=(JourneyDetailCoverView)findViewById(R.id.cover_widget);
    viewInfo=(JourneyDetailInfoView)findViewById(R.id.info_widget);

    barBottom=findViewById(R.id.bottom_bar);
    txtTravelMake=(TextView)findViewById(R.id.travel_make);
    btnTravelMake=(View)txtTravelMake.getParent();
    // Both bottom buttons stay disabled until update runs. Android calls an OnTouchListener only
    // while its view is enabled, so a tap before loading never reaches the null data.
    btnTravelMake.setEnabled(false);
    // The touch listener stands in for a click handler. DOWN sets the pressed background and
    // returns true so the rest of the gesture is delivered. UP has no break: after acting it runs
    // on into the CANCEL/OUTSIDE case, which restores the normal background. Any other action,
    // such as MOVE, returns false.
    btnTravelMake.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v,MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:{
          v.setBackgroundResource(R.drawable.hsz_round_rect_border_grey_lv2_bg);
        }return true;
        case MotionEvent.ACTION_UP:{
          // Only a logged-in user starts a custom trip. Otherwise confirmIsLogin opens the login
          // screen and this tap does nothing more.
          if(confirmIsLogin()){
            makeTravel();
          }
        }
        case MotionEvent.ACTION_CANCEL:case MotionEvent.ACTION_OUTSIDE:{
          ELog.i("");
          v.setBackgroundResource(R.drawable.hsz_round_rect_border_grey_lv5_bg);
        }return true;
        default:
          return false;
        }
      }
    });
    txtConsulting=(TextView)findViewById(R.id.consulting);
    btnConsulting=(View)txtConsulting.getParent();
    btnConsulting.setEnabled(false);
    btnConsulting.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v,MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:{
          v.setBackgroundResource(R.drawable.hsz_round_border_defalut_bg_pressed);
        }return true;
        case MotionEvent.ACTION_UP:{
          if(TextUtils.isEmpty(data.getConsultingPhone())){
            HSZToast.makeText(v.getContext(),R.string.err_consulting_phone_number_empty,Toast.LENGTH_SHORT).show();
          }else{
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("tel://"+data.getConsultingPhone())));
          }
        }
        case MotionEvent.ACTION_CANCEL:case MotionEvent.ACTION_OUTSIDE:{
          v.setBackgroundResource(R.drawable.hsz_round_border_defalut_bg);
        }return true;
        default:
          return false;
        }
      }
    });

    // On a fresh start the journey is fetched. After recreation a saved Journey is rendered
    // directly with no request; with none saved (not loaded yet), it is fetched again.
    if(savedInstanceState==null||savedInstanceState.getParcelable("data")==null){
      lineId=getIntent().getStringExtra("id");
      obtainData();
    }else{
      lineId=savedInstanceState.getString("id");
      data=savedInstanceState.getParcelable("data");
      update();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    ELog.i(String.valueOf(container.getChildCount()));
  }

  /**
   * Saves the id and the current Journey, which is still null if the detail request has not
   * finished. onCreate reads a null "data" as a reason to fetch again.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("id",lineId);
    outState.putParcelable("data",data);
    super.onSaveInstanceState(outState);
  }

  /**
   * Runs after onCreate on recreation and assigns the same id and data that onCreate already read.
   * It does not call update; rendering happens in onCreate.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if(savedInstanceState!=null){
      lineId=savedInstanceState.getString("id");
      data=savedInstanceState.getParcelable("data");
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Every result, whatever its request code, is passed to the share layer; super is not called.
   */
  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    if(share!=null){
      share.onActivityResult(requestCode,resultCode,data);
    }
  }

  /**
   * Renders data, which must be non-null. It refreshes the cover and info widgets, enables the
   * bottom buttons and sets icon and bar visibility from the status. Then it appends sections in a
   * fixed order: rating, spots, price analysis, flights, hotels, cost, visa, team, introduce,
   * book, destination, others. It only adds to container and never removes, so each call appends
   * another full set.
   */
  protected void update(){
    viewCover.update(data);
    viewInfo.update(data);
    viewInfo.setVisibility(View.VISIBLE);
    btnTravelMake.setEnabled(true);
    btnConsulting.setEnabled(true);

    // An expired journey hides the share icon, the favorite icon and the whole bottom bar; any
    // other status shows all three.
    if(data.getStatus()==Journey.STATUS_EXPIRED){
      btnShare.setVisibility(View.GONE);
      btnFavorite.setVisibility(View.GONE);
      barBottom.setVisibility(View.GONE);
    }else{
      btnShare.setVisibility(View.VISIBLE);
      btnFavorite.setVisibility(View.VISIBLE);
      barBottom.setVisibility(View.VISIBLE);
    }
    updateFavoriteState();

    int textGreyDarkColor=getResources().getColor(R.color.text_grey_dark);
    int textBlackColor=getResources().getColor(R.color.text_black);
    int backgroundColor=getResources().getColor(R.color.background);
    int dashedStrokeColor=getResources().getColor(R.color.grey_lv2);
    int paddingLarge=getResources().getDimensionPixelSize(R.dimen.padding_large);
    int paddingVertical=getResources().getDimensionPixelSize(R.dimen.padding_super);
    int dashedStrokeWidth=getResources().getDimensionPixelSize(R.dimen.dashed_width);
    int dashedStrokeGap=getResources().getDimensionPixelSize(R.dimen.dashed_gap);
    int groupTitleHeight=getResources().getDimensionPixelSize(R.dimen.journey_detail_group_title_height);

    // This builder is shared by every section and by the helpers it is passed to. Each user calls
    // clearSpans and clear once its text is set, so the next section starts from an empty builder.
    SpannableStringBuilder ssb=new SpannableStringBuilder();
    // Shared layout params. Sections fill the width minus paddingHorizontal on each side, with
    // padding_large above. Titles are groupTitleHeight tall, content wraps its height under a
    // padding_large top margin, and dashed separators are 1 px tall.
    LinearLayout.LayoutParams lpGroup=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    lpGroup.leftMargin=lpGroup.rightMargin=paddingHorizontal;
    lpGroup.topMargin=paddingLarge;
    lpGroup.gravity=Gravity.CENTER_VERTICAL|Gravity.LEFT;
    LinearLayout.LayoutParams lpGroupTitle=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,groupTitleHeight);
    LinearLayout.LayoutParams lpGroupContent=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    lpGroupContent.topMargin=paddingLarge;
    LinearLayout.LayoutParams lpDashedView=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
    LinearLayout.LayoutParams lpSingleText;
    // fcs is set to grey dark in the rating section but is first applied in price analysis.
    // fcsBackground colors the team info.
    ForegroundColorSpan fcs=null,fcsBackground=new ForegroundColorSpan(getResources().getColor(R.color.background));
    TextView txt;
    LinearLayout group;

    //推荐星数
    fcs=new ForegroundColorSpan(textGreyDarkColor);
    lpSingleText=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,groupTitleHeight);
    lpSingleText.leftMargin=lpSingleText.rightMargin=paddingHorizontal;
    lpSingleText.topMargin=paddingLarge;
    // The rating row is the label followed by five 's' characters, each covered by an ImageSpan so
    // its star bitmap is drawn instead of the letter. Star i is light when i <= getRecommends().
    // For 3, stars 1-3 are light and 4-5 dark; 0 gives five dark stars and 5 or more gives five
    // light ones.
    Bitmap iconStarLight=BitmapFactory.decodeResource(getResources(),R.drawable.icon_star_light);
    Bitmap iconStarDark=BitmapFactory.decodeResource(getResources(),R.drawable.icon_star_dark);
    ssb.append(getString(R.string.journey_detail_recomment));
    ImageSpan sp;
    for(int i=1;i<=5;++i){
      ssb.append('s');
      if(i<=data.getRecommends()){
        sp=new ImageSpan(this,iconStarLight);
      }else{
        sp=new ImageSpan(this,iconStarDark);
      }
      // The span covers exactly the character just appended, the range [length-1, length).
      ssb.setSpan(sp,ssb.length()-1,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    txt=createGroupTitle(ssb);
    txt.setPadding(paddingLarge,0,paddingLarge,0);
    txt.setBackgroundResource(R.drawable.hsz_rect_grey_border_white_bg);
    txt.setGravity(Gravity.TOP);
    ssb.clearSpans();
    ssb.clear();
    // The rating row is added straight to container with lpSingleText, a single bordered box of
    // title height, rather than inside a group container.
    container.addView(txt,lpSingleText);

    //景点
    if(data.getSpots().length>0){
      // paddingLarge and paddingHorizontal both read padding_large, so this group's padding
      // matches the four paddings that createTags subtracts.
      group=createGroupContainer(paddingLarge,paddingVertical);

      txt=createGroupTitle(getString(R.string.journey_detail_spot));
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);

      createTags(data.getSpots(),group,lpGroupContent,textBlackColor);

      container.addView(group,lpGroup);
    }

    //价格分析
    if(data.getPriceCompare()!=0){
      group=createGroupContainer(paddingHorizontal,paddingVertical);

      txt=createGroupTitle(getString(R.string.journey_detail_price_analysis));
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);

      String compareWord=getString((data.getPriceCompare()>0)?R.string.price_more_than:R.string.price_less_than);
      String compareAmount=String.valueOf(Math.abs(data.getPriceCompare()));
      String compareText=getString(R.string.journey_detail_price_analysis_template).replace("$1",compareWord).replace("$2",compareAmount);
      // The text is the price, the currency unit, a space, then the filled template. The whole
      // TextView is in background color; the compare word is set black, and the run from the end
      // of that word up to the last occurrence of the amount is grey dark. For price 3999 and
      // comparison -200, the less-than word is black and "200" keeps the background color.
      ssb.append(String.valueOf(data.getPrice())).append(getString(R.string.currency_unit_rmb)).append(' ');
      int end=ssb.length();
      ssb.append(compareText);
      // The black span covers the first compareWord.length() characters of compareText. These are
      // the more/less word only when the template puts $1 first.
      ssb.setSpan(new ForegroundColorSpan(textBlackColor),end,end+compareWord.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      // lastIndexOf searches compareText alone, so adding end turns it into a position in ssb, and
      // the grey run stops right before the amount.
      ssb.setSpan(fcs,end+compareWord.length(),end+compareText.lastIndexOf(compareAmount),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      txt=createGroupContentText();
      txt.setTextColor(backgroundColor);
      txt.setText(ssb);
      ssb.clearSpans();
      ssb.clear();
      group.addView(txt,lpGroupContent);

      container.addView(group,lpGroup);
    }

    //去程/回程
    if(data.getFlightGo()!=null){
      group=createGroupContainer(paddingHorizontal,paddingVertical);
      txt=createGroupTitle(getString(R.string.journey_detail_flight));
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      createFlightSummary(group,lpGroupContent,textGreyDarkColor,backgroundColor,ssb);

      LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.topMargin=paddingVertical;
      group.addView(createFlightTabs(groupTitleHeight),lp);

      // txtFlightInfo is a field because updateFlightInfo rewrites it on each tab click, so it
      // must exist before the first updateFlightInfo call just below.
      txtFlightInfo=createGroupContentText();
      txtFlightInfo.setTextColor(getResources().getColor(R.color.text_grey_dark));
      group.addView(txtFlightInfo,lpGroupContent);
      updateFlightInfo(data.getFlightGo());

      container.addView(group,lpGroup);
    }

    //酒店
    if(data.getHotels().length>0){
      // The hotel title is the label plus the nights text. The last nightsText.length() characters
      // get an AbsoluteSizeSpan at text_small whose updateDrawState also sets the background
      // color.
      String nightsText=getString(R.string.journey_detail_hotel_days_total_template).replace("$1",String.valueOf(data.getNights()));
      ssb.append(getString(R.string.journey_detail_hotel)).append(nightsText);
      AbsoluteSizeSpan ass=new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)){
        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(getResources().getColor(R.color.background));
        }
      };
      ssb.setSpan(ass,ssb.length()-nightsText.length(),ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      group=createGroupContainer(paddingHorizontal,paddingVertical);
      txt=createGroupTitle(ssb);
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      ssb.clearSpans();
      ssb.clear();
      // createHotel reads hotels[0], which the length check above guarantees exists.
      createHotel(group,textGreyDarkColor,backgroundColor,lpGroupContent);

      container.addView(group,lpGroup);
    }

    //费用说明
    if(!TextUtils.isEmpty(data.getCostInfo())){
      containerCostGroup=createGroupContainer(paddingHorizontal,paddingVertical);
      txtCostGroup=createGroupTitle(getString(R.string.journey_detail_cost));
      txtCostGroup.setOnClickListener(this);
      containerCostGroup.addView(txtCostGroup,lpGroupTitle);
      containerCostGroup.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      txt=createGroupContentText();
      txt.setText(data.getCostInfo());
      containerCostGroup.addView(txt,lpGroupContent);

      container.addView(containerCostGroup,lpGroup);
      expandGroup(containerCostGroup,true);
    }

    //签证
    if(data.getVisa()!=null){
      group=createGroupContainer(paddingHorizontal,paddingVertical);
      txt=createGroupTitle(data.getVisa().getTitle());
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      group.addView(createVisaContent(ssb,backgroundColor,paddingLarge),lpGroupContent);

      container.addView(group,lpGroup);
    }

    //团队说明
    if(!TextUtils.isEmpty(data.getTeamInfo())){
      String teamLabel=getString(R.string.journey_detail_team);
      int end=teamLabel.length();
      ssb.append(teamLabel).append(data.getTeamInfo());
      // fcsBackground colors only the team info, not the label before it.
      ssb.setSpan(fcsBackground,end,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      txt=createGroupTitle(ssb);
      txt.setPadding(paddingLarge,0,paddingLarge,0);
      txt.setBackgroundResource(R.drawable.hsz_rect_grey_border_white_bg);
      txt.setGravity(Gravity.CENTER_VERTICAL);
      ssb.clearSpans();
      ssb.clear();
      container.addView(txt,lpSingleText);
    }

    //产品特色
    if(!TextUtils.isEmpty(data.getIntroduce())){
      containerIntroduceGroup=createGroupContainer(paddingHorizontal,paddingVertical);
      txtIntroduceGroup=createGroupTitle(getString(R.string.journey_detail_introduce));
      txtIntroduceGroup.setOnClickListener(this);
      containerIntroduceGroup.addView(txtIntroduceGroup,lpGroupTitle);
      containerIntroduceGroup.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      txt=createGroupContentText();
      txt.setText(data.getIntroduce());
      containerIntroduceGroup.addView(txt,lpGroupContent);

      container.addView(containerIntroduceGroup,lpGroup);
      // The content was just added and is still visible, so this toggle collapses the introduce
      // group; the book group below starts collapsed the same way.
      toggleGroup(containerIntroduceGroup);
    }

    //预定须知
    if(!TextUtils.isEmpty(data.getBookInfo())){
      containerBookGroup=createGroupContainer(paddingHorizontal,paddingVertical);
      txtBookGroup=createGroupTitle(getString(R.string.journey_detail_book));
      txtBookGroup.setOnClickListener(this);
      containerBookGroup.addView(txtBookGroup,lpGroupTitle);
      containerBookGroup.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      txt=createGroupContentText();
      txt.setText(data.getBookInfo());
      containerBookGroup.addView(txt,lpGroupContent);

      container.addView(containerBookGroup,lpGroup);
      toggleGroup(containerBookGroup);
    }

    //目的地
    if(!TextUtils.isEmpty(data.getDestinationInfo())){
      group=createGroupContainer(paddingHorizontal,paddingVertical);
      txt=createGroupTitle(getString(R.string.journey_detail_destination));
      group.addView(txt,lpGroupTitle);
      group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);
      createDestination(group,lpGroupContent,textGreyDarkColor,ssb);

      container.addView(group,lpGroup);
    }

    //其它精品
    if(data.getOthers().length>0){
      // createOthers checks for an empty list again, so this guard only saves the call.
      createOthers(lpGroup);
    }
  }

  /**
   * Builds one dashed separator line; its 1 px height comes from the layout params callers pass
   * with it.
   */
  private View createDashedView(int strokeWidth,int strokeColor,int gap){
    DashedView v=new DashedView(this);
    v.setStrokeWidth(strokeWidth);
    v.setStrokeColor(strokeColor);
    v.setGap(gap);
    return v;
  }

  /**
   * Lays tags out as a grid in a FrameLayout, three per row, placed by absolute margins.
   * groupWidth is the screen width minus two section margins and two group paddings, and tabWidth
   * leaves room for two gaps, so three tabs plus two gaps fill groupWidth. Four tags land at
   * columns 0, 1, 2 of row 0; the fourth finds col==3, resets to col 0 and moves to row 1. Height
   * is (gap+tabHeight)*(row+1)-gap, which is 2*tabHeight+gap for two rows. The margins are copied
   * from the params passed in.
   */
  private void createTags(String[] tags,LinearLayout group,LinearLayout.LayoutParams lpGroupContent,int textBlackColor){
    int columnMax=3;//景点/抵达城市tag
    int groupWidth=getResources().getDisplayMetrics().widthPixels-paddingHorizontal*4;
    int tabWidth=(groupWidth-paddingHorizontal*2)/columnMax;
    int tabHeight=getResources().getDimensionPixelSize(R.dimen.journey_detail_spot_item_height);
    int gap=paddingHorizontal;
    int tabTextSize=getResources().getDimensionPixelSize(R.dimen.text_pretty);
    FrameLayout.LayoutParams lpTag;
    TextView txtTag;
    FrameLayout containerTags=new FrameLayout(this);
    int row=0,col=0;
    for(int i=0;i<tags.length;++i){
      String str=tags[i];
      lpTag=new FrameLayout.LayoutParams(tabWidth,tabHeight);
      txtTag=new HSZTextView(this);
      txtTag.setBackgroundResource(R.drawable.hsz_round_rect_grey_lv5_bg);
      txtTag.setGravity(Gravity.CENTER);
      txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,tabTextSize);
      txtTag.setTextColor(textBlackColor);
      txtTag.setText(str);
      if(col<columnMax){
        lpTag.leftMargin=(gap+tabWidth)*(col++);
        lpTag.topMargin=(gap+tabHeight)*row;
      }else{
        col=0;
        ++row;
        lpTag.leftMargin=(gap+tabWidth)*(col++);
        lpTag.topMargin=(gap+tabHeight)*row;
      }
      containerTags.addView(txtTag,lpTag);
    }
    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(groupWidth,(gap+tabHeight)*(row+1)-gap);
    lp.leftMargin=lpGroupContent.leftMargin;
    lp.rightMargin=lpGroupContent.rightMargin;
    lp.topMargin=lpGroupContent.topMargin;
    lp.bottomMargin=lpGroupContent.bottomMargin;
    group.addView(containerTags,lp);
  }

  /**
   * Builds the hotel block. Tabs appear only when there is more than one hotel, five per row. The
   * gap is the spare width divided by 4, so five tabs and four gaps span groupWidth. Each tab is
   * tagged with its Hotel, which onClick's Button branch reads. The first tab starts selected, and
   * the detail view shows hotels[0]; its second argument tells it whether several hotels exist.
   */
  private void createHotel(LinearLayout group,int textGreyDarkColor,int backgroundColor,LinearLayout.LayoutParams lpGroupContent){
    Hotel[] hotels=data.getHotels();

    //酒店标签
    if(hotels.length>1){
      int columnMax=5;
      int tabWidth=getResources().getDimensionPixelSize(R.dimen.journey_detail_hotel_tab_width);
      int tabHeight=getResources().getDimensionPixelSize(R.dimen.journey_detail_hotel_tab_height);
      int groupWidth=getResources().getDisplayMetrics().widthPixels-paddingHorizontal*4;
      int gap=(groupWidth-tabWidth*columnMax)/4;
      int tabTextSize=getResources().getDimensionPixelSize(R.dimen.text_medium);
      FrameLayout.LayoutParams lpTab;
      Button btn;
      FrameLayout containerTabs=new FrameLayout(this);
      int row=0,col=0;
      for(int i=0;i<hotels.length;++i){
        Hotel hotel=hotels[i];
        lpTab=new FrameLayout.LayoutParams(tabWidth,tabHeight);
        lpTab.gravity=0;
        btn=new HSZButton(this);
        btn.setBackgroundResource(R.drawable.hsz_bg_btn1);
        btn.setOnClickListener(this);
        btn.setTag(hotel);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,tabTextSize);
        btn.setText(hotel.getLive());
        if(col<columnMax){
          lpTab.leftMargin=(gap+tabWidth)*(col++);
          lpTab.topMargin=(gap+tabHeight)*row;
        }else{
          col=0;
          ++row;
          lpTab.leftMargin=(gap+tabWidth)*(col++);
          lpTab.topMargin=(gap+tabHeight)*row;
        }
        containerTabs.addView(btn,lpTab);
      }
      updateHotelTabsState(containerTabs.getChildAt(0));
      LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(groupWidth,(gap+tabHeight)*(row+1)-gap);
      lp.leftMargin=lpGroupContent.leftMargin;
      lp.rightMargin=lpGroupContent.rightMargin;
      lp.topMargin=lpGroupContent.topMargin;
      lp.bottomMargin=lpGroupContent.bottomMargin;
      group.addView(containerTabs,lp);
    }

    //入住酒店/有房/宾馆详情
    viewHotel=new JourneyDetailHotelView(this);
    viewHotel.update(hotels[0],hotels.length>1);
    group.addView(viewHotel,lpGroupContent);
  }

  /**
   * Marks the given tab selected, with text in background color, and every sibling unselected, in
   * black. Every child of its parent is cast to Button, so the parent must hold only hotel tabs.
   */
  private void updateHotelTabsState(View viewSelected){
    ViewGroup container=(ViewGroup)viewSelected.getParent();
    int count=container.getChildCount();
    Button child;
    for(int i=0;i<count;++i){
      child=(Button)container.getChildAt(i);
      if(child==viewSelected){
        child.setSelected(true);
        child.setTextColor(getResources().getColor(R.color.background));
      }else{
        child.setSelected(false);
        child.setTextColor(getResources().getColor(R.color.text_black));
      }
    }
  }

  /**
   * Fills the destination group: the introduction in grey dark, a dashed separator, the
   * hot-destination heading and names, then the recommended journey when there is one.
   */
  private void createDestination(LinearLayout group,LinearLayout.LayoutParams lpGroupContent,int textGreyDarkColor,SpannableStringBuilder ssb) {
    LinearLayout.LayoutParams lpDashedView=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
    lpDashedView.topMargin=lpGroupContent.topMargin;
    TextView txt=null;

    int dashedStrokeWidth=getResources().getDimensionPixelSize(R.dimen.dashed_width);
    int dashedStrokeGap=getResources().getDimensionPixelSize(R.dimen.dashed_gap);
    int dashedStrokeColor=getResources().getColor(R.color.grey_lv2);

    //目的地介绍
    txt=createGroupContentText();
    txt.setTextColor(textGreyDarkColor);
    txt.setText(data.getDestinationInfo());
    group.addView(txt,lpGroupContent);
    group.addView(createDashedView(dashedStrokeWidth,dashedStrokeColor,dashedStrokeGap),lpDashedView);

    //热门目的地信息
    txt=createGroupContentText();
    txt.setText(R.string.journey_detail_destination_hot);
    group.addView(txt,lpGroupContent);
    // Each non-empty name is appended with a two-space separator and spans only its own
    // characters. For ["A","BC"] the text becomes "A  BC  " with spans [0,1) and [3,5); the
    // trailing separator is then deleted, leaving "A  BC".
    String separator="  ";
    String[] hots=data.getHotDestinations();
    if(hots.length>0){
      for(String s:hots){
        if(!TextUtils.isEmpty(s)){
          ssb.append(s).append(separator);
          int end=ssb.length()-separator.length();
          // The span draws the name in text_link color without underline. LinkMovementMethod on
          // the TextView is what lets ClickableSpans receive taps.
          ssb.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget){
            }

            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setUnderlineText(false);
              ds.setColor(getResources().getColor(R.color.text_link));
            }
          },end-s.length(),end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
      }
      // Skips the delete when every name was empty; an empty text view is still added in that
      // case.
      if(ssb.length()>0){
        ssb.delete(ssb.length()-separator.length(),ssb.length());
      }

      txt=createGroupContentText();
      txt.setMovementMethod(LinkMovementMethod.getInstance());
      txt.setText(ssb);
      group.addView(txt,lpGroupContent);
      ssb.clearSpans();
      ssb.clear();
    }

    if(data.getHotJourney()!=null){
      txt=createGroupContentText();
      txt.setText(R.string.journey_detail_destination_recomment);
      group.addView(txt,lpGroupContent);

      group.addView(createHotJourney(),lpGroupContent);
    }
  }

  private View createHotJourney(){
    HotJourneyView v=new HotJourneyView(this);
    v.update(data.getHotJourney());
    return v;
  }

  /**
   * Builds two lines: visa time followed by days and the day unit, and visa price followed by cost
   * and the RMB unit, with each value part in background color. The returned FrameLayout holds
   * that text and, when the visa has a URL, a right-aligned, vertically centered button labelled
   * with the apply text plus the visa title. onClick opens the URL when the button is tapped.
   */
  private View createVisaContent(SpannableStringBuilder ssb,int backgroundColor,int paddingVertical){
    Visa visa=data.getVisa();
    String tmp=new StringBuilder(String.valueOf(visa.getDays())).append(getString(R.string.tian)).toString();
    ssb.append(getString(R.string.journey_detail_visa_time)).append(tmp);
    ssb.setSpan(new ForegroundColorSpan(backgroundColor),ssb.length()-tmp.length(),ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    tmp=new StringBuilder(String.valueOf(visa.getCost())).append(getString(R.string.currency_unit_rmb)).toString();
    ssb.append('\n').append(getString(R.string.journey_detail_visa_price)).append(tmp);
    ssb.setSpan(new ForegroundColorSpan(backgroundColor),ssb.length()-tmp.length(),ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    FrameLayout container=new FrameLayout(this);
    TextView txt=createGroupContentText();
    txt.setText(ssb);
    container.addView(txt);
    ssb.clearSpans();
    ssb.clear();

    //在线申请
    if(!TextUtils.isEmpty(visa.getUrl())){
      ssb.append(getString(R.string.journey_detail_apply_visa)).append(visa.title);
      FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL|Gravity.RIGHT);
      int paddingButtonHorizontal=getResources().getDimensionPixelSize(R.dimen.padding_super);
      btnVisa=new HSZButton(this);
      btnVisa.setOnClickListener(this);
      btnVisa.setPadding(paddingButtonHorizontal,paddingVertical,paddingButtonHorizontal,paddingVertical);
      btnVisa.setBackgroundResource(R.drawable.hsz_round_rect_border_grey_bg_status);
      btnVisa.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
      btnVisa.setTextColor(getResources().getColor(R.color.text_link));
      btnVisa.setText(ssb);
      container.addView(btnVisa,lp);
      // The builder is cleared again so update's later sections start from empty text.
      ssb.clear();
    }

    return container;
  }

  /**
   * Adds the flight summary lines and tag grids. For the duration line, the template is filled
   * with duration and average. With no average, everything from the last full-width comma on is
   * cut, leaving only the duration part. The grey span then runs from after the last full-width
   * comma in the final text to its end; with no comma left, lastIndexOf gives -1 and the span
   * covers the whole line.
   */
  private void createFlightSummary(LinearLayout group,LinearLayout.LayoutParams lpGroupContent,int textGreyDarkColor,int backgroundColor,SpannableStringBuilder ssb) {
    String tmp;
    ForegroundColorSpan fcs=new ForegroundColorSpan(textGreyDarkColor);
    TextView txt=null;

    //飞行时间
    if(!TextUtils.isEmpty(data.getFlightDuration())){
      if(TextUtils.isEmpty(data.getFlightAverage())){
        tmp=getString(R.string.journey_detail_flight_duration_template).replace("$1",data.getFlightDuration());
        tmp=tmp.substring(0,tmp.lastIndexOf('，'));
      }else{
        tmp=getString(R.string.journey_detail_flight_duration_template).replace("$1",data.getFlightDuration()).replace("$2",data.getFlightAverage());
      }
      ssb.append(tmp);
      ssb.setSpan(fcs,tmp.lastIndexOf('，')+1,tmp.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      txt=createGroupContentText();
      txt.setText(ssb);
      group.addView(txt,lpGroupContent);
      ssb.clearSpans();
      ssb.clear();
    }

    //热门标签
    Flight flight=data.getFlightGo();
    // These params have no margins, so flight tag grids sit flush, unlike the spot grid. Tag text
    // uses backgroundColor.
    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    if(flight.getFlightTags().length>0){
      createTags(flight.getFlightTags(),group,lp,backgroundColor);
    }

    String[] toAirportTags;
    // With a transfer, the destination shown, its extra info and its tags come from the transfer
    // leg instead of the first leg.
    if(flight.getTransferFlight()==null){
      tmp=getString(R.string.journey_detail_flight_destination);
      ssb.append(tmp).append(flight.getToAirport());
      if(!TextUtils.isEmpty(flight.getToAirportInfo())){
        ssb.append('\n').append(flight.getToAirportInfo());
      }
      toAirportTags=flight.getToAirportTags();
    }else{
      Flight transferFlight=flight.getTransferFlight();
      tmp=getString(R.string.journey_detail_flight_destination);
      ssb.append(tmp).append(transferFlight.getToAirport());
      if(!TextUtils.isEmpty(transferFlight.getToAirportInfo())){
        ssb.append('\n').append(transferFlight.getToAirportInfo());
      }
      toAirportTags=transferFlight.getToAirportTags();
    }
    // Everything after the destination label, including the optional info line, is colored grey
    // dark.
    ssb.setSpan(fcs,tmp.length(),ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txt=createGroupContentText();
    txt.setText(ssb);
    group.addView(txt,lpGroupContent);
    ssb.clearSpans();
    ssb.clear();

    if(toAirportTags.length>0){
      createTags(toAirportTags,group,lp,backgroundColor);
    }
  }

  /**
   * Builds two equal tabs, each of weight 1 and width 0, each tagged with its Flight for onClick.
   * The go tab starts selected. With no return flight the back tab is INVISIBLE rather than GONE,
   * so it keeps its space and the go tab stays half width.
   */
  private LinearLayout createFlightTabs(int tabHeight){
    LinearLayout tabs=new LinearLayout(this);
    tabs.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams lp;

    lp=new LinearLayout.LayoutParams(0,tabHeight,1);
    btnFlightGo=new HSZButton(this);
    btnFlightGo.setBackgroundResource(R.drawable.hsz_bg_btn1);
    btnFlightGo.setOnClickListener(this);
    btnFlightGo.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium));
    btnFlightGo.setText(R.string.flight_go);
    btnFlightGo.setTag(data.getFlightGo());
    tabs.addView(btnFlightGo,lp);
    if(data.getFlightGo()==null){
      btnFlightGo.setEnabled(false);
    }
    btnFlightGo.setSelected(true);

    lp=new LinearLayout.LayoutParams(0,tabHeight,1);
    lp.leftMargin=getResources().getDimensionPixelSize(R.dimen.padding_default);
    btnFlightBack=new HSZButton(this);
    btnFlightBack.setBackgroundResource(R.drawable.hsz_bg_btn1);
    btnFlightBack.setOnClickListener(this);
    btnFlightBack.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium));
    btnFlightBack.setText(R.string.flight_back);
    btnFlightBack.setTag(data.getFlightBack());
    tabs.addView(btnFlightBack,lp);
    if(data.getFlightBack()==null){
      btnFlightBack.setVisibility(View.INVISIBLE);
    }

    return tabs;
  }

  /**
   * Chooses the selected tab by identity with data.getFlightGo(): any other flight, including the
   * return one, selects the back tab. The text starts with a "direct:" or "transfer:" label in
   * background color, then the leg's lines. A transfer adds a line from the transfer template
   * filled with the transfer leg's city, then that leg's lines.
   */
  private void updateFlightInfo(Flight flight){
    if(flight==data.getFlightGo()){
      btnFlightGo.setTextColor(getResources().getColor(R.color.background));
      btnFlightBack.setTextColor(getResources().getColor(R.color.text_black));
      btnFlightGo.setSelected(true);
      btnFlightBack.setSelected(false);
    }else{
      btnFlightGo.setTextColor(getResources().getColor(R.color.text_black));
      btnFlightBack.setTextColor(getResources().getColor(R.color.background));
      btnFlightBack.setSelected(true);
      btnFlightGo.setSelected(false);
    }

    ForegroundColorSpan fcs=new ForegroundColorSpan(getResources().getColor(R.color.background));
    SpannableStringBuilder ssb=new SpannableStringBuilder();
    if(flight.getTransferFlight()==null){
      ssb.append(getString(R.string.flight_direct)).append('：');
    }else{
      ssb.append(getString(R.string.flight_transfer)).append('：');
    }
    ssb.setSpan(fcs,0,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    buildFlightInfo(flight,ssb);
    flight=flight.getTransferFlight();
    if(flight!=null){
      ssb.append('\n').append(getString(R.string.journey_detail_flight_transfer_template).replace("$1",flight.getTransferCity())).append('\n');
      buildFlightInfo(flight,ssb);
    }
    txtFlightInfo.setText(ssb);
  }

  /**
   * Appends "from-to", a newline, "company【code】takeoff-landing", and a duration line when there
   * is one. It adds no trailing newline, so callers place any separators themselves.
   */
  private void buildFlightInfo(Flight flight,SpannableStringBuilder ssb){
    ssb.append(flight.getFromAirport()).append("-").append(flight.getToAirport()).append('\n')
    .append(flight.getCompany()).append('【').append(flight.getCode()).append('】')
    .append(flight.getTakeoffTime()).append('-').append(flight.getLandingTime());
    if(!TextUtils.isEmpty(flight.getDuration())){
      ssb.append('\n').append(getString(R.string.journey_detail_flight_duration)).append(flight.getDuration());
    }
  }

  /**
   * Adds a title with a vertical flag drawable, one JourneyItemView per other journey sharing the
   * options field, and finally the hsz_the_end layout, all directly to container with the section
   * params.
   */
  private void createOthers(LinearLayout.LayoutParams lpGroup){
    View v=null;
    TextView txt;
    JourneyItemView item;
    SimpleJourney itemData;
    SimpleJourney[] others=data.getOthers();
    if(others.length>0){
      txt=createGroupTitle(getString(R.string.journey_detail_others));
      txt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
      txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hsz_vertical_flag,0,0,0);
      container.addView(txt,lpGroup);
      for(int i=0;i<others.length;++i){
        itemData=others[i];
        item=new JourneyItemView(this);
        item.update(itemData,options);
        container.addView(item,lpGroup);
      }

      v=View.inflate(this,R.layout.hsz_the_end,null);
      container.addView(v,lpGroup);
    }
  }

  /**
   * Builds a vertical section box with side and bottom padding but no top padding, so the title
   * sits at its top edge.
   */
  private LinearLayout createGroupContainer(int paddingHorizontal,int paddingVertical){
    LinearLayout group=new LinearLayout(this);
    group.setOrientation(LinearLayout.VERTICAL);
    group.setPadding(paddingHorizontal,0,paddingHorizontal,paddingVertical);
    group.setBackgroundResource(R.drawable.hsz_rect_grey_border_white_bg);
    return group;
  }

  /**
   * Builds a black title at text_medium, centered vertically. Its height comes from the params
   * callers pass with it.
   */
  private TextView createGroupTitle(CharSequence text){
    TextView txt=new HSZTextView(this);
    txt.setTextColor(getResources().getColor(R.color.text_black));
    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium));

    txt.setText(text);
    txt.setGravity(Gravity.CENTER_VERTICAL);
    return txt;
  }

  /**
   * Builds a content TextView, black at text_pretty with 1.2 line spacing. Callers set the text
   * and sometimes the color.
   */
  private TextView createGroupContentText(){
    TextView txt=new HSZTextView(this);
    txt.setTextColor(getResources().getColor(R.color.text_black));
    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
    txt.setLineSpacing(0,1.2f);
    return txt;
  }

  /**
   * Reads the state from child 1, the dashed line, so the group must hold the title at index 0 and
   * at least one more child.
   */
  private void toggleGroup(ViewGroup group){
    expandGroup(group,group.getChildAt(1).getVisibility()!=View.VISIBLE);
  }

  /**
   * Shows or hides every child after the title and swaps the arrow between up and down. Bottom
   * padding is padding_large when expanded and 0 when collapsed, so a collapsed group is just its
   * title row.
   */
  private void expandGroup(ViewGroup group,boolean isExpand){
    TextView title=(TextView)group.getChildAt(0);
    if(isExpand){//展开
      group.setPadding(group.getPaddingLeft(),group.getPaddingTop(),group.getPaddingRight(),getResources().getDimensionPixelSize(R.dimen.padding_large));
      title.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_up,0);
    }else{
      group.setPadding(group.getPaddingLeft(),group.getPaddingTop(),group.getPaddingRight(),0);
      title.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_down,0);
    }
    int count=group.getChildCount();
    View child;
    for(int i=1;i<count;++i){
      child=group.getChildAt(i);
      child.setVisibility(isExpand?View.VISIBLE:View.GONE);
    }
  }

  private void updateFavoriteState(){
    // With data still null, the unselected icon is shown.
    btnFavorite.setImageResource((data!=null&&data.isFavorite())?R.drawable.icon_favorite1_selected:R.drawable.icon_favorite1);
  }

  /**
   * Passes the departure and destination cities to HomeActivity as a Custom under "result", with
   * the add-custom fragment flag under "data". CLEAR_TOP brings an existing HomeActivity forward
   * and drops the activities above it. getFromCityCode is parsed with Integer.valueOf, so a
   * non-numeric code throws NumberFormatException; the destination id is passed as it is.
   */
  private void makeTravel(){
    ELog.i("data="+data.toString());
    Custom option=new Custom();
    option.setFromCityId(Integer.valueOf(data.getFromCityCode()));
    option.setFromCityName(data.getFromCity());
    option.setDestinationId(data.getToCityCode());
    option.setDestinationName(data.getToCity());

    Intent intent=new Intent(this,HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("data",HomeActivity.FLAG_FRAGMENT_ADD_CUSTOM);
    intent.putExtra("result",option);
    startActivity(intent);
  }

  /**
   * Without a network, only a toast appears and no dialog is shown. The token is null for a
   * logged-out user. Callbacks only set data and req and post messages. Success posts
   * HANDLER_UPDATE. A parse failure and an exception post err_obtain_data. An invalid token posts
   * HANDLER_TOKEN_INVALID, and other server errors show the server message.
   */
  private void obtainData(){
    if(!App.PHONE.isNetworkAvailable()){
      HSZToast.makeText(this,R.string.err_network,Toast.LENGTH_SHORT).show();
    }else{
      String token=(App.SELF==null)?null:App.SELF.getToken();
      dialogLoading.show();
      req=HTTP.obtainJourneyInfo(String.valueOf(lineId),token,new JsonHttpResponse() {
        @Override
        protected void onComplete(Object jsonData) {
          ELog.i(jsonData.toString());
          try{
            JSONObject json=(JSONObject)jsonData;
            // Journey parsing sits inside the try, so malformed JSON ends up as the
            // err_obtain_data toast instead of an update.
            data=new Journey(json);
            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE));
            req=null;
          }catch(Exception e){
            ELog.e(e);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,getString(R.string.err_obtain_data)));
            req=null;
          }
        }

        @Override
        protected void onError(int code,String msg,String debugInfo) {
          ELog.e("Error:"+code+" "+"Msg:"+msg+" Debug:"+debugInfo);
          if(code==HTTP.RESP_CODE_TOKEN_INVAILD){//token无效
            handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
          }else{
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,msg));
          }
          req=null;
        }

        @Override
        protected void onException(ExceptionHttpResult result) {
          if(result!=null&&result.getException()!=null){
            ELog.e(result.getException());
          }
          handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,getString(R.string.err_obtain_data)));
          req=null;
        }
      });
      App.THREAD.execute(req);
    }
  }

  /**
   * Reads App.SELF's token without a null check, so callers must check login first, as onClick
   * does through confirmIsLogin. The local favorite flag changes only when HANDLER_FAVORITE
   * arrives, never on error.
   */
  private void favorite(final boolean isAdd){
    if(!App.PHONE.isNetworkAvailable()){
      HSZToast.makeText(this,R.string.err_network,Toast.LENGTH_SHORT).show();
    }else{
      dialogLoading.show();
      req=HTTP.favorite(App.SELF.getToken(),String.valueOf(lineId),isAdd,new JsonHttpResponse(){
        @Override
        protected void onComplete(Object result){
          ELog.i(result.toString());
          handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITE,isAdd?1:0,0));
          req=null;
        }

        @Override
        protected void onError(int code,String message,String debug){
          ELog.e("Error:"+code+" "+"Msg:"+message+" Debug:"+debug);
          if(code==HTTP.RESP_CODE_TOKEN_INVAILD){//token无效
            handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
          }else{
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,message));
          }
          req=null;
        }

        @Override
        protected void onException(ExceptionHttpResult result){
          if(result!=null&&result.getException()!=null){
            ELog.e(result.getException());
          }
          handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,getString(R.string.err_obtain_data)));
          req=null;
        }
      });
      App.THREAD.execute(req);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Every message first dismisses the loading dialog, so each ending of a request closes it once
    // its message is handled. Every code returns true.
    dismissLoadingDialog();
    switch(msg.what){
    case HANDLER_TOAST:{
      if(msg.obj instanceof String){
        HSZToast.makeText(this,(String)msg.obj,Toast.LENGTH_SHORT).show();
      }
    }break;
    case HANDLER_UPDATE:{//成功
      update();
    }break;
    case HANDLER_FAVORITE:{//成功
      if(msg.arg1==1){
        HSZToast.makeText(this,R.string.add_favorite_success,Toast.LENGTH_SHORT).show();
        // Flips the local flag to match the request that succeeded, then redraws the icon.
        data.setFavorite(true);
      }else{
        HSZToast.makeText(this,R.string.remove_favorite_success,Toast.LENGTH_SHORT).show();
        data.setFavorite(false);
      }
      updateFavoriteState();
    }break;
    case HANDLER_TOKEN_INVALID:{
      handleTokenInvalid();
    }break;
    default:
      break;
    }
    return true;
  }

  /**
   * Login means App.SELF is non-null. Otherwise a toast is shown, LoginActivity is started with
   * REQUEST_LOGIN and false is returned. Callers then drop the action they were about to take.
   */
  public boolean confirmIsLogin(){
    boolean isLogin=false;
    if(App.SELF==null){
      HSZToast.makeText(this,R.string.unlogin_tip,Toast.LENGTH_SHORT).show();
      Intent intent=new Intent(this,LoginActivity.class);
      startActivityForResult(intent,REQUEST_LOGIN);
    }else{
      isLogin=true;
    }
    return isLogin;
  }

  /**
   * Views are matched by identity, and the order matters. btnFlightGo, btnFlightBack and btnVisa
   * are Buttons too and would otherwise fall into the final instanceof Button branch, which acts
   * only when the tag is a Hotel. Fields for sections that were never built stay null and simply
   * never match.
   */
  @Override
  public void onClick(View v) {
    if(v==btnBack){//返回
      setResult(RESULT_OK);
      finish();
    }else if(v==btnFavorite){//收藏
      if(confirmIsLogin()){
        boolean isAdd;
        // When the journey is already a favorite the request removes it; otherwise it adds it.
        if(data.isFavorite()){
          isAdd=false;
        }else{
          isAdd=true;
        }
        favorite(isAdd);
      }
    }else if(v==btnShare){//分享
      share.setJourneyShare(ShareView.SHARE_FLAG_JOURNERY,data);
      share.show();
    }else if(v==btnFlightGo){//去程
      Flight flight=(Flight)v.getTag();
      updateFlightInfo(flight);
    }else if(v==btnFlightBack){//回程
      Flight flight=(Flight)v.getTag();
      updateFlightInfo(flight);
    }else if(v==txtIntroduceGroup){//产品特色

      toggleGroup(containerIntroduceGroup);
    }else if(v==txtCostGroup){//费用说明
      toggleGroup(containerCostGroup);
    }else if(v==txtBookGroup){//订购须知
      toggleGroup(containerBookGroup);
    }else if(v==btnVisa){//在线申请
      // btnVisa exists only when the visa has a non-empty URL, so this branch always has a URL to
      // open.
      startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(data.getVisa().getUrl())));
    }else if(v instanceof Button){//酒店标签
      Object tag=v.getTag();
      if(tag!=null&&tag instanceof Hotel){
        Hotel hotel=(Hotel)tag;
        viewHotel.update(hotel,data.getHotels().length>1);
        updateHotelTabsState(v);
      }
    }
  }

}
