package com.starmicronics.mcprintutility.fragment;

import android.view.View;
import android.widget.EditText;

import kotlin.Metadata;

@Metadata(
  d1 = {"\0\u001f\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u001a\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0016\u00a8\u0006\t"},
  d2 = {"com/starmicronics/mcprintutility/fragment/NetworkConfigurationFragment$setUpOnFocusListener$1", "Landroid/view/View$OnFocusChangeListener;", "(Landroid/widget/EditText;)V", "onFocusChange", "", "v", "Landroid/view/View;", "hasFocus", "", "app_release"}
)
public final class NetworkConfigurationFocusListener implements View.OnFocusChangeListener {
   final EditText editText;

   NetworkConfigurationFocusListener(EditText editText) {
      this.editText = editText;
   }

   // Puts the cursor at the end of the text when the field gains focus
   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
         this.editText.setSelection(this.editText.getText().length(), this.editText.getText().length());
      }

   }
}
