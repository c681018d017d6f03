/*
 * Lists the installed apps with a switch on each row that marks the app for auto start, and stores
 * the marked package names as one comma-joined string under the preference key "auto_start_apps".
 * initViews reads that string into autoStartMap. loadData scans and sorts the packages on a
 * background thread and builds letterIndex. It then posts to mHandler, where the adapter, the
 * scroll-to-letter sync and the letter-bar jump are wired up and loading is hidden. Each switch
 * click updates autoStartMap and rewrites the whole preference from it.
 */
package com.example.lupingshenqi.activities.settings;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseLoadingActivity;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PinyinData;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.StrUtils;
import com.example.lupingshenqi.utils.struct.AppInfo;
import com.example.lupingshenqi.views.LetterListView;
import com.example.lupingshenqi.views.SwitchButton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AutoStartActivity extends BaseLoadingActivity {

    private Thread loadThread;
    private ListView appList;
    private PackageManager packageManager;
    private AppListAdapter adapter;
    private List<AppInfo> appInfos = new ArrayList<>();
    private HashMap<String, Integer> letterIndex;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private LetterListView letterList;
    /**
     * Keyed by package name; a switch turned off stays in the map as false and is skipped when
     * saving, and a package with no entry is shown as off.
     */
    private HashMap<String, Boolean> autoStartMap = new HashMap<>();

    /**
     * Each comma-separated name in the stored string becomes a true entry, so an app stays enabled
     * across visits until its switch is turned off.
     */
    private void loadAutoStartApps() {
        PreferenceHelper helper = new PreferenceHelper();
        String autoStartApps = helper.getString("auto_start_apps", "");
        List<String> apps = StrUtils.splitStr(autoStartApps, ",", false);
        for (int i = 0; i < apps.size(); i++) {
            String packageName = apps.get(i);
            autoStartMap.put(packageName, true);
        }
    }

    /**
     * Rebuilds the stored string from scratch: only entries whose value is true are joined, and
     * the started flag puts commas only between names, so {a=true, b=false, c=true} gives "a,c"
     * (in HashMap iteration order).
     */
    private void saveAutoStartApps() {
        Iterator<Map.Entry<String, Boolean>> iterator = autoStartMap.entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        boolean started = false;
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            String key = entry.getKey();
            Boolean value = entry.getValue();
            if (value != null && value) {
                if (started) builder.append(",");
                builder.append(key);
                started = true;
            }
        }
        PreferenceHelper helper = new PreferenceHelper();
        helper.putString("auto_start_apps", builder.toString());
    }

    @Override
    protected void initViews() {
        appList = (ListView) this.findViewById(R.id.list_game);
        letterList = (LetterListView) this.findViewById(R.id.custom_letter_view);
        // Fills autoStartMap, which getView reads to set each switch.
        loadAutoStartApps();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_auto_start;
    }

    @Override
    protected void loadData() {
        packageManager = getPackageManager();
        // The package scan and both sorts run off the main thread; the finished list is handed
        // back by posting to mHandler.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                appInfos = CommonHelper.getInstalledPackageList(AutoStartActivity.this);
                // First pass: full-name order under Chinese collation. Collections.sort is stable,
                // so the second pass, which only compares first letters, keeps this order among
                // names that share a letter.
                final Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(appInfos, new Comparator<AppInfo>() {
                    public int compare(AppInfo o1, AppInfo o2) {
                        // Reduces the collator result to -1, 0 or 1.
                        if (collator.compare(o1.apkName, o2.apkName) > 0) {
                            return 1;
                        } else if (collator.compare(o1.apkName, o2.apkName) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                Collections.sort(appInfos, new Comparator<AppInfo>() {
                    public int compare(AppInfo o1, AppInfo o2) {
                        int returnValue = 1;

                        String name1 = o1.apkName;
                        String name2 = o2.apkName;

                        // The "" + turns the first-letter lookup into a String so the checks below
                        // can use string methods.
                        name1 = "" + PinyinData.findFirstLetter(name1);
                        name2 = "" + PinyinData.findFirstLetter(name2);
                        // If either letter is empty, the comparison returns 1 at once and the
                        // letters are not compared.
                        if (StrUtils.isStringEmpty(name2) || StrUtils.isStringEmpty(name1)) {
                            return returnValue;
                        }
                        // A non A-Z first letter on one side only moves that item to the end;
                        // two such items compare by their letters below.
                        String head1 = name1.substring(0, 1);
                        if (!StrUtils.isStringEmpty(head1) && !head1.matches("[A-Z]") && name2.matches("[A-Z].*")) {
                            return returnValue;
                        }
                        String head2 = name2.substring(0, 1);
                        if (!StrUtils.isStringEmpty(head2) && !head2.matches("[A-Z]") && head1.matches("[A-Z]")) {
                            return -1;
                        }

                        // Both strings are single first letters here, so equal letters give 0 and
                        // the collator order from the first pass decides.
                        returnValue = name1.compareTo(name2);
                        return returnValue;
                    }
                });

                // Maps each first letter to the index of its first app in the sorted list, e.g.
                // letters A, A, B give {A=0, B=2}; an empty letter is grouped under "#".
                letterIndex = new HashMap<>();
                int size = appInfos.size();
                for (int i = 0; i < size; i++) {
                    String name = "" + PinyinData.findFirstLetter(appInfos.get(i).apkName);
                    if (StrUtils.isStringEmpty(name)) {
                        name = "#";
                    }
                    if (!letterIndex.containsKey(name)) {
                        letterIndex.put(name, i);
                    }
                }

                // If mHandler is null here, the results are dropped and the adapter is never
                // attached.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new AppListAdapter();
                            if (appList != null) {
                                appList.setAdapter(adapter);
                                appList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        // Highlights the letter of the top visible row; lastLetter
                                        // keeps changeChosenLetter from firing again while
                                        // scrolling within the same letter.
                                        if (adapter.getCount() > 0) {
                                            AppInfo item = (AppInfo) adapter.getItem(firstVisibleItem);
                                            if (item != null) {
                                                String curStartCh = "" + PinyinData.findFirstLetter(item.apkName);
                                                if (!StrUtils.isStringEmpty(curStartCh)) {
                                                    if (!curStartCh.equals(lastLetter)) {
                                                        letterList.changeChosenLetter(curStartCh);
                                                    }
                                                    lastLetter = curStartCh;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    }
                                });
                            }
                            if (letterList != null) {
                                letterList.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
                                    @Override
                                    public void onTouchingLetterChanged(String s) {
                                        // getLetterPosition returns -1 for letters with no apps,
                                        // so touching those does nothing; header views are added
                                        // to turn the adapter index into a list position.
                                        int position = adapter.getLetterPosition(s);
                                        if (position != -1) {
                                            appList.setSelection(position + appList.getHeaderViewsCount());
                                        }
                                    }
                                });
                            }
                            // Loading is hidden only after the adapter and both listeners are set.
                            hideLoading();
                        }
                    });
                }
            }
        });
        loadThread.start();
    }

    @Override
    public int getLoadingContainerId() {
        return R.id.auto_star_content;
    }

    /**
     * Letter last passed to the letter bar; it starts as null, so the first scroll always updates
     * the bar.
     */
    private String lastLetter;

    @Override
    protected void onTitleBarReady() {
        this.setTitle(R.string.text_setting);
    }

    /**
     * Interrupts the loading thread without waiting for it, so the main thread is not blocked by
     * the package scan; with the handler gone its result is never shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            try {
                loadThread.interrupt();
                loadThread = null;
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public String setPagerName() {
        return "自启动界面";
    }

    /**
     * Reads appInfos and letterIndex from the activity, so it is only created after the background
     * pass has filled both.
     */
    class AppListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(AutoStartActivity.this);

        public int getLetterPosition(String letter) {
            if (letterIndex != null && letterIndex.containsKey(letter)) {
                return letterIndex.get(letter);
            } else {
                return -1;
            }
        }

        /**
         * True at the first row of each letter group. That row shows the letter header.
         */
        public boolean isSectionStart(int position) {
            return letterIndex != null && letterIndex.containsValue(position);
        }

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Rows are recycled, so every view below is reset on each call, including header
            // visibility in both branches.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.game_list_item, null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.img_game_icon);
            TextView txt_game_name = (TextView) convertView.findViewById(R.id.txt_game_name);
            SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.switch_button);
            View layoutAlpha = convertView.findViewById(R.id.layout_letter);
            TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter_text);

            img.setImageDrawable(appInfos.get(position).applicationInfo.loadIcon(packageManager));
            txt_game_name.setText(appInfos.get(position).apkName);
            // The package name rides on the switch as its tag, so the click handler acts on the
            // app now bound to this recycled row.
            switchButton.setTag(appInfos.get(position).packageName);
            Boolean autoStartEnable = autoStartMap.get(appInfos.get(position).packageName);
            switchButton.setOnAndOff(autoStartEnable == null ? false : autoStartEnable);
            switchButton.setOnClickListener2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchButton button = (SwitchButton) v;
                    if (button != null) {
                        String tag = (String) v.getTag();
                        if (tag != null) {
                            // Stores the switch's state as read in the listener and persists it
                            // right away, so each toggle rewrites the full preference.
                            autoStartMap.put(tag, button.isOn());
                            saveAutoStartApps();
                        }
                    }
                }
            });

            if (isSectionStart(position)) {
                layoutAlpha.setVisibility(View.VISIBLE);
                tvLetter.setText("" + PinyinData.findFirstLetter(appInfos.get(position).apkName));
            } else {
                layoutAlpha.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
