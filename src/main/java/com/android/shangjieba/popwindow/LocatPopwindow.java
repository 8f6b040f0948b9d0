/*
 * Builds and drives a drop-down location picker in a PopupWindow with two panels: an
 * alphabetically indexed city list, and a panel of districts beside streets or recommended
 * streets. findLocatPopWindow inflates the layout, wires the views and starts a background city
 * fetch. showLocatPopWindow must follow it, because it stores the fragment that the listeners call
 * back into, resets the panels and installs the remaining listeners. Districts, streets and
 * recommendations are fetched by AsyncTasks whose onPostExecute appends to lists shared with the
 * adapters. A choice writes a locate code and selection into the hosting activity or application,
 * dismisses the popup and asks the fragment to refresh or relocate with that code.
 */
package com.android.shangjieba.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.SysBaseApplication;
import com.android.shangjieba.entity.Area;
import com.android.shangjieba.fragment.Tabbar1Fragment;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.util.JSONUtil;
import com.android.shangjieba.widget.CustomLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class LocatPopwindow {
    private String city;
    /**
     * Last city id read from or written to the application; it is used to build the district and
     * recommendation queries.
     */
    private int cityId;
    private Button btnCity;
    private Button btnStreet;
    private RelativeLayout cityLayout;
    private LinearLayout streetLayout;
    private TextView overlay;// 对话框首字母textview
    private Handler handler;
    private View locatPopView;
    private Context myContext;
    private AreaAdapter cityAdapter;
    private AreaAdapter distAdapter;
    private AreaAdapter streetAdapter;
    private OverlayThread overlayThread; // 显示首字母对话框
    private ListView cityList;
    private ListView distList;
    private ListView streetList;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    private PopupWindow locatPopWindow;
    private SysBaseApplication myApplication;
    /**
     * The hosting activity, cast from the context; it receives the locate code and the chosen
     * district, street or recommendation.
     */
    private BaseSlidingFragmentActivity ba;
    private CustomLetterListView letterListView;
    private RecommendAdapter recommendAdapter;
    private DistTask distTask;
    private RecommendTask recommendTask;
    private StreetTask streetTask;
    private Tabbar1Fragment fragment;
    /**
     * These backing lists are passed by reference to the adapters, so clearing or adding through
     * an adapter changes these same lists.
     */
    private ArrayList<Area> cityLists = new ArrayList<Area>();
    private ArrayList<Area> distLists = new ArrayList<Area>();
    private ArrayList<Area> streetLists = new ArrayList<Area>();
    private ArrayList<String> recommendLists = new ArrayList<String>();

    /**
     * Must run before showLocatPopWindow, which uses the window returned here. Each call inflates
     * a fresh view and starts a new city fetch.
     */
    public PopupWindow findLocatPopWindow(Context context, SysBaseApplication mApplication) {
        myContext = context;
        myApplication = mApplication;
        LayoutInflater inflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locatPopView = inflater.inflate(R.layout.popupwindow_location, null);
        locatPopView.setFocusableInTouchMode(true);
        findPopSubView();
        // MATCH_PARENT in both directions, so the popup fills the width and height available to
        // it.
        locatPopWindow = new PopupWindow(locatPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return locatPopWindow;
    }

    /**
     * The fragment is stored before setListener runs, because every selection listener calls back
     * into it.
     */
    public void showLocatPopWindow(View view, Tabbar1Fragment surroundFragment) {
        fragment = surroundFragment;
        locatPopWindow.setFocusable(true);
        locatPopWindow.setOutsideTouchable(true);
        // A non-null background is set together with outside-touchable, which PopupWindow needs in
        // order to dismiss on outside touches.
        locatPopWindow.setBackgroundDrawable(new BitmapDrawable());
        locatPopWindow.showAsDropDown(view);
        locatPopWindow.setAnimationStyle(R.style.PopupFadeAnimation);
        locatPopWindow.update();
        updatePopSubView();
        setListener();
    }

    /**
     * True once findLocatPopWindow has run; it does not report whether the popup is currently
     * showing.
     */
    public boolean isPopWindowExist() {
        return locatPopWindow == null ? false : true;
    }

    /**
     * The context must be a BaseSlidingFragmentActivity, or the cast throws ClassCastException.
     * The street list starts on the recommendation adapter.
     */
    private void findPopSubView() {
        if (ba == null) {
            ba = (BaseSlidingFragmentActivity) myContext;
        }
        btnCity = (Button) locatPopView
                .findViewById(R.id.popupwindow_location_radio_city_btn);
        btnStreet = (Button) locatPopView
                .findViewById(R.id.popupwindow_location_radio_street_btn);
        cityLayout = (RelativeLayout) locatPopView
                .findViewById(R.id.popupwindow_location_radio_city_layout);
        streetLayout = (LinearLayout) locatPopView
                .findViewById(R.id.popupwindow_location_radio_street_layout);
        // The adapter tag picks the row style: 0 for cities, 1 for districts, 2 for streets.
        cityAdapter = new AreaAdapter(cityLists, myContext, 0);
        cityList = (ListView) locatPopView
                .findViewById(R.id.popupwindow_location_radio_city_list);
        cityList.setAdapter(cityAdapter);
        initOverlay();
        letterListView = (CustomLetterListView) locatPopView
                .findViewById(R.id.popupwindow_location_radio_city_letter_listview);
        handler = new Handler();
        overlayThread = new OverlayThread();
        distAdapter = new AreaAdapter(distLists, myContext, 1);
        distList = (ListView) locatPopView
                .findViewById(R.id.popupwindow_location_radio_street_list1);
        distList.setAdapter(distAdapter);
        streetAdapter = new AreaAdapter(streetLists, myContext, 2);
        recommendAdapter = new RecommendAdapter(recommendLists, myContext);
        streetList = (ListView) locatPopView
                .findViewById(R.id.popupwindow_location_radio_street_list2);
        streetList.setAdapter(recommendAdapter);
        // Cities are requested once per creation, so the list fills in asynchronously; reopening
        // with showLocatPopWindow does not fetch them again.
        String cityUrl = "https://appserver.example:8080/areas/info/get_cities.json";
        CityTask cityTask = new CityTask();
        cityTask.execute(cityUrl);
        // Toggles the city panel, animating down on open and up on close. The street panel is
        // hidden either way, and the two buttons swap their highlight styling.
        btnCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCity.setBackgroundColor(Color
                        .parseColor("#FFFFFF"));
                btnCity.setTextColor(Color.parseColor("#000000"));
                btnStreet
                        .setBackgroundResource(R.drawable.locat_btn_bg_white);
                btnStreet.setTextColor(Color.parseColor("#FFFFFF"));
                if (cityLayout.getVisibility() == View.GONE) {
                    cityLayout.setVisibility(View.VISIBLE);
                    cityLayout.startAnimation(AnimationUtils.loadAnimation(
                            myContext, R.anim.pull_down));
                    streetLayout.setVisibility(View.GONE);
                } else if (cityLayout.getVisibility() == View.VISIBLE) {
                    cityLayout.setVisibility(View.GONE);
                    cityLayout.startAnimation(AnimationUtils.loadAnimation(
                            myContext, R.anim.pull_up));
                    streetLayout.setVisibility(View.GONE);
                }
            }
        });
        btnStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCity.setBackgroundResource(R.drawable.locat_btn_bg_white);
                btnCity.setTextColor(Color.parseColor("#FFFFFF"));
                btnStreet.setBackgroundColor(Color
                        .parseColor("#FFFFFF"));
                btnStreet.setTextColor(Color.parseColor("#000000"));
                // Districts and recommendations are reloaded only when the panel opens, using the
                // city id held by the application, so a city picked in the other panel takes
                // effect here.
                if (streetLayout.getVisibility() == View.GONE) {
                    cityId = myApplication.getCityId();
                    distAdapter.clear();
                    String distUrl = "https://appserver.example:8080/areas/info/get_dist.json?city_id="
                            + cityId;
                    // Fetches still running for an earlier opening are cancelled, so their rows
                    // are not added to these.
                    if (distTask != null) {
                        distTask.cancel(false);
                    }
                    distTask = new DistTask();
                    distTask.execute(distUrl);
                    recommendAdapter.clear();
                    // Reverts to recommendations in case a district click swapped the street
                    // adapter in during an earlier opening.
                    if (streetList.getAdapter() instanceof AreaAdapter) {
                        streetList.setAdapter(recommendAdapter);
                    }
                    String recommedUrl = "https://www.appserver.example:8080/recommends/info/recommended_streets.json?city_id="
                            + cityId;
                    if (recommendTask != null) {
                        recommendTask.cancel(false);
                    }
                    recommendTask = new RecommendTask();
                    recommendTask.execute(recommedUrl);
                    streetLayout.setVisibility(View.VISIBLE);
                    streetLayout.startAnimation(AnimationUtils.loadAnimation(
                            myContext, R.anim.pull_down));
                    cityLayout.setVisibility(View.GONE);
                } else if (streetLayout.getVisibility() == View.VISIBLE) {
                    streetLayout.setVisibility(View.GONE);
                    streetLayout.startAnimation(AnimationUtils.loadAnimation(
                            myContext, R.anim.pull_up));
                    cityLayout.setVisibility(View.GONE);
                }
            }
        });
        // Row 0 of the district list is a header, so district rows are offset by one. Clicking row
        // 3 reads item 2, the third district.
        distList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The header row switches the right-hand list back to recommendations without
                // fetching anything.
                if (position == 0) {
                    if (streetList.getAdapter() instanceof AreaAdapter) {
                        streetList.setAdapter(recommendAdapter);
                    }
                } else {
                    // StreetTask appends, so the old streets are cleared before the street adapter
                    // is swapped in, and a fetch still running for another district is cancelled.
                    streetAdapter.clear();
                    streetList.setAdapter(streetAdapter);
                    String dpId = ((Area) distAdapter.getItem(position - 1))
                            .getDp_id();
                    String streetUrl = "https://appserver.example:8080/areas/info/get_subdist.json?dp_id="
                            + dpId;
                    Log.d("测试", "streetUrl:" + streetUrl);

                    if (streetTask != null) {
                        streetTask.cancel(false);
                    }
                    streetTask = new StreetTask();
                    streetTask.execute(streetUrl);
                    // The district's id and name are stored in the activity now, before any street
                    // is chosen.
                    ba.setDp_id(((Area) distAdapter.getItem(position - 1))
                            .getDp_id());
                    ba.setDp_name(((Area) distAdapter.getItem(position - 1)).getName());
                }
                // The thumb follows the clicked row, header row included.
                distAdapter.setThumbPosition(position);
                distAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Resets the panels for a fresh showing: both are closed, the district thumb is on the header
     * row, and no street or recommendation is highlighted, since -1 matches no row.
     */
    private void updatePopSubView() {
        city = myApplication.getCity();
        btnCity.setText(city);
        cityLayout.setVisibility(View.GONE);
        streetLayout.setVisibility(View.GONE);
        distAdapter.setThumbPosition(0);
        streetAdapter.setSelectPosition(-1);
        streetAdapter.notifyDataSetChanged();
        recommendAdapter.setSelectPosition(-1);
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on each showing and replaces the earlier listeners. It relies on fragment already being
     * set.
     */
    private void setListener() {
        ImageButton locat = (ImageButton) locatPopView
                .findViewById(R.id.popupwindow_location_locat);
        locat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismiss and the fragment call run 100 ms later on the main thread. The
                // locate code is set before fragment.relocate() is called.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        locatPopWindow.dismiss();
                        ba.setLocateCode(0);
                        fragment.relocate();
                    }

                }, 100);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Stores the name and numeric id in the application, where the street panel reads
                // the id on its next opening. Integer.parseInt throws NumberFormatException if the
                // id is not a decimal integer. The popup closes at once and the fragment refreshes
                // with code 0.
                city = ((Area) cityAdapter.getItem(position)).getName();
                cityId = Integer.parseInt(((Area) cityAdapter.getItem(position))
                        .getCity_id());
                myApplication.setCity(city);
                myApplication.setCityId(cityId);
                fragment.setTitle(city);
                ba.setLocateCode(0);
                locatPopWindow.dismiss();
                fragment.refresh(0);
            }
        });
        streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The attached adapter decides what a row means. Street rows give codes 1 and 2,
                // recommendation rows give code 3, and refresh receives the same code the activity
                // was given.
                if (streetList.getAdapter() instanceof AreaAdapter) {
                    streetAdapter.setSelectPosition(position);
                    streetAdapter.notifyDataSetChanged();
                    // Row 0 is the header for the whole district, so no street name is stored.
                    // Other rows map to item position - 1.
                    if (position == 0) {
                        ba.setLocateCode(1);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                locatPopWindow.dismiss();
                                fragment.refresh(1);
                            }

                        }, 100);
                    } else {
                        ba.setLocateCode(2);
                        ba.setStreet(((Area) streetAdapter.getItem(position - 1)).getName());
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                locatPopWindow.dismiss();
                                fragment.refresh(2);
                            }

                        }, 100);
                    }
                } else if (streetList.getAdapter() instanceof RecommendAdapter) {
                    // Recommendation rows have no header, so position indexes the list directly.
                    recommendAdapter.setSelectPosition(position);
                    recommendAdapter.notifyDataSetChanged();
                    ba.setLocateCode(3);
                    ba.setRecommend((String) recommendAdapter.getItem(position));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            locatPopWindow.dismiss();
                            fragment.refresh(3);
                        }

                    }, 100);
                }
            }
        });
    }

    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private void initOverlay() {
        // The overlay is its own application window, not part of the popup. It ignores touches and
        // focus so the views below keep receiving them, and sits at the top centre, 100 pixels
        // down. It starts invisible.
        overlay = (TextView) LayoutInflater.from(myContext).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = 100;
        WindowManager windowManager = (WindowManager) myContext
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    private class LetterListViewListener implements
            CustomLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no city are ignored. For a letter that has cities, position is its
            // first row, and sections holds that same letter at that index.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                cityList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide restarts the timer, so touching several letters in a
                // row keeps the overlay visible until 1.5 s after the last one.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /**
     * Runs on the handler's thread rather than a thread of its own, and only hides the overlay.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * True once the overlay was created in findPopSubView; removeOverLay does not clear the field.
     */
    public Boolean isOverLayExist() {
        return overlay == null ? false : true;
    }

    /**
     * Detaches the window added in initOverlay. The overlay must still be attached, because
     * WindowManager throws when asked to remove a view it does not hold.
     */
    public void removeOverLay() {
        WindowManager windowManager = (WindowManager) myContext
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(overlay);
    }

    /**
     * A single adapter class serves three lists, chosen by tag. Cities get letter section headers.
     * Districts get a leading header row and a thumb on thumbPosition. Streets get a leading fixed
     * row and a highlight on selectPosition.
     */
    private class AreaAdapter extends BaseAdapter {
        int thumbPosition = 0;
        int selectPosition = -1;
        ArrayList<Area> lists;
        Context context;
        int tag;

        public AreaAdapter(ArrayList<Area> lists, Context context, int tag) {
            this.lists = lists;
            this.context = context;
            this.tag = tag;
        }

        public void setThumbPosition(int thumbPosition) {
            this.thumbPosition = thumbPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (tag == 0) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (view == null) {
                    view = inflater.inflate(
                            R.layout.listview_item_locat_city, null);
                }
                TextView text = (TextView) view
                        .findViewById(R.id.list_item_locat_city_text);
                text.setText(lists.get(position).getName());
                text.setTextColor(Color.parseColor("#000000"));
                text.setPadding(14, 10, 10, 10);
                TextView alpha = (TextView) view
                        .findViewById(R.id.listview_locat_alpha);

                // 获取首字母
                String currentStr = getAlpha(lists.get(position).getPinyin());
                // 获取前一个首字母
                String previousStr;
                // Row 0 is compared with a single space, which getAlpha never returns, so the
                // first row always shows its header. Pinyin beijing, baoding, chengdu gives
                // headers B, none, C.
                if (position - 1 >= 0) {
                    previousStr = getAlpha(lists.get(position - 1).getPinyin());
                } else {
                    previousStr = " ";
                }
                // 判断显示
                if (!previousStr.equals(currentStr)) {
                    alpha.setVisibility(View.VISIBLE);
                    // The '#' group holds cities whose pinyin is empty or does not start with a
                    // letter. It gets a fixed label and grey styling in place of a letter.
                    if (currentStr.equals("#")) {
                        alpha.setText("热门城市");
                        alpha.setTextColor(Color.parseColor("#9F9FA0"));
                        alpha.setTextSize(14);
                        alpha.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        alpha.setPadding(8, 8, 8, 8);
                    } else {
                        alpha.setText(currentStr);
                    }
                } else {
                    alpha.setVisibility(View.GONE);
                }
            } else if (tag == 1) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_locat_dist,
                            null);
                }
                ImageView thumb = (ImageView) view
                        .findViewById(R.id.list_item_locat_dist_thumb);
                TextView text = (TextView) view
                        .findViewById(R.id.list_item_locat_dist_text);
                if (position == 0) {
                    text.setText("热门街区");
                } else {
                    text.setText(lists.get(position - 1).getName());
                }
                // Only the row at thumbPosition shows the thumb and a white background; all other
                // rows are grey.
                if (position == thumbPosition) {
                    thumb.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    thumb.setVisibility(View.INVISIBLE);
                    view.setBackgroundColor(Color.parseColor("#E5E5E5"));
                }
            } else if (tag == 2) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_locat_dist,
                            null);
                }
                ImageView thumb = (ImageView) view
                        .findViewById(R.id.list_item_locat_dist_thumb);
                TextView text = (TextView) view
                        .findViewById(R.id.list_item_locat_dist_text);
                if (position == 0) {
                    text.setText("全部");
                } else {
                    text.setText(lists.get(position - 1).getName());
                }
                thumb.setVisibility(View.INVISIBLE);
                // The selected street row is drawn in the accent colour and the rest in white; -1
                // selects none.
                if (position == selectPosition) {
                    view.setBackgroundColor(Color.parseColor("#E74471"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                // Any other tag yields no view.
                view = null;
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw list index. Callers of tags 1 and 2 subtract one for the header row
            // first.
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public int getCount() {
            // Districts and streets have a header at row 0, so one row more than their items.
            return tag == 0 ? lists.size() : lists.size() + 1;
        }

        /**
         * Appends rather than replaces, so callers clear the list before reloading. For cities,
         * the indexer and sections are rebuilt from the batch passed in, mapping each letter to
         * the index of its first row in that batch. sections is as long as the batch and holds
         * null at rows that start no new letter.
         */
        public void addItems(ArrayList<Area> lists) {
            this.lists.addAll(lists);
            // 把对应区域的首字母放入数组
            if (tag == 0) {
                alphaIndexer = new HashMap<String, Integer>();
                sections = new String[lists.size()];
                for (int i = 0; i < lists.size(); i++) {
                    // 获取首字母
                    String currentStr = getAlpha(lists.get(i).getPinyin());
                    // 获取前一个首字母
                    String previousStr;
                    if (i - 1 >= 0) {
                        previousStr = getAlpha(lists.get(i - 1).getPinyin());
                    } else {
                        previousStr = " ";
                    }
                    if (!previousStr.equals(currentStr)) {
                        String name = getAlpha(lists.get(i).getPinyin());
                        alphaIndexer.put(name, i);
                        sections[i] = name;
                    }
                }
            }
        }

        /**
         * This also empties the list the popup owns, because the adapter holds that same list
         * object.
         */
        public void clear() {
            lists.clear();
        }
    }

    /**
     * A plain string list with no header row. Its rows reuse the district row layout with the
     * thumb always hidden.
     */
    private class RecommendAdapter extends BaseAdapter {
        int selectPosition = -1;
        ArrayList<String> lists;
        Context context;

        public RecommendAdapter(ArrayList<String> lists, Context context) {
            this.lists = lists;
            this.context = context;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.listview_item_locat_dist,
                        null);
            }
            ImageView thumb = (ImageView) view
                    .findViewById(R.id.list_item_locat_dist_thumb);
            TextView text = (TextView) view
                    .findViewById(R.id.list_item_locat_dist_text);
            text.setText(lists.get(position));
            thumb.setVisibility(View.INVISIBLE);
            if (position == selectPosition) {
                view.setBackgroundColor(Color.parseColor("#E74471"));
            } else {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        /**
         * Appends; the street button clears the list before each new fetch.
         */
        public void addItems(ArrayList<String> lists) {
            this.lists.addAll(lists);
        }

        public void clear() {
            lists.clear();
        }
    }

    /**
     * Fetches cities off the main thread. The result is appended first and only then is the letter
     * listener installed, because the listener reads the alphaIndexer and sections that addItems
     * builds. A null result leaves the list empty and the letter bar without a listener.
     */
    private class CityTask extends
            AsyncTask<String, Integer, ArrayList<Area>> {
        @Override
        protected ArrayList<Area> doInBackground(String... params) {
            ArrayList<Area> list = JSONUtil.getArea(params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Area> result) {
            if (result != null) {
                cityAdapter.addItems(result);
                cityAdapter.notifyDataSetChanged();
                letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
            }
        }
    }

    /**
     * Fetches recommended street names for the city id in the URL. A null result leaves the list
     * as it was cleared.
     */
    private class RecommendTask extends
            AsyncTask<String, Integer, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> list = JSONUtil.getRecommend(params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (result != null) {
                recommendAdapter.addItems(result);
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches districts for a city. A cancelled task does not reach onPostExecute, which lets the
     * street button discard a stale fetch.
     */
    private class DistTask extends
            AsyncTask<String, Integer, ArrayList<Area>> {
        @Override
        protected ArrayList<Area> doInBackground(String... params) {
            ArrayList<Area> list = JSONUtil.getArea(params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Area> result) {
            if (result != null) {
                distAdapter.addItems(result);
                distAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the streets of one district and appends them to the street adapter, which the
     * district click cleared and attached.
     */
    private class StreetTask extends
            AsyncTask<String, Integer, ArrayList<Area>> {
        @Override
        protected ArrayList<Area> doInBackground(String... params) {
            ArrayList<Area> list = JSONUtil.getArea(params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Area> result) {
            if (result != null) {
                streetAdapter.addItems(result);
                streetAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the upper-cased first non-blank character when it is a letter, else '#'. Null or
     * blank input also gives '#'. For example, ' shanghai' gives S and '1abc' gives #.
     */
    private String getAlpha(String str) {
        String sortStr;
        if (str == null) {
            sortStr = "#";
        } else if (str.trim().length() == 0) {
            sortStr = "#";
        } else {
            char ch = str.trim().substring(0, 1).charAt(0);
            // Only ASCII letters match, so an accented or CJK first character falls into '#'.
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(ch + "").matches()) {
                // 将小写字母转换为大写字母
                sortStr = (ch + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }
}
