package com.starmicronics.mcprintutility;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.push.Push;
import com.starmicronics.mcprintutility.fragment.CameraLaunchFragment;
import com.starmicronics.mcprintutility.fragment.DrawerTestFragment;
import com.starmicronics.mcprintutility.fragment.ExternalBrowserFragment;
import com.starmicronics.mcprintutility.fragment.HelpHandlerFragment;
import com.starmicronics.mcprintutility.fragment.PasswordFragment;
import com.starmicronics.mcprintutility.fragment.PrintImageFileFragment;
import com.starmicronics.mcprintutility.fragment.SampleReceiptSimpleFragment;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import com.starmicronics.mcprintutility.fragment.help.ModelSelectDialogFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;

@Metadata(d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0002J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u0004H\u0014J\u0012\u0010\b\u001a\u00020\t2\b\u0010\n\u001a\u0004\u0018\u00010\u000bH\u0016\u00a8\u0006\f", d2 = {"Lcom/starmicronics/mcprintutility/MainActivity;", "Lcom/starmicronics/mcprintutility/ListMenuActivity;", "()V", "createBundle", "Landroid/os/Bundle;", "onCreate", "", "savedInstanceState", "onCreateOptionsMenu", "", "menu", "Landroid/view/Menu;", "app_release"})
public final class MainActivity extends ListMenuActivity {
   private HashMap _$_findViewCache;

   // Builds the nested menu tree that ListMenuActivity reads from the intent extras.
   private final Bundle createBundle() {
      Bundle CameraSetting = new Bundle();
      CameraSetting.putBoolean("flag_type_discovery", false);
      Bundle desc1 = new Bundle();
      Bundle desc2 = new Bundle();
      Bundle desc3 = new Bundle();
      Bundle desc4 = new Bundle();
      Bundle desc5 = new Bundle();
      Bundle desc6 = new Bundle();
      desc1.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.SET_PAPER);
      desc2.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.TURN_ON);
      desc3.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.CLOSE_REAR_COVER);
      desc4.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.CONNECT_LAN_CABLE);
      desc5.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.CONNECT_USB_CABLE);
      desc6.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.CONNECT_BLUETOOTH);
      Bundle InstGuide = new Bundle();
      ArrayList InstGuideList = CollectionsKt.arrayListOf(new PageItem[]{new PageItem(R.string.HelpPager_InstallPrinterTitle), new PageItem(R.string.HelpPager_SetPaper, HelpPagerActivity.class, false, false, R.drawable.icon_inst_roll_paper, desc1), new PageItem(R.string.HelpPager_TurnOnPower, HelpPagerActivity.class, false, false, R.drawable.icon_power_on, desc2), new PageItem(R.string.HelpPager_AttachRearCover, HelpPagerActivity.class, false, false, R.drawable.icon_inst_rear_cover, desc3), new PageItem(R.string.HelpPager_CableConnectTitle), new PageItem(R.string.HelpPager_ConnectBlueTooth, HelpPagerActivity.class, false, false, R.drawable.icon_pairing_bluetooth, desc6), new PageItem(R.string.HelpPager_ConnectUsbCable, HelpPagerActivity.class, false, false, R.drawable.icon_connect_usb, desc5), new PageItem(R.string.HelpPager_ConnectLanCable, HelpPagerActivity.class, false, false, R.drawable.icon_connect_lan, desc4)});
      InstGuide.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), InstGuideList);
      Bundle InitTest = new Bundle();
      Bundle InitDeviceInfo = new Bundle();
      InitTest.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.SELF_PRINT);
      InitDeviceInfo.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.INITIALIZE_IF);
      Bundle InitialSettings = new Bundle();
      ArrayList InitialSettingsList = CollectionsKt.arrayListOf(new PageItem[]{new PageItem(R.string.MenuSettings_PrinterItem), new PageItem(R.string.MenuInitialSetting_SettingByCamera, PageControlActivity.class, false, false, R.drawable.icon_set_by_camera, CameraSetting), new PageItem(R.string.MenuInitialSetting_SettingBySearch, PageControlActivity.class, false, false, R.drawable.icon_set_by_printer, new Bundle()), new PageItem(R.string.MenuInitialSetting_manual_title), new PageItem(R.string.MenuInitialSetting_SetupManual, ListMenuActivity.class, false, false, R.drawable.icon_setup_manual, InstGuide), new PageItem(R.string.MenuInitialSetting_HowToTestPrint, HelpPagerActivity.class, false, false, R.drawable.icon_how_to_test_print, InitTest), new PageItem(R.string.MenuInitialSetting_HowToInitCommSetting, HelpPagerActivity.class, false, false, R.drawable.icon_clear_comm, InitDeviceInfo)});
      InitialSettings.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), InitialSettingsList);
      Bundle PrinterSearch = new Bundle();
      PrinterSearch.putBoolean(PrinterSearchFragment.BundleKey.BLUETOOTH.getKey(), true);
      PrinterSearch.putBoolean(PrinterSearchFragment.BundleKey.LAN.getKey(), true);
      PrinterSearch.putBoolean(PrinterSearchFragment.BundleKey.USB.getKey(), true);
      Bundle OperationCheck = new Bundle();
      ArrayList OperationCheckList = new ArrayList();
      OperationCheckList.add(0, new PageItem(R.string.MenuOperationCheck_check_title));
      OperationCheckList.add(1, new PageItem(R.string.MenuOperationCheck_PrintTest, SampleReceiptSimpleFragment.class, true, true, R.drawable.icon_test_print, new Bundle()));
      OperationCheckList.add(2, new PageItem(R.string.MenuOperationCheck_Multilingual, SampleReceiptDetailActivity.class, false, true, R.drawable.icon_multilingual_receipt, new Bundle()));
      OperationCheckList.add(3, new PageItem(R.string.MenuOperationCheck_CashDrawerTest, DrawerTestFragment.class, true, true, R.drawable.icon_drawer_test, new Bundle()));
      OperationCheckList.add(4, new PageItem(R.string.MenuOperationCheck_PrinterStatus, PrinterStatusActivity.class, false, true, R.drawable.icon_device_status, new Bundle()));
      OperationCheckList.add(5, new PageItem(R.string.MenuOperationCheck_PeripheralsTest_title));
      OperationCheckList.add(6, new PageItem(R.string.MenuOperationCheck_PeripheralBCR, BarcodeReaderTestActivity.class, false, true, R.drawable.icon_reader, new Bundle()));
      OperationCheckList.add(7, new PageItem(R.string.MenuOperationCheck_PeripheralDisplay, DisplayTestActivity.class, false, true, R.drawable.icon_customer_display, new Bundle()));
      OperationCheckList.add(8, new PageItem(R.string.MenuOperationCheck_PrintPhoto_title));
      OperationCheckList.add(9, new PageItem(R.string.MenuOperationCheck_LibraryPhoto, PrintImageFileFragment.class, true, true, R.drawable.icon_photo_library, new Bundle()));
      OperationCheckList.add(10, new PageItem(R.string.MenuOperationCheck_CameraPhoto, CameraLaunchFragment.class, true, true, R.drawable.icon_camera, new Bundle()));
      OperationCheck.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), OperationCheckList);
      Bundle AllReceipts = new Bundle();
      AllReceipts.putBoolean(ExternalBrowserFragment.BundleKey.FW_PRINTER_CLOUD.getKey(), true);
      Bundle Settings = new Bundle();
      ArrayList SettingsList = CollectionsKt.arrayListOf(new PageItem[]{new PageItem(R.string.MenuSettings_PrintSettingItem), new PageItem(R.string.MenuSettings_SetMSW, MswSettingsActivity.class, false, true, R.drawable.icon_msw_setting, new Bundle()), new PageItem(R.string.MenuSettings_SetLogo, LogoActivity.class, false, true, R.drawable.icon_logo_setting, new Bundle()), new PageItem(R.string.MenuSettings_InterfaceItem), new PageItem(R.string.MenuSettings_Bluetooth, BluetoothSettingActivity.class, false, true, R.drawable.icon_bluetooth_setting, new Bundle()), new PageItem(R.string.MenuSettings_Network, NetworkConfigurationActivity.class, false, true, R.drawable.icon_network_setting, new Bundle()), new PageItem(R.string.MenuSettings_USB, UsbSerialNumberSettingActivity.class, false, true, R.drawable.icon_usb_serial_num_setting, new Bundle()), new PageItem(R.string.MenuSettings_PeripheralsSettings), new PageItem(R.string.MenuSettings_BCR, BarcodeReaderSettingActivity.class, false, true, R.drawable.icon_reader_setting, new Bundle()), new PageItem(R.string.MenuSettings_Others), new PageItem(R.string.MenuSettings_ServiceFunction, PasswordFragment.class, true, true, R.drawable.icon_for_service, new Bundle()), new PageItem(R.string.MenuSettings_FirmwareUpdate, FirmwareUpdateActivity.class, false, true, R.drawable.icon_fw_update, new Bundle()), new PageItem(R.string.MenuSettings_PrinterAllReceipts, ExternalBrowserFragment.class, true, true, R.drawable.icon_allreceipts, AllReceipts)});
      Settings.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), SettingsList);
      Bundle OnLineManual = new Bundle();
      OnLineManual.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.OnLineManual.ordinal());
      Bundle SetupSheet = new Bundle();
      SetupSheet.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.SetupSheet.ordinal());
      Bundle SafetySheet = new Bundle();
      SafetySheet.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.SafetySheet.ordinal());
      Bundle LedPattern = new Bundle();
      LedPattern.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.OnLineManualLedPattern.ordinal());
      Bundle Faq = new Bundle();
      Faq.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.OnlineManualFAQ.ordinal());
      Bundle ProductWeb = new Bundle();
      ProductWeb.putInt(HelpHandlerFragment.BundleKey.HelpType.getKey(), HelpHandlerFragment.Help.ProductWebSite.ordinal());
      Bundle FaqOther = new Bundle();
      ArrayList FaqOtherList = CollectionsKt.arrayListOf(new PageItem[]{new PageItem(R.string.MenuFaqOther_manual_title), new PageItem(R.string.MenuFaqOther_OnlineManual, ModelSelectDialogFragment.class, true, false, R.drawable.icon_online_manual, OnLineManual), new PageItem(R.string.MenuFaqOther_SetupSheet, ModelSelectDialogFragment.class, true, false, R.drawable.icon_setup_sheet, SetupSheet), new PageItem(R.string.MenuFaqOther_SafetySheet, HelpHandlerFragment.class, true, false, R.drawable.icon_safety_sheet, SafetySheet), new PageItem(R.string.MenuFaqOther_LedPattern, ModelSelectDialogFragment.class, true, false, R.drawable.icon_led_blink, LedPattern), new PageItem(R.string.MenuFaqOther_FAQ, ModelSelectDialogFragment.class, true, false, R.drawable.icon_faq, Faq), new PageItem(R.string.MenuFaqOther_other_title), new PageItem(R.string.MenuFaqOther_ProductWebSite, ModelSelectDialogFragment.class, true, false, R.drawable.icon_web_site, ProductWeb), new PageItem(R.string.MenuFaqOther_License, LicenseActivity.class, false, false, R.drawable.icon_license, new Bundle())});
      FaqOther.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), FaqOtherList);
      Bundle Top = new Bundle();
      ArrayList TopList = CollectionsKt.arrayListOf(new PageItem[]{new PageItem(R.string.MenuTop), new PageItem(R.string.MenuInitialSettings, ListMenuActivity.class, false, false, R.drawable.icon_home_start_guide, InitialSettings), new PageItem(R.string.MenuOperationCheck, ListMenuActivity.class, false, false, R.drawable.icon_home_check, OperationCheck), new PageItem(R.string.MenuSettings, ListMenuActivity.class, false, false, R.drawable.icon_home_printer_setting, Settings), new PageItem(R.string.MenuFaqOther, ListMenuActivity.class, false, false, R.drawable.icon_home_help, FaqOther)});
      Top.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.getKey(), TopList);
      Top.putInt(BaseActivity.BaseBundle.TopTitleId.getKey(), R.string.app_name);
      return Top;
   }

   // Looks up views by id once and caches them.
   @Override
   public View _$_findCachedViewById(int viewId) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      this.getIntent().putExtras(this.createBundle());
      super.onCreate(savedInstanceState);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(false);
      }

      Bundle testBundle = new Bundle();
      testBundle.putSerializable("test", MainActivity.class);
      Push.setSenderId("YOUR_FCM_SENDER_ID");
      AppCenter.start(this.getApplication(), "YOUR_APP_CENTER_SECRET", new Class[]{Analytics.class, Push.class});
      Analytics.setEnabled(true);
      Log.d("AppCenter", "GetID " + AppCenter.getInstallId().get());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }
}
