/*
 * Stores and reads the pro flag in the default shared preferences of the Context passed to the
 * constructor. isPro() accepts any of four boolean keys.
 */
package com.dalnovel.colorfulpartyligths;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ProStatus {
   public static final ProStatus.Companion Companion = new ProStatus.Companion();
   private Context context;
   private SharedPreferences prefs;

   public ProStatus(Context mContext) {
      this.context = mContext;
      this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
   }

   public final void setPro(boolean pro) {
      // apply() writes in the background. Only "is_pro" is written, so setPro(false) leaves the
      // other three keys as they are.
      this.prefs.edit().putBoolean("is_pro", pro).apply();
   }

   public final boolean isPro() {
      // Returns true if any of the four keys is true. A key that has never been set counts as
      // false.
      return this.prefs.getBoolean("is_pro", false) || this.prefs.getBoolean("pro", false) || this.prefs.getBoolean("isPro", false) || this.prefs.getBoolean("isFull", false);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
