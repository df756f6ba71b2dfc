/*
 * Implements a search screen. The user types a query, picks a category from a pop-up list, and
 * gets a tab strip over a ViewPager2 of result fragments for that category. switchTab is the
 * single place where the page set is rebuilt. It clears the shared titles and fragments lists,
 * refills them for the chosen category, and attaches a new TabLayoutMediator whose callbacks read
 * titles by page position. The public static bind methods take the activity as an argument and
 * forward to its private handlers. Back presses and onDestroy both act on whichever
 * SniffWebFragment switchTab created last.
 */
package com.app.cjrjk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.SwitchListAdapter;
import com.app.cjrjk.adapter.ViewPager2Adapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivitySearchBinding;
import com.app.cjrjk.fragment.HlxAppFragment;
import com.app.cjrjk.fragment.HlxSqAppFragment;
import com.app.cjrjk.fragment.MusicOneFragment;
import com.app.cjrjk.fragment.MusicTwoFragment;
import com.app.cjrjk.fragment.SniffAudioFragment;
import com.app.cjrjk.fragment.SniffImageFragment;
import com.app.cjrjk.fragment.SniffVideoFragment;
import com.app.cjrjk.fragment.SniffWebFragment;
import com.app.cjrjk.fragment.StickerFragment;
import com.app.cjrjk.fragment.VxatAppFragment;
import com.app.cjrjk.fragment.WallFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.Utils;
import callback.AppTabConfigurator;
import callback.SniffTabConfigurator;
import callback.SwitchButtonClickListener;
import callback.SearchTextClickListener;
import callback.SwitchItemClickListener;
import callback.SwitchLayoutClickListener;
import callback.WallTabConfigurator;

/**
 * The layout binding comes from BaseActivity, which calls initActivity. Every view access here
 * goes through that binding field.
 */
public class SearchActivity extends BaseActivity<ActivitySearchBinding> {
    /**
     * Backing list handed to each new ViewPager2Adapter. switchTab clears and refills it, so it
     * always holds only the current category's pages.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //The Fragment for Tab.
    public WallFragment wallFragment1;
    /**
     * The two WallFragment instances are built from the same query and differ only in the boolean
     * passed to the constructor.
     */
    public WallFragment wallFragment2;

    /**
     * These fields are reassigned whenever their category is rebuilt. Fields of other categories
     * keep the instances from earlier switches.
     */
    public StickerFragment stickerFragment;
    public HlxAppFragment hlxAppFragment;
    public HlxSqAppFragment hlxSqAppFragment;
    public VxatAppFragment vxatAppFragment;

    /**
     * sniffWebFragment is also read by onBackPressed and onDestroy, so it stays set after the user
     * moves to another category.
     */
    public MusicOneFragment musicOneFragment;
    public MusicTwoFragment musicTwoFragment;
    public SniffWebFragment sniffWebFragment;
    public SniffImageFragment sniffImageFragment;
    public SniffVideoFragment sniffVideoFragment;
    public SniffAudioFragment sniffAudioFragment;
    /**
     * Tab labels shared by all the tab-title callbacks. Each branch of switchTab adds exactly as
     * many titles as fragments (4/4, 2/2, 3/3, 3/3), so titles.get(position) stays in range for
     * every page.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * The currently attached mediator, kept so the next switchTab can detach it before the lists
     * are cleared.
     */
    private TabLayoutMediator mediator;

    private void initData() {
    }

    /**
     * The web history is consulted only when the category button shows the matching label and the
     * first page is visible. Every other state closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (binding.switchButton.getText().equals(stringDecrypt("", 45))) {
            if (this.sniffWebFragment != null && binding.viewpager.getCurrentItem() == 0) {
                // A true result from back() leads to goBack on the underlying WebView and keeps
                // the screen open. A false result means there is nothing left to step back
                // through, so the activity finishes.
                boolean back = this.sniffWebFragment.mAgentWeb.back();
                if (back) {
                    this.sniffWebFragment.mAgentWeb.getWebCreator().getWebView().goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Gives the external tab configurator a route to the private title setter. It needs an
     * explicit activity reference because the setter is an instance method.
     */
    public static void bindSniffTabTitle(SearchActivity searchActivity, TabLayout.Tab tab, int position) {
        searchActivity.setSniffTabTitle(tab, position);
    }

