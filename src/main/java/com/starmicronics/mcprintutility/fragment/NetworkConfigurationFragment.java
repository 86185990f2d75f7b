package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.starmicronics.mcprintutility.BaseActivity;
import com.starmicronics.mcprintutility.PrinterSelectActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.communication.ResetPortCheck;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;
import com.starmicronics.mcprintutility.model.NetworkConfiguration;

import java.util.HashMap;
import java.util.List;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@Metadata(
  d1 = {
    "\0z\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u000b\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 ;2\u00020\u00012\u00020\u0002:\u0002;<B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u000b\u001a\u00020\fH\u0002J\b\u0010\r\u001a\u00020\fH\u0002J\b\u0010\u000e\u001a\u00020\fH\u0002J\b\u0010\u000f\u001a\u00020\fH\u0002J\b\u0010\u0010\u001a\u00020\u0011H\u0002J\b\u0010\u0012\u001a\u00020\fH\u0002J\"\u0010\u0013\u001a\u00020\f2\u0006\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0016\u001a\u00020\u00152\b\u0010\u0017\u001a\u0004\u0018\u00010\u0018H\u0016J\u0012\u0010\u0019\u001a\u00020\f2\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\u0018\u0010\u001c\u001a\u00020\f2\u0006\u0010\u001d\u001a\u00020\u001e2\u0006\u0010\u001f\u001a\u00020 H\u0016J(\u0010!\u001a\u0004\u0018\u00010\"2\b\u0010\u001f\u001a\u0004\u0018\u00010#2\b\u0010$\u001a\u0004\u0018\u00010%2\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\u0018\u0010&\u001a\u00020\f2\u0006\u0010'\u001a\u00020\u00152\u0006\u0010(\u001a\u00020\u0018H\u0016J\u0010\u0010)\u001a\u00020\u00072\u0006\u0010*\u001a\u00020+H\u0016J\u001c\u0010,\u001a\u00020\f2\b\u0010-\u001a\u0004\u0018\u00010\"2\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\u0010\u0010.\u001a\u00020\f2\u0006\u0010/\u001a\u00020\u0007H\u0002J\u0010\u00100\u001a\u00020\f2\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\b\u00101\u001a\u00020\fH\u0002J\u0010\u00102\u001a\u00020\f2\u0006\u00103\u001a\u00020\u0007H\u0002J\b\u00104\u001a\u00020\fH\u0002J\u0010\u00105\u001a\u00020\f2\u0006\u00106\u001a\u000207H\u0002J\u0010\u00108\u001a\u00020\f2\u0006\u00106\u001a\u000207H\u0002J\u0010\u00109\u001a\u00020\f2\u0006\u00106\u001a\u000207H\u0002J\u0010\u0010:\u001a\u00020\f2\u0006\u00106\u001a\u000207H\u0002R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006="
  },
  d2 = {
    "Lcom/starmicronics/mcprintutility/fragment/NetworkConfigurationFragment;", "Lcom/starmicronics/mcprintutility/fragment/common/BaseFragment;", "Lcom/starmicronics/mcprintutility/fragment/common/AlertDialogFragment$DialogResultListener;", "()V", "mInfo", "Lcom/starmicronics/mcprintutility/communication/PrintSettingInfo;", "mIsReading", "", "mIsRequestLoad", "mNetworkConfiguration", "Lcom/starmicronics/mcprintutility/model/NetworkConfiguration;", "applyInternal", "", "checkMultipleUsbPortForApplying", "checkMultipleUsbPortForInitializing", "confirmApplyingNetworkConfiguration", "detectInterfaceType", "Lcom/starmicronics/mcprintutility/fragment/NetworkConfigurationFragment$InterfaceType;", "initializeInternal", "onActivityResult", "requestCode", "", "resultCode", "data", "Landroid/content/Intent;", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onCreateOptionsMenu", "menu", "Landroid/view/Menu;", "inflater", "Landroid/view/MenuInflater;", "onCreateView", "Landroid/view/View;", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDialogResult", "dialogId", "intent", "onOptionsItemSelected", "item", "Landroid/view/MenuItem;", "onViewCreated", "view", "readInternal", "shouldFinishActivityWhenError", "reselectPrinter", "setAvailabilityApplyButton", "setAvailabilityEditText", "isEnabled", "setListenerToWidget", "setUpEditTextListener", "editText", "Landroid/widget/EditText;", "setUpOnFocusListener", "setUpOnKeyListener", "setUpTextChangedListener", "Companion", "InterfaceType", "app_release"}
)
public final class NetworkConfigurationFragment extends InterfaceSettingFragment implements AlertDialogFragment.DialogResultListener {
   public static final NetworkConfigurationFragment.Companion Companion = new NetworkConfigurationFragment.Companion((DefaultConstructorMarker)null);
   private NetworkConfiguration mNetworkConfiguration;
   private PrintSettingInfo mInfo;
   private boolean mIsReading;
   private boolean mIsRequestLoad;
   private HashMap _$_findViewCache;

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int viewId) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(viewId);
      if (view == null) {
         View rootView = this.getView();
         if (rootView == null) {
            return null;
         }

         view = rootView.findViewById(viewId);
         this._$_findViewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater != null ? inflater.inflate(R.layout.fragment_network_configuration, container, false) : null;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 256: USB printer reselected, 512: LAN printer reselected
      switch(requestCode) {
      case 256:
      case 512:
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         PrinterInfo printerInfo = new PrinterInfo(context);
         String portName = printerInfo.getPortName();
         String portSettings = printerInfo.getPortSettings();
         FragmentActivity activity = this.getActivity();
         Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
         this.mInfo = new PrintSettingInfo(portName, portSettings, 10000, (Context)activity);
         this.readInternal(false);
         break;
      default:
         return;
      }
   }

   @Override
   public void onDialogResult(int dialogId, Intent intent) {
      Intrinsics.checkParameterIsNotNull(intent, "intent");
      boolean isPositive = intent.hasExtra("bundle_label_positive");
      switch(dialogId) {
      case R.string.NetworkConfigurationApplyConfirmDialog:
      case R.string.NetworkConfigurationApplyErrorMultipleUsbTag:
         if (isPositive) {
            this.checkMultipleUsbPortForApplying();
         }

         return;
      case R.string.NetworkConfigurationApplyErrorDialog:
         if (isPositive) {
            this.applyInternal();
         }

         return;
      case R.string.NetworkConfigurationInitializeConfirmDialog:
      case R.string.NetworkConfigurationInitializeErrorMultipleUsbTag:
         if (isPositive) {
            this.checkMultipleUsbPortForInitializing();
            return;
         }

         return;
      case R.string.NetworkConfigurationInitializeErrorDialog:
         if (isPositive) {
            this.initializeInternal();
            return;
         }

         return;
      case R.string.NetworkConfigurationReadErrorDialog:
         if (isPositive) {
            this.readInternal(false);
            return;
         }

         return;
      case R.string.NetworkConfigurationReadErrorWithFinishActivityDialog:
         if (isPositive) {
            this.readInternal(true);
            return;
         }

         this.sendAction("PrinterCommunicateError");
         return;
      default:
         return;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      PrinterInfo printerInfo = new PrinterInfo(context);
      String portName = printerInfo.getPortName();
      String portSettings = printerInfo.getPortSettings();
      Context currentContext = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(currentContext, "context");
      this.mInfo = new PrintSettingInfo(portName, portSettings, 10000, currentContext);
      this.mNetworkConfiguration = new NetworkConfiguration();
      this.setRetainInstance(true);
      this.mIsRequestLoad = true;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      int size = menu.size();

      for(int index = 0; index < size; ++index) {
         MenuItem menuItem = menu.getItem(index);
         Intrinsics.checkExpressionValueIsNotNull(menuItem, "menuItem");
         if (menuItem.getItemId() == R.id.reloadIcon) {
            menuItem.setVisible(true);
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.setListenerToWidget();
      if (this.mIsRequestLoad) {
         this.readInternal(true);
         this.mIsRequestLoad = false;
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      if (item.getItemId() == R.id.reloadIcon) {
         this.readInternal(true);
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   private final void setUpEditTextListener(EditText editText) {
      this.setUpOnFocusListener(editText);
      this.setUpTextChangedListener(editText);
      // The last field of the form confirms the input with the enter key
      if (this.getActivity().findViewById(editText.getNextFocusDownId()) == null) {
         this.setUpOnKeyListener(editText);
      }

   }

   private final void setListenerToWidget() {
      ((Switch)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationShouldUseDhcpSwitch)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            NetworkConfiguration configuration = NetworkConfigurationFragment.this.mNetworkConfiguration;
            if (configuration == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
            }

            configuration.setShouldUseDhcp(isChecked);
            NetworkConfigurationFragment.this.setAvailabilityEditText(!isChecked);
            NetworkConfigurationFragment.this.setAvailabilityApplyButton();
         }
      }));
      EditText editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText1");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText2");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText3");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText4");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText1");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText2");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText3");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText4");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText1");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText2");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText3");
      this.setUpEditTextListener(editText);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText4");
      this.setUpEditTextListener(editText);
      Button button = (Button)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationInitializeButton);
      button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if (!NetworkConfigurationFragment.this.isDoubleTap()) {
               Context activity = (Context)NetworkConfigurationFragment.this.getActivity();
               Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
               AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, R.string.NetworkConfigurationInitializeConfirmDialog);
               String text = NetworkConfigurationFragment.this.getString(R.string.InterfaceSetting_AskInitializeMessage);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Inter\u2026ing_AskInitializeMessage)");
               dialog.setMessage(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_Yes);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Yes)");
               dialog.setPositiveButtonText(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_No);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_No)");
               dialog.setNegativeButtonText(text);
               FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
               Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
               dialog.show(fragmentManager);
            }

         }
      }));
      button = (Button)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationApplyButton);
      button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if (!NetworkConfigurationFragment.this.isDoubleTap()) {
               NetworkConfigurationFragment.this.confirmApplyingNetworkConfiguration();
            }

         }
      }));
   }

   private final void setUpOnKeyListener(EditText editText) {
      editText.setOnKeyListener((View.OnKeyListener)(new View.OnKeyListener() {
         @Override
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
               NetworkConfigurationFragment.this.confirmApplyingNetworkConfiguration();
               return true;
            } else {
               return false;
            }
         }
      }));
   }

   private final void setAvailabilityEditText(boolean isEnabled) {
      EditText editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText1");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText2");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText3");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText4");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText1");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText2");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText3");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText4");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText1");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText2");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText3");
      editText.setEnabled(isEnabled);
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText4");
      editText.setEnabled(isEnabled);
   }

   // The apply button is enabled when DHCP is used or every address field is filled
   private final void setAvailabilityApplyButton() {
      Switch dhcpSwitch = (Switch)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationShouldUseDhcpSwitch);
      Intrinsics.checkExpressionValueIsNotNull(dhcpSwitch, "networkConfigurationShouldUseDhcpSwitch");
      boolean hasBlankField;
      if (dhcpSwitch.isChecked()) {
         hasBlankField = false;
      } else {
         EditText editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText1);
         Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText1");
         Editable text = editText.getText();
         Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationIpAddressEditText1.     text");
         if (StringsKt.isBlank((CharSequence)text)) {
            hasBlankField = true;
         } else {
            editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText2);
            Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText2");
            text = editText.getText();
            Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationIpAddressEditText2.     text");
            if (StringsKt.isBlank((CharSequence)text)) {
               hasBlankField = true;
            } else {
               editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText3);
               Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText3");
               text = editText.getText();
               Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationIpAddressEditText3.     text");
               if (StringsKt.isBlank((CharSequence)text)) {
                  hasBlankField = true;
               } else {
                  editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText4);
                  Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText4");
                  text = editText.getText();
                  Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationIpAddressEditText4.     text");
                  if (StringsKt.isBlank((CharSequence)text)) {
                     hasBlankField = true;
                  } else {
                     editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText1);
                     Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText1");
                     text = editText.getText();
                     Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationSubnetMaskEditText1.    text");
                     if (StringsKt.isBlank((CharSequence)text)) {
                        hasBlankField = true;
                     } else {
                        editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText2);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText2");
                        text = editText.getText();
                        Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationSubnetMaskEditText2.    text");
                        if (StringsKt.isBlank((CharSequence)text)) {
                           hasBlankField = true;
                        } else {
                           editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText3);
                           Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText3");
                           text = editText.getText();
                           Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationSubnetMaskEditText3.    text");
                           if (StringsKt.isBlank((CharSequence)text)) {
                              hasBlankField = true;
                           } else {
                              editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText4);
                              Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText4");
                              text = editText.getText();
                              Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationSubnetMaskEditText4.    text");
                              if (StringsKt.isBlank((CharSequence)text)) {
                                 hasBlankField = true;
                              } else {
                                 editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText1);
                                 Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText1");
                                 text = editText.getText();
                                 Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationDefaultGatewayEditText1.text");
                                 if (StringsKt.isBlank((CharSequence)text)) {
                                    hasBlankField = true;
                                 } else {
                                    editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText2);
                                    Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText2");
                                    text = editText.getText();
                                    Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationDefaultGatewayEditText2.text");
                                    if (StringsKt.isBlank((CharSequence)text)) {
                                       hasBlankField = true;
                                    } else {
                                       editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText3);
                                       Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText3");
                                       text = editText.getText();
                                       Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationDefaultGatewayEditText3.text");
                                       if (StringsKt.isBlank((CharSequence)text)) {
                                          hasBlankField = true;
                                       } else {
                                          editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText4);
                                          Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText4");
                                          text = editText.getText();
                                          Intrinsics.checkExpressionValueIsNotNull(text, "networkConfigurationDefaultGatewayEditText4.text");
                                          if (StringsKt.isBlank((CharSequence)text)) {
                                             hasBlankField = true;
                                          } else {
                                             hasBlankField = false;
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      Button applyButton = (Button)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationApplyButton);
      Intrinsics.checkExpressionValueIsNotNull(applyButton, "networkConfigurationApplyButton");
      applyButton.setEnabled(!hasBlankField);
   }

   private final void setUpTextChangedListener(final EditText editText) {
      editText.addTextChangedListener((TextWatcher)(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            String text = editText.getText().toString();
            if (!StringsKt.isBlank((CharSequence)text)) {
               try {
                  int value = Integer.parseInt(text);
                  if (value >= 0 && 255 >= value) {
                     return;
                  }

                  // Drop the last typed digit when the octet leaves 0..255
                  editText.setText(text.subSequence(0, text.length() - 1));
                  editText.setSelection(text.length() - 1);
                  Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_InputValueWarning), Toast.LENGTH_SHORT).show();
               } catch (NumberFormatException exception) {
                  editText.setText((CharSequence)"");
                  Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_InputValueWarning), Toast.LENGTH_SHORT).show();
               }
            }

         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable editable) {
            NetworkConfigurationFragment.this.setAvailabilityApplyButton();

            try {
               // Move on to the next field once three digits are entered
               if (editText.getText().length() == 3) {
                  View nextView = NetworkConfigurationFragment.this.getActivity().findViewById(editText.getNextFocusDownId());
                  if (!NetworkConfigurationFragment.this.mIsReading && nextView != null) {
                     nextView.requestFocus();
                  }
               }
            } catch (NumberFormatException exception) {
               return;
            }

         }
      }));
   }

   private final void setUpOnFocusListener(EditText editText) {
      editText.setOnFocusChangeListener((View.OnFocusChangeListener)(new NetworkConfigurationFocusListener(editText)));
   }

   private final void confirmApplyingNetworkConfiguration() {
      Context activity = (Context)this.getActivity();
      Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
      AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, R.string.NetworkConfigurationApplyConfirmDialog);
      String text = this.getString(R.string.InterfaceSetting_AskApplyMessage);
      Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Inter\u2026eSetting_AskApplyMessage)");
      dialog.setMessage(text);
      text = this.getString(R.string.Common_Yes);
      Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Yes)");
      dialog.setPositiveButtonText(text);
      text = this.getString(R.string.Common_No);
      Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_No)");
      dialog.setNegativeButtonText(text);
      FragmentManager fragmentManager = this.getChildFragmentManager();
      Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
      dialog.show(fragmentManager);
   }

   private final void applyInternal() {
      microsoftLoggerWithTime("Apply");
      this.showProgressDialog();
      StringBuilder ipAddress = new StringBuilder();
      EditText editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText1");
      ipAddress.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText2");
      ipAddress.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText3");
      ipAddress.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationIpAddressEditText4");
      ipAddress.append(editText.getText().toString());
      NetworkConfiguration configuration = this.mNetworkConfiguration;
      if (configuration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      String ipAddressText = ipAddress.toString();
      Intrinsics.checkExpressionValueIsNotNull(ipAddressText, "ipAddress.toString()");
      configuration.setIpAddress(ipAddressText);
      StringBuilder subnetMask = new StringBuilder();
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText1");
      subnetMask.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText2");
      subnetMask.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText3");
      subnetMask.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationSubnetMaskEditText4");
      subnetMask.append(editText.getText().toString());
      configuration = this.mNetworkConfiguration;
      if (configuration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      String subnetMaskText = subnetMask.toString();
      Intrinsics.checkExpressionValueIsNotNull(subnetMaskText, "subnetMask.toString()");
      configuration.setSubnetMask(subnetMaskText);
      StringBuilder defaultGateway = new StringBuilder();
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText1);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText1");
      defaultGateway.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText2);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText2");
      defaultGateway.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText3);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText3");
      defaultGateway.append(editText.getText().toString()).append(".");
      editText = (EditText)this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText4);
      Intrinsics.checkExpressionValueIsNotNull(editText, "networkConfigurationDefaultGatewayEditText4");
      defaultGateway.append(editText.getText().toString());
      configuration = this.mNetworkConfiguration;
      if (configuration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      String defaultGatewayText = defaultGateway.toString();
      Intrinsics.checkExpressionValueIsNotNull(defaultGatewayText, "defaultGateway.toString()");
      configuration.setDefaultGateway(defaultGatewayText);
      NetworkConfiguration.Listener listener = new NetworkConfiguration.Listener() {
         @Override
         public void onComplete() {
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  Handler handler;
                  Runnable runnable;
                  long delayMillis;
                  switch(NetworkConfigurationFragment.this.detectInterfaceType()) {
                  case USB:
                     NetworkConfigurationFragment.this.dismissProgressDialog();
                     NetworkConfigurationFragment.this.reselectPrinter(256);
                     Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_SelectNewUsbDevice), Toast.LENGTH_LONG).show();
                     return Unit.INSTANCE;
                  case LAN:
                     handler = new Handler();
                     runnable = (Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           NetworkConfigurationFragment.this.dismissProgressDialog();
                           NetworkConfigurationFragment.this.reselectPrinter(512);
                           Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_SelectNewLanDevice), Toast.LENGTH_LONG).show();
                        }
                     });
                     delayMillis = 10000L;
                     break;
                  default:
                     handler = new Handler();
                     runnable = (Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
                              @Override
                              public Unit invoke() {
                                 Context context = NetworkConfigurationFragment.this.getContext();
                                 Intrinsics.checkExpressionValueIsNotNull(context, "context");
                                 AlertDialogFragment dialog = AlertDialogFragment.factory.create(context, R.string.CommonSuccessDialog);
                                 String text = NetworkConfigurationFragment.this.getString(R.string.Common_Success);
                                 Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Success)");
                                 dialog.setMessage(text);
                                 text = NetworkConfigurationFragment.this.getString(R.string.Common_Ok);
                                 Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Ok)");
                                 dialog.setPositiveButtonText(text);
                                 dialog.setCancelable(true);
                                 FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
                                 Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                                 dialog.show(fragmentManager);
                                 NetworkConfigurationFragment.this.readInternal(false);
                                 return Unit.INSTANCE;
                              }
                           }));
                        }
                     });
                     delayMillis = 5000L;
                     break;
                  }

                  handler.postDelayed(runnable, delayMillis);
                  return Unit.INSTANCE;
               }
            }));
         }

         @Override
         public void onError(String reason) {
            Intrinsics.checkParameterIsNotNull(reason, "reason");
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  NetworkConfigurationFragment.this.dismissProgressDialog();
                  Context activity = (Context)NetworkConfigurationFragment.this.getActivity();
                  Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                  AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, R.string.NetworkConfigurationApplyErrorDialog);
                  String text = NetworkConfigurationFragment.this.getString(R.string.Common_CommunicateError);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_CommunicateError)");
                  dialog.setMessage(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Retry);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
                  dialog.setPositiveButtonText(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Cancel);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
                  dialog.setNegativeButtonText(text);
                  dialog.setCancelable(false);
                  FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
                  Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                  dialog.show(fragmentManager);
                  return Unit.INSTANCE;
               }
            }));
         }
      };
      boolean isNotLan = detectInterfaceType() != NetworkConfigurationFragment.InterfaceType.LAN;
      NetworkConfiguration currentConfiguration = this.mNetworkConfiguration;
      if (currentConfiguration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      PrintSettingInfo info = this.mInfo;
      if (info == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mInfo");
      }

      if (!currentConfiguration.applyConfigurationToPrinter(isNotLan, info, listener)) {
         this.dismissProgressDialog();
         Context activity = (Context)this.getActivity();
         Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
         AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, R.string.NetworkConfigurationApplyErrorDialog);
         String text = this.getString(R.string.Common_Error);
         Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Error)");
         dialog.setTitle(text);
         text = this.getString(R.string.NetworkSetting_InvalidParameter);
         Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Netwo\u2026Setting_InvalidParameter)");
         dialog.setMessage(text);
         text = this.getString(R.string.Common_Retry);
         Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
         dialog.setPositiveButtonText(text);
         text = this.getString(R.string.Common_Cancel);
         Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
         dialog.setNegativeButtonText(text);
         dialog.setCancelable(false);
         FragmentManager fragmentManager = this.getChildFragmentManager();
         Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
         dialog.show(fragmentManager);
      }

   }

   private final void initializeInternal() {
      microsoftLoggerWithTime("Initialize");
      this.showProgressDialog();
      final boolean isNotLan = detectInterfaceType() != NetworkConfigurationFragment.InterfaceType.LAN;
      NetworkConfiguration configuration = this.mNetworkConfiguration;
      if (configuration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      PrintSettingInfo info = this.mInfo;
      if (info == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mInfo");
      }

      configuration.initializeConfigurationOfPrinter(isNotLan, info, (NetworkConfiguration.Listener)(new NetworkConfiguration.Listener() {
         @Override
         public void onComplete() {
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  Handler handler;
                  Runnable runnable;
                  long delayMillis;
                  switch(NetworkConfigurationFragment.this.detectInterfaceType()) {
                  case USB:
                     NetworkConfigurationFragment.this.dismissProgressDialog();
                     NetworkConfigurationFragment.this.reselectPrinter(256);
                     Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_SelectNewUsbDevice), Toast.LENGTH_LONG).show();
                     return Unit.INSTANCE;
                  case LAN:
                     handler = new Handler();
                     runnable = (Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           NetworkConfigurationFragment.this.dismissProgressDialog();
                           NetworkConfigurationFragment.this.reselectPrinter(512);
                           Toast.makeText(NetworkConfigurationFragment.this.getContext(), (CharSequence)NetworkConfigurationFragment.this.getString(R.string.NetworkSetting_SelectNewLanDevice), Toast.LENGTH_LONG).show();
                        }
                     });
                     delayMillis = 10000L;
                     break;
                  default:
                     handler = new Handler();
                     runnable = (Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                           NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
                              @Override
                              public Unit invoke() {
                                 Context context = NetworkConfigurationFragment.this.getContext();
                                 Intrinsics.checkExpressionValueIsNotNull(context, "context");
                                 AlertDialogFragment dialog = AlertDialogFragment.factory.create(context, R.string.CommonSuccessDialog);
                                 String text = NetworkConfigurationFragment.this.getString(R.string.Common_Success);
                                 Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Success)");
                                 dialog.setMessage(text);
                                 text = NetworkConfigurationFragment.this.getString(R.string.Common_Ok);
                                 Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Ok)");
                                 dialog.setPositiveButtonText(text);
                                 dialog.setCancelable(true);
                                 FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
                                 Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                                 dialog.show(fragmentManager);
                                 NetworkConfigurationFragment.this.readInternal(false);
                                 return Unit.INSTANCE;
                              }
                           }));
                        }
                     });
                     delayMillis = 5000L;
                     break;
                  }

                  handler.postDelayed(runnable, delayMillis);
                  return Unit.INSTANCE;
               }
            }));
         }

         @Override
         public void onError(String reason) {
            Intrinsics.checkParameterIsNotNull(reason, "reason");
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  NetworkConfigurationFragment.this.dismissProgressDialog();
                  Context activity = (Context)NetworkConfigurationFragment.this.getActivity();
                  Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                  AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, R.string.NetworkConfigurationInitializeErrorDialog);
                  String text = NetworkConfigurationFragment.this.getString(R.string.Common_CommunicateError);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_CommunicateError)");
                  dialog.setMessage(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Retry);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
                  dialog.setPositiveButtonText(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Cancel);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
                  dialog.setNegativeButtonText(text);
                  dialog.setCancelable(false);
                  FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
                  Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                  dialog.show(fragmentManager);
                  return Unit.INSTANCE;
               }
            }));
         }
      }));
   }

   private final void readInternal(final boolean shouldFinishActivityWhenError) {
      this.showProgressDialog();
      this.mIsReading = true;
      NetworkConfiguration configuration = this.mNetworkConfiguration;
      if (configuration == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
      }

      PrintSettingInfo info = this.mInfo;
      if (info == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mInfo");
      }

      configuration.loadConfigurationFromPrinter(info, (NetworkConfiguration.Listener)(new NetworkConfiguration.Listener() {
         @Override
         public void onComplete() {
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  Switch dhcpSwitch = (Switch)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationShouldUseDhcpSwitch);
                  Intrinsics.checkExpressionValueIsNotNull(dhcpSwitch, "networkConfigurationShouldUseDhcpSwitch");
                  NetworkConfiguration loadedConfiguration = NetworkConfigurationFragment.this.mNetworkConfiguration;
                  if (loadedConfiguration == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("mNetworkConfiguration");
                  }

                  dhcpSwitch.setChecked(loadedConfiguration.getShouldUseDhcp());
                  String ipAddress = loadedConfiguration.getIpAddress().getAddress();
                  if (ipAddress == null) {
                     Intrinsics.throwNpe();
                  }

                  List ipAddressParts = StringsKt.split((CharSequence)ipAddress, new String[]{"."}, false, 0);
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText1)).setText((CharSequence)ipAddressParts.get(0));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText2)).setText((CharSequence)ipAddressParts.get(1));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText3)).setText((CharSequence)ipAddressParts.get(2));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationIpAddressEditText4)).setText((CharSequence)ipAddressParts.get(3));
                  String subnetMask = loadedConfiguration.getSubnetMask().getAddress();
                  if (subnetMask == null) {
                     Intrinsics.throwNpe();
                  }

                  List subnetMaskParts = StringsKt.split((CharSequence)subnetMask, new String[]{"."}, false, 0);
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText1)).setText((CharSequence)subnetMaskParts.get(0));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText2)).setText((CharSequence)subnetMaskParts.get(1));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText3)).setText((CharSequence)subnetMaskParts.get(2));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationSubnetMaskEditText4)).setText((CharSequence)subnetMaskParts.get(3));
                  String defaultGateway = loadedConfiguration.getDefaultGateway().getAddress();
                  if (defaultGateway == null) {
                     Intrinsics.throwNpe();
                  }

                  List defaultGatewayParts = StringsKt.split((CharSequence)defaultGateway, new String[]{"."}, false, 0);
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText1)).setText((CharSequence)defaultGatewayParts.get(0));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText2)).setText((CharSequence)defaultGatewayParts.get(1));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText3)).setText((CharSequence)defaultGatewayParts.get(2));
                  ((EditText)NetworkConfigurationFragment.this._$_findCachedViewById(ResourceIds.Id.networkConfigurationDefaultGatewayEditText4)).setText((CharSequence)defaultGatewayParts.get(3));
                  NetworkConfigurationFragment.this.dismissProgressDialog();
                  // Clear the reading flag only after a short delay
                  new Handler().postDelayed((Runnable)(new Runnable() {
                     @Override
                     public final void run() {
                        NetworkConfigurationFragment.this.mIsReading = false;
                     }
                  }), 500L);
                  return Unit.INSTANCE;
               }
            }));
         }

         @Override
         public void onError(String reason) {
            Intrinsics.checkParameterIsNotNull(reason, "reason");
            NetworkConfigurationFragment.this.checkBackground((Function0)(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  NetworkConfigurationFragment.this.dismissProgressDialog();
                  NetworkConfigurationFragment.this.mIsReading = false;
                  NetworkConfigurationFragment.this.setAvailabilityApplyButton();
                  int dialogId;
                  if (shouldFinishActivityWhenError) {
                     dialogId = R.string.NetworkConfigurationReadErrorWithFinishActivityDialog;
                  } else {
                     dialogId = R.string.NetworkConfigurationReadErrorDialog;
                  }

                  Context activity = (Context)NetworkConfigurationFragment.this.getActivity();
                  Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                  AlertDialogFragment dialog = AlertDialogFragment.factory.create(activity, dialogId);
                  String text = NetworkConfigurationFragment.this.getString(R.string.Common_CommunicateError);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_CommunicateError)");
                  dialog.setMessage(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Retry);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
                  dialog.setPositiveButtonText(text);
                  text = NetworkConfigurationFragment.this.getString(R.string.Common_Cancel);
                  Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
                  dialog.setNegativeButtonText(text);
                  dialog.setCancelable(false);
                  FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
                  Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                  dialog.show(fragmentManager);
                  return Unit.INSTANCE;
               }
            }));
         }
      }));
   }

   private final NetworkConfigurationFragment.InterfaceType detectInterfaceType() {
      PrintSettingInfo info = this.mInfo;
      if (info == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mInfo");
      }

      String portName;
      NetworkConfigurationFragment.InterfaceType interfaceType;
      if ((portName = info.getPortName()) != null && StringsKt.startsWith(portName, "BT:", true)) {
         interfaceType = NetworkConfigurationFragment.InterfaceType.BLUETOOTH;
      } else {
         info = this.mInfo;
         if (info == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInfo");
         }

         if ((portName = info.getPortName()) != null && StringsKt.startsWith(portName, "TCP:", true)) {
            interfaceType = NetworkConfigurationFragment.InterfaceType.LAN;
         } else {
            info = this.mInfo;
            if (info == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mInfo");
            }

            // Exactly "USB:" (ignoring case) is a plain USB port; a longer "USB:" name carries a serial number
            if ((portName = info.getPortName()) != null && StringsKt.compareTo(portName, "USB:", true) == 0) {
               interfaceType = NetworkConfigurationFragment.InterfaceType.USB;
            } else {
               info = this.mInfo;
               if (info == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mInfo");
               }

               if ((portName = info.getPortName()) != null && StringsKt.startsWith(portName, "USB:", true)) {
                  interfaceType = NetworkConfigurationFragment.InterfaceType.USBSerialNumber;
               } else {
                  interfaceType = NetworkConfigurationFragment.InterfaceType.UNKNOWN;
               }
            }
         }
      }

      return interfaceType;
   }

   // requestCode 256 reselects a USB printer, 512 a LAN printer
   private final void reselectPrinter(int requestCode) {
      PrinterSearchFragment.BundleKey bundleKey;
      switch(requestCode) {
      case 256:
         bundleKey = PrinterSearchFragment.BundleKey.USB;
         break;
      case 512:
         bundleKey = PrinterSearchFragment.BundleKey.LAN;
         break;
      default:
         bundleKey = PrinterSearchFragment.BundleKey.UNKNOWN;
      }

      String key = bundleKey.getKey();
      this.microsoftLoggerWithAction("Reselect_" + key);
      Bundle bundle = new Bundle();
      bundle.putBoolean(key, true);
      if (requestCode == 512) {
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         PrinterInfo printerInfo = new PrinterInfo(context);
         bundle.putString(PrinterSearchFragment.BundleKey.MAC_ADDRESS_FILTER_PATTERN.getKey(), "^" + printerInfo.getMacAddr());
      }

      FragmentActivity activity = this.getActivity();
      Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
      Context applicationContext = activity.getApplicationContext();
      Intent intent = new Intent(applicationContext, PrinterSelectActivity.class);
      bundle.putInt(BaseActivity.BaseBundle.TitleId.getKey(), R.string.MenuOperationCheck_SelectPrinter);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, requestCode);
   }

   private final void checkMultipleUsbPortForApplying() {
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      final PrinterInfo printerInfo = new PrinterInfo(context);
      ResetPortCheck resetPortCheck = ResetPortCheck.INSTANCE;
      String currentPortName = printerInfo.getPortName();
      Context currentContext = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(currentContext, "context");
      resetPortCheck.checkMultipleUsbPort(currentPortName, true, currentContext, (ResetPortCheck.UsbCheckListener)(new ResetPortCheck.UsbCheckListener() {
         @Override
         public void onResult(boolean isRequestReselect, String portName) {
            Intrinsics.checkParameterIsNotNull(portName, "portName");
            if (isRequestReselect) {
               String portSettings = printerInfo.getPortSettings();
               Context resultContext = NetworkConfigurationFragment.this.getContext();
               Intrinsics.checkExpressionValueIsNotNull(resultContext, "context");
               NetworkConfigurationFragment.this.mInfo = new PrintSettingInfo(portName, portSettings, 10000, resultContext);
               NetworkConfigurationFragment.this.applyInternal();
            } else {
               Context resultContext = NetworkConfigurationFragment.this.getContext();
               Intrinsics.checkExpressionValueIsNotNull(resultContext, "context");
               AlertDialogFragment dialog = AlertDialogFragment.factory.create(resultContext, R.string.NetworkConfigurationApplyErrorMultipleUsbTag);
               String text = NetworkConfigurationFragment.this.getString(R.string.Common_MultipleUsbDetectedMessage);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Commo\u2026ltipleUsbDetectedMessage)");
               dialog.setMessage(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_Retry);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
               dialog.setPositiveButtonText(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_Cancel);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
               dialog.setNegativeButtonText(text);
               dialog.setCancelable(false);
               FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
               Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
               dialog.show(fragmentManager);
            }

         }
      }));
   }

   private final void checkMultipleUsbPortForInitializing() {
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      final PrinterInfo printerInfo = new PrinterInfo(context);
      ResetPortCheck resetPortCheck = ResetPortCheck.INSTANCE;
      String currentPortName = printerInfo.getPortName();
      Context currentContext = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(currentContext, "context");
      resetPortCheck.checkMultipleUsbPort(currentPortName, true, currentContext, (ResetPortCheck.UsbCheckListener)(new ResetPortCheck.UsbCheckListener() {
         @Override
         public void onResult(boolean isRequestReselect, String portName) {
            Intrinsics.checkParameterIsNotNull(portName, "portName");
            if (isRequestReselect) {
               String portSettings = printerInfo.getPortSettings();
               Context resultContext = NetworkConfigurationFragment.this.getContext();
               Intrinsics.checkExpressionValueIsNotNull(resultContext, "context");
               NetworkConfigurationFragment.this.mInfo = new PrintSettingInfo(portName, portSettings, 10000, resultContext);
               NetworkConfigurationFragment.this.initializeInternal();
            } else {
               Context resultContext = NetworkConfigurationFragment.this.getContext();
               Intrinsics.checkExpressionValueIsNotNull(resultContext, "context");
               AlertDialogFragment dialog = AlertDialogFragment.factory.create(resultContext, R.string.NetworkConfigurationInitializeErrorMultipleUsbTag);
               String text = NetworkConfigurationFragment.this.getString(R.string.Common_MultipleUsbDetectedMessage);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Commo\u2026ltipleUsbDetectedMessage)");
               dialog.setMessage(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_Retry);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
               dialog.setPositiveButtonText(text);
               text = NetworkConfigurationFragment.this.getString(R.string.Common_Cancel);
               Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
               dialog.setNegativeButtonText(text);
               dialog.setCancelable(false);
               FragmentManager fragmentManager = NetworkConfigurationFragment.this.getChildFragmentManager();
               Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
               dialog.show(fragmentManager);
            }

         }
      }));
   }

   @Metadata(
     d1 = {"\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006"},
     d2 = {"Lcom/starmicronics/mcprintutility/fragment/NetworkConfigurationFragment$Companion;", "", "()V", "REQUEST_LAN_SELECT", "", "REQUEST_USB_SELECT", "app_release"}
   )
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
