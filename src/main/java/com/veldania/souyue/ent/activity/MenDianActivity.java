/*
 * Shows one store's details: the store id comes from the "mendian_id" intent extra, the views and
 * button handlers are set up, and then loadMenDian requests the store from HttpHelper. On success
 * the callback stores the returned MenDian in the mendian field and fills the title, image, phone,
 * name and address, then loads a description page into the WebView. On failure the progress helper
 * shows a network error, and its refresh click runs loadMenDian again. The map and phone buttons
 * read the mendian field, which is set only by a successful load.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.MenDian;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ent.util.StringSubStrUtils;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>类描述：门店详情页</p>
 */
public class MenDianActivity extends BaseFragmentActivity {

    //门店ID
    private long mendianId;
    //进度条组件
    private ProgressBarHelper progress;
    //头部标题
    private TextView mHeadTitle;
    //返回
    private Button headBackBtn;
    //主图
    private ImageView mendianImg;
    //电话
    private Button mendianPhone;
    //地址
    private TextView mendianAddress;
    //地图定位
    private Button mendianLocation;
    //门店名称
    private TextView mendianName;
    //门店详情
    private WebView mendianDesc;
    /**
     * Built again on every successful load, so a refresh replaces the previous fetcher.
     */
    private ImageFetcher imageFetcher;
    //门店实体类
    private MenDian mendian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ent_mendian);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent; the id goes to HttpHelper.getMenDian as it is.
        mendianId = intent.getLongExtra("mendian_id", 0);
        //进度条组件
        progress = new ProgressBarHelper(this, null);
        // The refresh path reruns the whole request, including showing the loading state again.
        progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
            @Override
            public void clickRefresh() {
                loadMenDian();
            }
        });
        progress.showLoading();
        //初始化View
        initView();
        //初始化事件
        initViewEvent();
        // Must follow initView, because the success callback writes into the views that initView
        // looks up.
        loadMenDian();
    }

    /**
     * <p>初始化View</p>
     */
    private void initView() {

        mHeadTitle = (TextView) findViewById(R.id.main_head_title);
        // The title stays hidden until a successful load sets it to the store name.
        mHeadTitle.setVisibility(View.GONE);
        headBackBtn = (Button) findViewById(R.id.btn_goback);
        headBackBtn.setVisibility(View.VISIBLE);

        mendianImg = (ImageView) findViewById(R.id.mendian_img);
        mendianPhone = (Button) findViewById(R.id.mendian_phone);
        mendianAddress = (TextView) findViewById(R.id.mendian_address);
        mendianLocation = (Button) findViewById(R.id.mendian_location);
        mendianName = (TextView) findViewById(R.id.mendian_name);
        mendianDesc = (WebView) findViewById(R.id.mendian_desc);

        // Zoom uses the built-in controls; setZoomControlGone below then hides their on-screen
        // buttons.
        mendianDesc.getSettings().setSupportZoom(true);
        mendianDesc.getSettings().setBuiltInZoomControls(true);
        // Used as the encoding for pages that do not declare their own charset.
        mendianDesc.getSettings().setDefaultTextEncodingName("UTF-8");
        //隐藏缩放按钮
        setZoomControlGone(mendianDesc);
    }

    /**
     * <p>初始化事件</p>
     */
    private void initViewEvent() {

        headBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mendianLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the store saved by the most recent successful load; before one
                // there is nothing to show.
                if (mendian == null)
                    return;
                UIHelper.goToMapLocation(MenDianActivity.this, mendian.getLng(), mendian.getLat());
            }
        });

        mendianPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mendian == null)
                    return;
                UIHelper.openTelephone(MenDianActivity.this, mendian.getPhone());
            }
        });

    }

    /**
     * <p>加载门店信息</p>
     */
    private void loadMenDian() {

        progress.showLoading();
        //加载门店信息接口
        HttpHelper.getMenDian(mendianId, new ObjectHttpResponseHandler<MenDian>(MenDian.class) {

            @Override
            public void onSuccess(MenDian mendian) {

                progress.goneLoading();

                // Stored before any view is filled, so the map and phone buttons work as soon as
                // data is shown.
                MenDianActivity.this.mendian = mendian;
                // The head title gets the name as cut by StringSubStrUtils.substring with bounds 0
                // and 16; the full name goes to mendianName below.
                mHeadTitle.setText(StringSubStrUtils.substring(MenDianActivity.this.mendian.getName(),0,16));
                mHeadTitle.setVisibility(View.VISIBLE);
                //实例化ImageFetcher
                imageFetcher = new ImageFetcher(MenDianActivity.this, 160);
                //添加图片缓存
                imageFetcher.addImageCache(MenDianActivity.this, "entimg");
                //加载图片
                imageFetcher.loadImage(MenDianActivity.this.mendian.getImg(), mendianImg);
                //电话号码
                mendianPhone.setText(MenDianActivity.this.mendian.getPhone());
                //门店名称
                mendianName.setText(MenDianActivity.this.mendian.getName());
                //门店地址
                mendianAddress.setText(MenDianActivity.this.mendian.getAddress());

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                //门店详细信息
                mendianDesc.getSettings().setJavaScriptEnabled(true);
                //门店ID为0时显示企业介绍
                if (MenDianActivity.this.mendian.getMendian_id() == 0) {
                    mendianDesc.loadUrl(HttpHelper.getEntDesUrl());
                }
                else {
                    mendianDesc.loadUrl(HttpHelper.getMenDianDescUrl(MenDianActivity.this.mendian.getMendian_id()));
                }
            }

            @Override
            public void onSuccess(List<MenDian> mendian) {
                //none
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The error view's refresh click is wired in onCreate to call loadMenDian.
                progress.showNetError();
            }
        });
    }

    /**
     * <p>通过反射隐藏WebView的缩放按钮</p>
     */
    public void setZoomControlGone(View view) {
        // Reads WebView's private mZoomButtonsController field through reflection and puts a new
        // controller in it whose zoom controls are GONE, so the WebView uses the hidden
        // controller. If the field does not exist or cannot be set, the stack trace is printed and
        // the default zoom buttons stay.
        Field zoomControllerField = null;
        try {
            zoomControllerField = WebView.class.getDeclaredField("mZoomButtonsController");
            zoomControllerField.setAccessible(true);
            // The controller is built for the given view, which is the WebView it is stored into
            // below.
            ZoomButtonsController zoomController = new ZoomButtonsController(view);
            zoomController.getZoomControls().setVisibility(View.GONE);
            try {
                zoomControllerField.set(view, zoomController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
