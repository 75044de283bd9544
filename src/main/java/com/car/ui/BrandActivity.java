/*
 * Shows a grid of brands fetched once from HttpData.queryBrand on a worker thread; the handler
 * installs the full list on the main thread. A RadioGroup of 26 letter buttons narrows the grid to
 * copies of brands whose getPm value contains that letter. isAll records whether a filter is
 * active. With a filter active, the back key restores the full grid, and only a second press
 * leaves the screen.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.car.adapter.BrandAdapter;
import com.car.entity.Brand;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表界面
 */
public class BrandActivity extends Activity {

    private Button mBackBtn;
    private Context mContext;
    private ImageView mTitleImg;
    private GridView mGridView;
    /**
     * Full list. It stays empty until the fetch finishes and becomes null if the fetch returns
     * null; both the filter and the back key rebuild from it.
     */
    List<Brand> brands = new ArrayList<Brand>();
    BrandAdapter brandAdapter;
    /**
     * True while the unfiltered grid is shown; onKeyDown decides from it whether back leaves the
     * screen.
     */
    private boolean isAll = true;
    private LinearLayout mLoading;
    private LinearLayout mNoWifi;
    private Button mNoWifiBtn;
    /**
     * Last letter button picked, kept so the back key can uncheck it.
     */
    RadioButton button;
    private RadioGroup group;
    List<Brand> searchBrands;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand);
		mContext = this;
		findView();
        setListener();
		checkNet();
	}

    private void findView() {
        mTitleImg = (ImageView) findViewById(R.id.titleimg);
        mTitleImg.setVisibility(View.VISIBLE);
        mTitleImg.setBackgroundResource(R.drawable.ic_title_brand_img);
        mBackBtn = (Button) findViewById(R.id.left);
        mBackBtn.setBackgroundResource(R.drawable.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mLoading = (LinearLayout)findViewById(R.id.loading);
        mNoWifi = (LinearLayout)findViewById(R.id.nowifiLinearlayout);
        mNoWifiBtn = (Button) findViewById(R.id.nowifi);
        group = (RadioGroup) findViewById(R.id.radioGroup);
        // Relies on the 26 letter ids being consecutive from R.id.A; labels come from ASCII, so i
        // = 0 gives 'A' and i = 25 gives 'Z'.
        for(int i = 0; i < 26; i++){
            btn[i] = (RadioButton) findViewById(R.id.A + i);
            char s = (char) (i + 65);
            btn[i].setText(String.valueOf(s));
            btn[i].setTextColor(getResources().getColor(android.R.color.white));
        }
        mGridView = (GridView) findViewById(R.id.listview);
        
    }
    
    private void setListener() {
        mBackBtn.setOnClickListener(new mOnClickListener());
        mNoWifiBtn.setOnClickListener(new mOnClickListener());
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before the fetch finishes, brands is the empty list, so picking a letter shows
                // an empty grid.
                if(brands != null) {
                    isAll = false;
                    int radioButtonId = group.getCheckedRadioButtonId();
                    button = (RadioButton) findViewById(radioButtonId);
                    // The filter reads the letter from the checked button's text and installs a
                    // fresh adapter over the filtered copy.
                    List<Brand> bras = queryData(button.getText().toString());
                    brandAdapter = new BrandAdapter(mContext, bras);
                    mGridView.setAdapter(brandAdapter);
                }
            }
        });
    }
    
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.nowifi:
                    checkNet();
                    break;
            }
        }
        
    }
    
    RadioButton[] btn = new RadioButton[26];
    /**
     * There is only one message type: any message installs the full list and hides the loading
     * panel, even if brands is null.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(brands != null) {
                brandAdapter = new BrandAdapter(mContext, brands);
                mGridView.setAdapter(brandAdapter);
            }
            hiddenLoading();
        }
    };
    
    private void loadBrandList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is assigned on the worker thread, and the empty message then hands
                // display to the main thread.
                brands = HttpData.queryBrand();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
    
    /**
     * Unlike the other screens, a connected check starts the fetch itself; onCreate and the retry
     * button both call it.
     */
    private void checkNet() {
        if(CheckNetState.NetState(this)) {
            showLoading();
            hiddenNoWifi();
            loadBrandList();
        } else {
            hiddenLoading();
            showNoWifi();
        }
    }
    
    private void hiddenNoWifi() {
        mNoWifi.setVisibility(View.GONE);
    }
    
    private void showNoWifi() {
        mNoWifi.setVisibility(View.VISIBLE);
    }
    
    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
    }
    
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }
    
    /**
     * Matching is a case-sensitive substring test, so a getPm value containing "B" anywhere is
     * listed under B. Each match is copied into a new Brand with only logo, pm and text set.
     */
    private List<Brand> queryData(String letter) {
        // The field is replaced on each call, so it holds only the latest filter result.
        searchBrands = new ArrayList<Brand>();
        for(int i = 0; i< brands.size(); i++) {
            Brand brand = brands.get(i);
            if(brand.getPm().contains(letter)) {
                Brand bd = new Brand();
                bd.setLogo(brand.getLogo());
                bd.setPm(brand.getPm());
                bd.setText(brand.getText());
                searchBrands.add(bd);
            }
        }
        return searchBrands;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with the full grid shown falls through to the default behaviour; with a
                // filter active it clears the letter, restores the full grid and consumes the key.
                if(isAll) {
                    result = super.onKeyDown(keyCode,event);
                } else {
                    button.setChecked(false);
                    isAll = true;
                    brandAdapter = new BrandAdapter(mContext, brands);
                    mGridView.setAdapter(brandAdapter);
                    result = true;
                }
                break;
            default:
                // Keys other than back return false without reaching super.onKeyDown.
                result = false;
                break;
        }
        return result;
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
