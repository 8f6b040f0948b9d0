/*
 * Shows the shops for one brand: onCreate reads the "BrandId" extra, binds the title views, puts
 * an AllShopsFragment into the frame and makes the back button close the screen. Other code then
 * reads the id through getBrandId and reports back through setShopCount and
 * showNoResult/hideNoResult, which work only after findView has run.
 */
package com.android.shangjieba.fragmentactivity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shangjieba.BaseFragmentActivity;
import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.fragment.AllShopsFragment;

/**
 * 根据品牌查询所有的商家所在地
 */
public class BrandDetailShopsFragmentActivity extends BaseFragmentActivity {
    /*品牌.id*/
    private String brandId;
    /* 标题栏 左侧返回按钮*/
    private ImageButton back;
    /**
     * Empty-result panel, toggled by showNoResult and hideNoResult.
     */
    private RelativeLayout noResult;
    /*全局变量*/
    private SysBaseApplication myApplication;
    /*显示地址标题*/
    private TextView cityText;
    /*店铺数量*/
    private TextView cityNo;
    private String city;
    private int number;
    /*网络状态*/
    private NetworkInfo.State wifi;
    private NetworkInfo.State mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_detail_shops);
        // 全局变量
        myApplication = (SysBaseApplication) this
                .getApplication();
        /*获取传来的品牌id*/
        Intent intent = this.getIntent();
        // The launching intent must carry a "BrandId" string extra, and this lookup runs outside
        // the try block below.
        Bundle bundle = intent.getExtras();
        brandId = bundle.getString("BrandId");
        // findView must come first because setListener uses back; if any step throws, the later
        // steps are skipped and a network toast is shown.
        try {
            this.findView();
            this.init();
            this.setListener();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据id查找一些其他组件
     */
    private void findView() {
        back = (ImageButton) findViewById(R.id.brand_detail_shops_back);
        cityText = (TextView) findViewById(R.id.brand_detail_shops_city);
        cityNo = (TextView) findViewById(R.id.brand_detail_shops_number);
        /*获取用户当前所在城市*/
        city = myApplication.getCity();
        cityText.setText(city);
        noResult = (RelativeLayout) findViewById(R.id.brand_detail_shops_no_result);
    }

    /**
     * 加载店铺列表Fragment
     */
    private void init() {
        AllShopsFragment allShops = new AllShopsFragment();

        // replace removes any fragment already in the frame, and commit schedules the change
        // rather than running it at once.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.brand_detail_shops_frame, allShops).commit();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrandDetailShopsFragmentActivity.this.finish();
            }

        });
    }

    public String getBrandId() {
        return brandId;
    }

    /**
     * Needs cityNo bound by findView; for example, 3 displays "有3家店铺".
     */
    public void setShopCount(int numbers) {
        number = numbers;
        cityNo.setText("有" + number + "家店铺");
    }

    public void showNoResult() {
        noResult.setVisibility(View.VISIBLE);
    }

    public void hideNoResult() {
        // GONE also frees the panel's layout space, unlike INVISIBLE.
        noResult.setVisibility(View.GONE);
    }
}