    /**
     * All four title setters behave the same way: each page position is mapped to the same index
     * in titles.
     */
    private void setSniffTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }

    private void setMusicTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }
    public static void bindWallTabTitle(SearchActivity searchActivity, TabLayout.Tab tab, int position) {
        searchActivity.setWallTabTitle(tab, position);
    }

    private void setWallTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }

    public static void bindAppTabTitle(SearchActivity searchActivity, TabLayout.Tab tab, int position) {
        searchActivity.setAppTabTitle(tab, position);
    }

    private void setAppTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }

    /**
     * Rebuilds the result pages for category name and query text. Pages are shown only when text
     * is non-empty. A name that matches no branch leaves both lists empty.
     */
    private void switchTab(String name, String text) {
        // Detaching first stops the old mediator from rebuilding tabs from lists that are about to
        // be cleared.
        if (mediator != null) mediator.detach();
        titles.clear();
        fragments.clear();
        // With an empty query, both the tabs and the pager are hidden and no fragments are
        // created. This is why picking a category before typing does not open any results.
        if (TextUtils.isEmpty(text)) {
            binding.tabs.setVisibility(View.GONE);
            binding.viewpager.setVisibility(View.GONE);
        } else {
            binding.tabs.setVisibility(View.VISIBLE);
            binding.viewpager.setVisibility(View.VISIBLE);
            // Each category is a separate if rather than an else-if chain. Whichever blocks match
            // append to the same lists and set a new adapter and mediator.
            if (name.equals(stringDecrypt("", 45))) {
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                this.sniffWebFragment = new SniffWebFragment(text);
                this.sniffImageFragment = new SniffImageFragment();
                this.sniffVideoFragment = new SniffVideoFragment();
                this.sniffAudioFragment = new SniffAudioFragment();
                fragments.add(sniffWebFragment);
                fragments.add(sniffImageFragment);
                fragments.add(sniffVideoFragment);
                fragments.add(sniffAudioFragment);
                ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(this, fragments);
                // Setting the offscreen limit to the page count keeps every page of the category
                // alive, so flipping tabs does not recreate fragments or reload their results.
                binding.viewpager.setOffscreenPageLimit(fragments.size());
                binding.viewpager.setAdapter(viewPager2Adapter);
                // Swiping is turned off for this category only, so its pages change through tab
                // taps alone. The other categories re-enable it.
                binding.viewpager.setUserInputEnabled(false);
                (mediator = new TabLayoutMediator(binding.tabs, binding.viewpager, new SniffTabConfigurator(this))).attach();
            }
            if (name.equals(stringDecrypt("", 45))) {
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                this.musicOneFragment = new MusicOneFragment(text);
                this.musicTwoFragment = new MusicTwoFragment(text);
                fragments.add(musicOneFragment);
                fragments.add(musicTwoFragment);
                ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(this, fragments);
                binding.viewpager.setOffscreenPageLimit(fragments.size());
                binding.viewpager.setAdapter(viewPager2Adapter);
                binding.viewpager.setUserInputEnabled(true);
                (mediator = new TabLayoutMediator(binding.tabs, binding.viewpager, (tab, position) -> {
                    // The music category uses an inline lambda instead of a configurator class,
                    // but the result is the same position-to-title lookup.
                    setMusicTabTitle(tab, position);
                })).attach();
            }
            // Both WallFragment instances and the StickerFragment get the same query. The pager
            // shows them in the order they are added.
            if (name.equals(stringDecrypt("", 45))) {
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));

                this.wallFragment1 = new WallFragment(text, false);
                this.wallFragment2 = new WallFragment(text, true);
                this.stickerFragment = new StickerFragment(text);

                fragments.add(wallFragment1);
                fragments.add(wallFragment2);
                fragments.add(stickerFragment);

                ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(this, fragments);
                binding.viewpager.setOffscreenPageLimit(fragments.size());
                binding.viewpager.setAdapter(viewPager2Adapter);
                binding.viewpager.setUserInputEnabled(true);
                (mediator = new TabLayoutMediator(binding.tabs, binding.viewpager, new WallTabConfigurator(this))).attach();
            }
            // Page order here is vxat, hlx, hlxSq, and titles must be added in that same order for
            // the labels to line up.
            if (name.equals(stringDecrypt("", 45))) {
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                titles.add(stringDecrypt("", 45));
                this.vxatAppFragment = new VxatAppFragment(text);
                this.hlxAppFragment = new HlxAppFragment(text);
                this.hlxSqAppFragment = new HlxSqAppFragment(text);

                fragments.add(vxatAppFragment);
                fragments.add(hlxAppFragment);
                fragments.add(hlxSqAppFragment);

                ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(this, fragments);
                binding.viewpager.setOffscreenPageLimit(fragments.size());
                binding.viewpager.setAdapter(viewPager2Adapter);
                binding.viewpager.setUserInputEnabled(true);
                (mediator = new TabLayoutMediator(binding.tabs, binding.viewpager, new AppTabConfigurator(this))).attach();
            }
        }
    }

    /**
     * Exposes the binding to code outside the activity, such as the listener classes constructed
     * with this.
     */
    public ActivitySearchBinding getBinding() {
        return binding;
    }

    /**
     * Static entry point used by SwitchItemClickListener to forward a list click to the private
     * handler.
     */
    public static void bindSwitchItemClick(SearchActivity searchActivity, SwitchListAdapter switchListAdapter, View v, HashMap item, int position) {
        searchActivity.onSwitchItemClick(switchListAdapter, v, item, position);
    }

    /**
     * Closes the category picker, relabels the button and the input hint from the chosen map
     * entry, and then rebuilds pages with the current query.
     */
    private void onSwitchItemClick(SwitchListAdapter switchListAdapter, View v, HashMap item, int position) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.switchButton);
        // Each item is a HashMap built in initActivity. Appending an empty string turns its Object
        // value into text, so a missing key would print as null.
        binding.switchButton.setText(item.get(stringDecrypt("", 45)) + "");
        binding.searchEdit.setHint(item.get(stringDecrypt("", 45)) + "");
        // The adapter is told which row is selected, so it can show the current choice the next
        // time the picker opens.
        switchListAdapter.setSelection(position);
        //刷新搜索内容,点击列表时搜索内容为空的情况下是不可以跳转界面的
        switchTab(item.get(stringDecrypt("", 45)) + "", String.valueOf(binding.searchEdit.getText()));
    }

    public static void bindSearchTextClick(SearchActivity searchActivity, View v) {
        searchActivity.onSearchTextClick(v);
    }

    /**
     * Branches on the label that onTextChanged last wrote into searchText. One label triggers a
     * search, and any other label behaves like the back button.
     */
    private void onSearchTextClick(View v) {
        if (binding.searchText.getText().equals(stringDecrypt("", 45))) {
            if (!TextUtils.isEmpty(String.valueOf(binding.searchText.getText()))) {
                // The keyboard is hidden before the pages are rebuilt, and only if the input
                // method reports itself active.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(stringDecrypt("", 45));
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                //刷新ViewPager2+Fragment
                binding.tabs.setVisibility(View.VISIBLE);
                // The category comes from the button label set by onSwitchItemClick, so a search
                // always uses the most recently picked category.
                switchTab(String.valueOf(binding.switchButton.getText()), String.valueOf(binding.searchEdit.getText()));
            }
        } else {
            onBackPressed();
        }
    }

    public static void bindSwitchLayoutClick(SearchActivity searchActivity, View v) {
        searchActivity.onSwitchLayoutClick(v);
    }

    /**
     * Closes the picker overlay and morphs the card back into the button. This is the reverse of
     * onSwitchButtonClick.
     */
    private void onSwitchLayoutClick(View v) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.switchButton);
    }

    public static void bindSwitchButtonClick(SearchActivity searchActivity, View v) {
        searchActivity.onSwitchButtonClick(v);
    }

    /**
     * Opens the category picker. The keyboard is hidden first so it does not cover the list.
     */
    private void onSwitchButtonClick(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(stringDecrypt("", 45));
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        binding.switchLayout.setVisibility(View.VISIBLE);
        // The morph goes from button to card here. The close paths pass the same two views in the
        // opposite order.
        Utils.morph(binding.getRoot(), binding.switchButton, binding.switchCard);
    }

    /**
     * Handles only the keyboard's search action. It returns true so that action is consumed even
     * when nothing is searched, and false for any other action so default handling runs.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(String.valueOf(binding.searchText.getText()))) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(stringDecrypt("", 45));
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                binding.tabs.setVisibility(View.VISIBLE);
                switchTab(String.valueOf(binding.switchButton.getText()), String.valueOf(binding.searchEdit.getText()));
            }
            return true;
        }
        return false;
    }

    /**
     * Styles the system bars, wires the text watcher and click listeners, and fills the category
     * list. Only after all of that does it call switchTab with the button's starting label and the
     * current input text.
     */
    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Passing 33 to the two dark-font settings means dark icons are used whenever uiMode has
        // any other value.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.card_bg);
        immersionBar.navigationBarColor(R.color.white);
        //状态栏文字和图标颜色
        immersionBar.statusBarDarkFont(getResources().getConfiguration().uiMode != 33);
        //导航栏文字和图标颜色
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        immersionBar.init();

        // Keeps the searchText label and the result area in step with the input. Clearing the
        // input hides the tabs and pager at once, without needing another search.
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            // Uses the same scheme as stringDecrypt, but with fixed constants: the first byte is
            // XORed with 0x3d, and each later byte with the previous decoded byte and 18.
            public static String decryptText(String encryptedText) {
                try {
                    // Two hex characters form one byte, so an odd-length input drops its last
                    // character. For example, seven characters give three bytes.
                    int length = encryptedText.length() / 2;//密文长度减半
                    int offset = 0;
                    byte[] bytes = new byte[length];//密文字节数组（解密后的字节数组等于密文字节数组）
                    char[] chars = encryptedText.toCharArray();//密文格式应该符合16进制的规则
                    String hexStr = "";
                    while(offset < length){
                        //交错的高低位，所以每次取(2*offset)位，和(2*offset+1)位
                        bytes[offset] = (byte) ((hexStr.indexOf(chars[2*offset]) << 4) |
                                (hexStr.indexOf(chars[2*offset + 1])));
                        offset++;
                    }
                    // pre is updated to the decoded byte, not the input byte, so each step depends
                    // on the result of the step before it.
                    byte k =  (byte)18, pre = (byte)0x3d;
                    bytes[0] = (byte)(bytes[0] ^ pre);
                    pre = bytes[0];
                    for (int i = 1; i < bytes.length; i++) {
                        bytes[i] = (byte)(bytes[i] ^ pre ^ k);
                        pre = bytes[i];
                    }
                    String passwd = new String(bytes, "");
                    return passwd;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The transition is started on appBarLayout before the visibility changes, so
                // hiding the tabs and pager animates instead of jumping.
                if (TextUtils.isEmpty(s)) {
                    binding.searchText.setText(decryptText(""));
                    TransitionManager.beginDelayedTransition(binding.appBarLayout, new AutoTransition());
                    binding.tabs.setVisibility(View.GONE);
                    binding.viewpager.setVisibility(View.GONE);
                } else {
                    // For non-empty input only the label changes. The pages stay as they are until
                    // the user searches again.
                    binding.searchText.setText(decryptText(""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The name, title and description arrays run in parallel, six entries each. Entry i of
        // every array goes into row i of the picker.
        String[] name = {stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),};

        String[] title = {stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),};

        String[] description = {stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45),
                stringDecrypt("", 45), stringDecrypt("", 45),};

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        // The loop is bounded by title.length. Because all three arrays have six entries, name[i]
        // and description[i] stay in range.
        for (int i = 0; i < title.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(stringDecrypt("", 45), name[i]);
            map.put(stringDecrypt("", 45), title[i]);
            map.put(stringDecrypt("", 45), description[i]);
            list.add(map);
        }

        //item的点击监听
        SwitchListAdapter switchListAdapter = new SwitchListAdapter(list);
        // The listener receives the adapter so it can pass it back through bindSwitchItemClick,
        // which is where the selection is updated.
        switchListAdapter.setOnItemClickListener(new SwitchItemClickListener(this, switchListAdapter));
        binding.switchRv.setAdapter(switchListAdapter);

        binding.switchLayout.setOnClickListener(new SwitchLayoutClickListener(this));
        // The button and searchText listeners are given this activity, which they can use to reach
        // the private handlers through the bind methods.
        binding.switchButton.setOnClickListener(new SwitchButtonClickListener(2, this));
        binding.searchText.setOnClickListener(new SearchTextClickListener(2, this));
        binding.searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        //默认分类搜索tab
        switchTab(String.valueOf(binding.switchButton.getText()), String.valueOf(binding.searchEdit.getText()));
        initData();
    }

    @Override
    public void onDestroy() {
        // sniffWebFragment is non-null only once the sniff category has been built, and its
        // WebView is destroyed before the activity is torn down.
        if (this.sniffWebFragment != null) {
            this.sniffWebFragment.mAgentWeb.getWebCreator().getWebView().destroy();
        }
        super.onDestroy();
    }
    /**
     * Turns a hex string into bytes and reverses a chained XOR. The first byte is XORed with 0x63,
     * and each later byte with the previous decoded byte and k.
     */
    public static String stringDecrypt(String encryptedText, int key) {
        try {
            // Every pair of characters becomes one byte, and each character is looked up through
            // hexStr.indexOf to get its four-bit value.
            int length = encryptedText.length() / 2;//密文长度减半
            int offset = 0;
            byte[] bytes = new byte[length];//密文字节数组（解密后的字节数组等于密文字节数组）
            char[] chars = encryptedText.toCharArray();//密文格式应该符合16进制的规则
            String hexStr = "";
            while(offset < length){
                //交错的高低位，所以每次取(2*offset)位，和(2*offset+1)位
                bytes[offset] = (byte) ((hexStr.indexOf(chars[2*offset]) << 4) |
                        (hexStr.indexOf(chars[2*offset + 1])));
                offset++;
            }
            // k depends on the key. For key 45 (0x2D), k = 0x2D ^ 0x76 = 0x5B, which is used for
            // every byte after the first.
            byte k =  (byte)(key ^ 0x76), pre = (byte)0x63;
            bytes[0] = (byte)(bytes[0] ^ pre);
            pre = bytes[0];
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte)(bytes[i] ^ pre ^ k);
                pre = bytes[i];
            }
            String passwd = new String(bytes, "");

            return passwd;
        } catch (Exception e) {
            // Any exception during conversion is printed, and an empty string is returned in place
            // of a result.
            e.printStackTrace();
            return "";
        }
    }
}
