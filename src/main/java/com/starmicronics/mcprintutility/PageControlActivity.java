package com.starmicronics.mcprintutility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.viewpager.WizardPagerFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.CameraTutorialFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.DiscoveryTutorialFragment;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(d1 = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00112\u00020\u00012\u00020\u0002:\u0001\u0011B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0012\u0010\u0004\u001a\u00020\u00052\b\u0010\u0006\u001a\u0004\u0018\u00010\u0007H\u0014J\u0018\u0010\b\u001a\u00020\u00052\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0016J\u0012\u0010\r\u001a\u00020\u000e2\b\u0010\u000f\u001a\u0004\u0018\u00010\u0010H\u0016\u00a8\u0006\u0012", d2 = {"Lcom/starmicronics/mcprintutility/PageControlActivity;", "Lcom/starmicronics/mcprintutility/BaseActivity;", "Lcom/starmicronics/mcprintutility/fragment/common/AlertDialogFragment$DialogResultListener;", "()V", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "onDialogResult", "dialogId", "", "intent", "Landroid/content/Intent;", "onOptionsItemSelected", "", "item", "Landroid/view/MenuItem;", "Companion", "app_release"})
public final class PageControlActivity extends BaseActivity implements AlertDialogFragment.DialogResultListener {
   private HashMap _$_findViewCache;
   public static final PageControlActivity.Companion Companion = new PageControlActivity.Companion();

   // Closes the tutorial once the user confirms leaving it.
   @Override
   public void onDialogResult(int dialogId, Intent intent) {
      switch(dialogId) {
      case R.string.TestPageControlActivityDialog:
         if(intent.getBooleanExtra("bundle_label_positive", false)) {
            this.finish();
         }
         break;
      }

   }

   // Looks up views by id once and caches them.
   @Override
   public View _$_findCachedViewById(int viewId) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_image_page_control);
      if(this.getSupportFragmentManager().findFragmentByTag("PageControlActivity") == null) {
         // The discovery tutorial is the default; the camera tutorial is used when the flag is false.
         WizardPagerFragment selectedFragment;
         if(this.getIntent().getBooleanExtra("flag_type_discovery", true)) {
            selectedFragment = new DiscoveryTutorialFragment();
         } else {
            selectedFragment = new CameraTutorialFragment();
         }

         selectedFragment.setArguments(this.getIntent().getExtras());
         this.getSupportFragmentManager().beginTransaction().add(R.id.container, selectedFragment, "PageControlActivity").commitNow();
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

   }

   // Asks for confirmation before leaving the tutorial.
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Context context = this;
      int id = R.string.TestPageControlActivityDialog;
      String message = this.getString(R.string.Tutorial_FinishToSetting);
      AlertDialogFragment alertDialog = AlertDialogFragment.factory.create(context, id);
      alertDialog.setMessage(message);
      String label = this.getString(R.string.Common_Ok);
      alertDialog.setPositiveButtonText(label);
      String cancelLabel = this.getString(R.string.Common_Cancel);
      alertDialog.setNegativeButtonText(cancelLabel);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      alertDialog.show(fragmentManager);
      return true;
   }

   @Metadata(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/starmicronics/mcprintutility/PageControlActivity$Companion;", "", "()V", "FLAG_TYPE_DISCOVERY", "", "TAG_NAME_FRAGMENT", "app_release"})
   public static final class Companion {
      private Companion() {
      }
   }
}
