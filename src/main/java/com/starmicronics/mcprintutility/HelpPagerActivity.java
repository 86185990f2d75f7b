package com.starmicronics.mcprintutility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import com.starmicronics.mcprintutility.fragment.help.HelpImagePageControlFragment;
import com.starmicronics.mcprintutility.fragment.help.HelpWebViewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Metadata;

@Metadata(d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\u00002\u00020\u0001:\u0002\u0011\u0012B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\u0012\u0010\u0007\u001a\u00020\b2\b\u0010\t\u001a\u0004\u0018\u00010\u0004H\u0014J\u0012\u0010\n\u001a\u00020\u000b2\b\u0010\f\u001a\u0004\u0018\u00010\rH\u0016J\u0012\u0010\u000e\u001a\u00020\u000b2\b\u0010\u000f\u001a\u0004\u0018\u00010\u0010H\u0016\u00a8\u0006\u0013", d2 = {"Lcom/starmicronics/mcprintutility/HelpPagerActivity;", "Lcom/starmicronics/mcprintutility/BaseActivity;", "()V", "createBundle", "Landroid/os/Bundle;", "helpType", "Lcom/starmicronics/mcprintutility/HelpPagerActivity$Help;", "onCreate", "", "savedInstanceState", "onCreateOptionsMenu", "", "menu", "Landroid/view/Menu;", "onOptionsItemSelected", "item", "Landroid/view/MenuItem;", "BundleKey", "Help", "app_release"}) public final class HelpPagerActivity extends BaseActivity {
    private HashMap viewCache;
    
    private Bundle createBundle(Help helpType) {
        Bundle bundle = new Bundle();
        ArrayList list = new ArrayList();
        
        switch (helpType) {
        
            case SET_PAPER:
                Bundle set_paper_1 = new Bundle();
                set_paper_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_paperRollSet_1));
            
                set_paper_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_paperRollSet_1));
                Bundle set_paper_2 = new Bundle();
                set_paper_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_paperRollSet_2));
            
                set_paper_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_paperRollSet_2));
                Bundle set_paper_3 = new Bundle();
               set_paper_3 .putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_paperRollSet_3));
            
                 set_paper_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_paperRollSet_3));
                // The last two pages exist for the MCP3 model only
                Bundle set_paper_4 = new Bundle();
                set_paper_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_paperRollSet_4));
                Bundle set_paper_5 = new Bundle();
                set_paper_5.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_paperRollSet_5));
                list.add(new PageItem(R.string.HelpPager_SetPaper, HelpWebViewFragment.class, true, false, set_paper_1));
                list.add(new PageItem(R.string.HelpPager_SetPaper, HelpWebViewFragment.class, true, false, set_paper_2));
                list.add(new PageItem(R.string.HelpPager_SetPaper, HelpWebViewFragment.class, true, false, set_paper_3));
                list.add(new PageItem(R.string.HelpPager_SetPaper, HelpWebViewFragment.class, true, false, set_paper_4));
                list.add(new PageItem(R.string.HelpPager_SetPaper, HelpWebViewFragment.class, true, false, set_paper_5));
                break;
            case TURN_ON:
                Bundle turn_on_1 = new Bundle();
                turn_on_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_1));
                turn_on_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_1));
                Bundle turn_on_2 = new Bundle();
                turn_on_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_2));
                turn_on_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_2));
                Bundle turn_on_3 = new Bundle();
                turn_on_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_3));
                turn_on_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_3));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, turn_on_1));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, turn_on_2));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, turn_on_3));
                break;
            case CLOSE_REAR_COVER:
                Bundle cover = new Bundle();
                cover.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_rear_cover_set));
                list.add(new PageItem(R.string.HelpPager_AttachRearCover, HelpWebViewFragment.class, true, false, cover));
                break;
            case CONNECT_LAN_CABLE:
                Bundle b_android_lan_1 = new Bundle();
                b_android_lan_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_lan_1));
                b_android_lan_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_lan_1));
                Bundle b_android_lan_2 = new Bundle();
                b_android_lan_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_lan_2));
                b_android_lan_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_lan_2));
                list.add(new PageItem(R.string.HelpPager_ConnectLanCable, HelpWebViewFragment.class, true, false, b_android_lan_1));
                list.add(new PageItem(R.string.HelpPager_ConnectLanCable, HelpWebViewFragment.class, true, false, b_android_lan_2));
                break;
            case CONNECT_USB_CABLE:
                Bundle b_android_usb_1 = new Bundle();
                b_android_usb_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_usb_1));
                b_android_usb_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_usb_1));
                Bundle b_android_usb_2 = new Bundle();
                b_android_usb_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_usb_2));
                b_android_usb_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_usb_2));
                Bundle b_android_usb_3 = new Bundle();
                b_android_usb_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_usb_3));
                b_android_usb_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_usb_3));
                list.add(new PageItem(R.string.HelpPager_ConnectUsbCable, HelpWebViewFragment.class, true, false, b_android_usb_1));
                list.add(new PageItem(R.string.HelpPager_ConnectUsbCable, HelpWebViewFragment.class, true, false, b_android_usb_2));
                list.add(new PageItem(R.string.HelpPager_ConnectUsbCable, HelpWebViewFragment.class, true, false, b_android_usb_3));
                break;
            case CONNECT_BLUETOOTH:
                Bundle b_android_bluetooth_1 = new Bundle();
                b_android_bluetooth_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_bluetooth_1));
                b_android_bluetooth_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_bluetooth_1));
                Bundle b_android_bluetooth_2 = new Bundle();
            
                b_android_bluetooth_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_bluetooth_2));
            
    
               b_android_bluetooth_2 .putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_bluetooth_2));
                Bundle b_android_bluetooth_3 = new Bundle();
            
                b_android_bluetooth_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_bluetooth_3));
            
     
               b_android_bluetooth_3 .putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_bluetooth_3));
                Bundle b_android_bluetooth_4 = new Bundle();
            
                b_android_bluetooth_4 .putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_3_b_android_bluetooth_4));

                    b_android_bluetooth_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_3_b_android_bluetooth_4));
            
                list.add(new PageItem(R.string.HelpPager_ConnectBlueTooth, HelpWebViewFragment.class, true, false, b_android_bluetooth_1));
                list.add(new PageItem(R.string.HelpPager_ConnectBlueTooth, HelpWebViewFragment.class, true, false, b_android_bluetooth_2));
                list.add(new PageItem(R.string.HelpPager_ConnectBlueTooth, HelpWebViewFragment.class, true, false, b_android_bluetooth_3));
                list.add(new PageItem(R.string.HelpPager_ConnectBlueTooth, HelpWebViewFragment.class, true, false, b_android_bluetooth_4));
                break;
            case SELF_PRINT:
                Bundle selfPrint_1 = new Bundle();
                selfPrint_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_test_print_1));
                selfPrint_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_test_print_1));
                
                Bundle selfPrint_2 = new Bundle();
                selfPrint_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_test_print_2));
                selfPrint_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_test_print_2));
                
                Bundle selfPrint_3 = new Bundle();
                selfPrint_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_test_print_3));
                selfPrint_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_test_print_3));
                
                Bundle selfPrint_4 = new Bundle();
                selfPrint_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_test_print_4));
                selfPrint_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_test_print_4));
                
                list.add(new PageItem(R.string.MenuInitialSetting_HowToTestPrint, HelpWebViewFragment.class, true, false, selfPrint_1));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToTestPrint, HelpWebViewFragment.class, true, false, selfPrint_2));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToTestPrint, HelpWebViewFragment.class, true, false, selfPrint_3));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToTestPrint, HelpWebViewFragment.class, true, false, selfPrint_4));
                break;
            case INITIALIZE_IF:
                Bundle initialize_1 = new Bundle();
                initialize_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_initialize_1));
                initialize_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_initialize_1));
                
                Bundle initialize_2 = new Bundle();
                initialize_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_initialize_2));
                initialize_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_initialize_2));
                
                Bundle initialize_3 = new Bundle();
                initialize_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_initialize_3));
                initialize_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_initialize_3));
                
                Bundle initialize_4 = new Bundle();
                initialize_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_initialize_4));
                initialize_4.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_initialize_4));
                
                list.add(new PageItem(R.string.MenuInitialSetting_HowToInitCommSetting, HelpWebViewFragment.class, true, false, initialize_1));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToInitCommSetting, HelpWebViewFragment.class, true, false, initialize_2));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToInitCommSetting, HelpWebViewFragment.class, true, false, initialize_3));
                list.add(new PageItem(R.string.MenuInitialSetting_HowToInitCommSetting, HelpWebViewFragment.class, true, false, initialize_4));
                break;
            default:
                // Any other help type falls back to the power-on pages
                Bundle default_turn_on_1 = new Bundle();
                default_turn_on_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_1));
                default_turn_on_1.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_1));
                Bundle default_turn_on_2 = new Bundle();
                default_turn_on_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_2));
                default_turn_on_2.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_2));
                Bundle default_turn_on_3 = new Bundle();
                default_turn_on_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp2ImagePath.getKey(), getString(R.string.help_mcp2_2_power_on_3));
                default_turn_on_3.putString(HelpImagePageControlFragment.BundleKey.ModelMcp3ImagePath.getKey(), getString(R.string.help_mcp3_2_power_on_3));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, default_turn_on_1));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, default_turn_on_2));
                list.add(new PageItem(R.string.HelpPager_TurnOnPower, HelpWebViewFragment.class, true, false, default_turn_on_3));
                break;
        }
        bundle.putInt(BaseFragment.BaseBundle.TitleId.getKey(), ((PageItem) list.get(0)).getTitleId());
        bundle.putParcelableArrayList(HelpImagePageControlFragment.BundleKey.ArrayClassItem.getKey(), list);
        return bundle;
    }
    
    // Looks up a view by id once and keeps it for later calls
    @Override
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_page_control);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (bundle == null) {
            Serializable serializableExtra = getIntent().getSerializableExtra(BundleKey.DESCRIPTION.getKey());
            if (!(serializableExtra instanceof Help)) {
                throw new IllegalArgumentException("Must be need \"DESCRIPTION\" key and valid value:" + serializableExtra);
            }
            Fragment HelpImagePageControl = new HelpImagePageControlFragment();
            HelpImagePageControl.setArguments(createBundle((Help) serializableExtra));
            getSupportFragmentManager().beginTransaction().add(R.id.container, HelpImagePageControl, "TestTag").commit();
        }
        setTitle(getString(R.string.HelpPager_ActivityTitle));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
        } else if (item != null && item.getItemId() == R.id.homeIcon) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.close_in_anim, R.anim.close_out_anim);
        }
        return true;
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u000f\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005j\u0002\b\u0006j\u0002\b\u0007j\u0002\b\bj\u0002\b\tj\u0002\b\nj\u0002\b\u000bj\u0002\b\fj\u0002\b\rj\u0002\b\u000ej\u0002\b\u000f\u00a8\u0006\u0010", d2 = {"Lcom/starmicronics/mcprintutility/HelpPagerActivity$Help;", "", "(Ljava/lang/String;I)V", "SELF_PRINT", "SELF_PRINT_WITH_INTERFACE_INFO", "SET_PAPER", "TURN_ON", "CLOSE_REAR_COVER", "CONNECT_USB_CABLE", "CONNECT_LAN_CABLE", "CONNECT_BLUETOOTH", "NO_DISCOVERY_BLUETOOTH", "NO_DISCOVERY_LAN", "NO_DISCOVERY_USB", "INITIALIZE_IF", "HOW_TO_CHOOSE_PRINTER", "app_release"})
    public enum Help {
        SELF_PRINT, SELF_PRINT_WITH_INTERFACE_INFO, SET_PAPER, TURN_ON, CLOSE_REAR_COVER, CONNECT_USB_CABLE, CONNECT_LAN_CABLE, CONNECT_BLUETOOTH, NO_DISCOVERY_BLUETOOTH, NO_DISCOVERY_LAN, NO_DISCOVERY_USB, INITIALIZE_IF, HOW_TO_CHOOSE_PRINTER
    }
    
    @Metadata(d1 = "\0\u0010\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u00012\u00020\u0002B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0003j\u0002\b\u0004\u00a8\u0006\u0005", d2 = {"Lcom/starmicronics/mcprintutility/HelpPagerActivity$BundleKey;", "", "Lcom/starmicronics/mcprintutility/fragment/common/IKey;", "(Ljava/lang/String;I)V", "DESCRIPTION", "app_release"})
    public enum BundleKey implements IKey {
        DESCRIPTION;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }
}
