/*
 * Keeps one shared model per history file name, holding the activities that can handle an Intent
 * and a list of timed, weighted choice records. get creates or reuses the model under a registry
 * lock. When the read and changed flags allow it, get also schedules a history read on a single
 * shared background thread. chooseActivity and setDefaultActivity each append a record, which
 * trims the list to its size limit, schedules a history write and re-sorts the activities with the
 * sorter. Observers learn of a new order through DataSetObservable. Per-model state is guarded by
 * mInstanceLock.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("ALL") class ActivityChooserModel extends DataSetObservable {
   static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
   /**
    * Guards this model's activity list, records, intent and read/write flags.
    */
   final Object mInstanceLock = new Object();
   /**
    * Guards sDataModelRegistry and is held for the whole of get, so two callers passing the same
    * file name receive the same model.
    */
   private static final Object sRegistryLock = new Object();
   private final List mActivities = new ArrayList();
   final List mHistoricalRecords = new ArrayList();
   final Context mContext;
   final String mHistoryFileName;
   private Intent mIntent;
   private StateCheck mActivitySorterListener;
   private DualListCallback mSorter;
   private int mHistoryMaxSize;
   private boolean mCanReadHistory;
   private boolean mReadShareHistoryCalled;
   boolean mHistoryChanged;
   /**
    * Maps the file name as passed to get, before any .xml suffix is added, to its model.
    */
   private static final Map sDataModelRegistry = new HashMap();
   final Handler mHandler;

   /**
    * One worker thread serves every model, so read and write tasks run one at a time in the order
    * they were submitted.
    */
   private static final Executor sExecutor = Executors.newSingleThreadExecutor();

   /**
    * Both mCanReadHistory and mHistoryChanged start true, so the first get on a new model
    * schedules a read. History is capped at 50 records.
    */
   private ActivityChooserModel(Context context, String historyFileName) {
      this.mSorter = new PackageScoreRanker(this, (byte) 0);
      this.mHistoryMaxSize = 50;
      this.mCanReadHistory = true;
      this.mReadShareHistoryCalled = false;
      this.mHistoryChanged = true;
      // new Handler() attaches to the calling thread's Looper, so the model must first be created
      // on a thread that has one.
      this.mHandler = new Handler();
      // Keeps the application context, so the static registry does not hold on to the caller's
      // context.
      this.mContext = context.getApplicationContext();
      // Appends .xml unless the name already ends with it: "history" becomes "history.xml" and
      // "a.xml" stays. A null or empty name is kept as it is, and then no read or write task is
      // scheduled.
      if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
         this.mHistoryFileName = historyFileName + ".xml";
      } else {
         this.mHistoryFileName = historyFileName;
      }

   }

   /**
    * Builds the model for a name on first use and otherwise returns the cached one. The context
    * passed on later calls is ignored.
    */
   public static ActivityChooserModel get(Context context, String historyFileName) {
      synchronized(sRegistryLock) {
         ActivityChooserModel model = (ActivityChooserModel)sDataModelRegistry.get(historyFileName);
         if (model == null) {
            model = new ActivityChooserModel(context, historyFileName);
            sDataModelRegistry.put(historyFileName, model);
         }

         // Read the stored history in the background, once
         synchronized(model.mInstanceLock) {
            // A read is scheduled only when both flags are true, and clearing mCanReadHistory
            // blocks repeat reads. mReadShareHistoryCalled is set even without a file name, so
            // adding records later does not throw.
            if (model.mCanReadHistory && model.mHistoryChanged) {
               model.mCanReadHistory = false;
               model.mReadShareHistoryCalled = true;
               if (!TextUtils.isEmpty(model.mHistoryFileName)) {
                  sExecutor.execute(new ReadHistoryTask(model, (byte) 0));
               }
            }
         }

         return model;
      }
   }

   /**
    * Appends a record and, if the list accepted it, trims, persists and re-sorts, then returns the
    * add result. It throws IllegalStateException if get never set mReadShareHistoryCalled for this
    * model.
    */
   private boolean addHistoricalRecord(ActivityTimeWeight record) {
      boolean added;
      synchronized(this.mInstanceLock) {
         added = this.mHistoricalRecords.add(record);
         if (added) {
            this.mHistoryChanged = true;
            this.pruneHistory();
            // Persist the changed history in the background
            synchronized(this.mInstanceLock) {
               if (!this.mReadShareHistoryCalled) {
                  throw new IllegalStateException("No preceding call to #readHistoricalData");
               }

               // pruneHistory and the line above both leave mHistoryChanged true, so every add
               // queues one write. Afterwards the flag is false, and get schedules no read until
               // it is set again.
               if (this.mHistoryChanged) {
                  this.mHistoryChanged = false;
                  this.mCanReadHistory = true;
                  if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                     sExecutor.execute(new WriteHistoryTask(this, (byte) 0));
                  }
               }
            }

            this.sortActivities();
         }
      }

      return added;
   }

   /**
    * Passes mActivities and a read-only view of the records to the sorter's update, then notifies
    * observers. With no sorter or no activities it does nothing and sends no notification.
    */
   final void sortActivities() {
      synchronized(this.mInstanceLock) {
         if (this.mSorter != null && !this.mActivities.isEmpty()) {
            DualListCallback sorter = this.mSorter;
            Intent intent = this.mIntent;
            sorter.update(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
            this.notifyChanged();
         }
      }
   }

   /**
    * Drops records from the head, where the oldest appended ones sit. For example, with 53 records
    * and a limit of 50, excess is 3 and index 0 is removed three times. It takes no lock itself;
    * its shown caller holds mInstanceLock.
    */
   final void pruneHistory() {
      List records = this.mHistoricalRecords;
      int excess = records.size() - this.mHistoryMaxSize;
      if (excess > 0) {
         this.mHistoryChanged = true;

         for(int i = 0; i < excess; ++i) {
            records.remove(0);
         }
      }

   }

   public final int getActivityCount() {
      synchronized(this.mInstanceLock) {
         return this.mActivities.size();
      }
   }

   /**
    * Compares by reference, not equals, so only a ResolveInfo taken from this list is found; any
    * other returns -1.
    */
   public final int getActivityIndex(ResolveInfo resolveInfo) {
      List activities = this.mActivities;
      int size = activities.size();
      for(int i = 0; i < size; ++i) {
         if (((WeightedResolveInfo)activities.get(i)).resolveInfo == resolveInfo) {
            return i;
         }
      }

      return -1;
   }

   public final ResolveInfo getActivity(int index) {
      synchronized(this.mInstanceLock) {
         return ((WeightedResolveInfo)this.mActivities.get(index)).resolveInfo;
      }
   }

   /**
    * Compares Intent objects by identity, so an equal but distinct Intent still clears the list
    * and re-queries the package manager.
    */
   public final void setIntent(Intent intent) {
      synchronized(this.mInstanceLock) {
         if (this.mIntent != intent) {
            this.mIntent = intent;
            this.mActivities.clear();
            // A null intent leaves the list empty and notifies here directly, because
            // sortActivities skips empty lists. A query that resolves nothing also leaves the list
            // empty, and no notification is sent.
            if (this.mIntent != null) {
               List<ResolveInfo> resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
               int count = resolveInfos.size();

               for(int i = 0; i < count; ++i) {
                  ResolveInfo resolveInfo = resolveInfos.get(i);
                  this.mActivities.add(new WeightedResolveInfo(this, resolveInfo));
               }

               this.sortActivities();
            } else {
               this.notifyChanged();
            }
         }
      }
   }

   public final void setOnChooseActivityListener(StateCheck listener) {
      this.mActivitySorterListener = listener;
   }

   /**
    * Returns a copy of the current Intent aimed at the chosen component. An index outside the list
    * throws IndexOutOfBoundsException.
    */
   public final Intent chooseActivity(int index) {
      WeightedResolveInfo chosen = (WeightedResolveInfo)this.mActivities.get(index);
      ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
      Intent choiceIntent = new Intent(this.mIntent);
      choiceIntent.setComponent(componentName);
      if (this.mActivitySorterListener != null) {
         new Intent(choiceIntent);
         // If a listener is set and reports active, null is returned and no record is added.
         if (this.mActivitySorterListener.isActive()) {
            return null;
         }
      }

      // A normal choice records weight 1.0, stamped with the current time.
      ActivityTimeWeight record = new ActivityTimeWeight(componentName, System.currentTimeMillis(), 1.0F);
      this.addHistoricalRecord(record);
      return choiceIntent;
   }

   /**
    * After sorting, index 0 is the default. Returns null when no activity is loaded.
    */
   public final ResolveInfo getDefaultActivity() {
      synchronized(this.mInstanceLock) {
         if (!this.mActivities.isEmpty()) {
            WeightedResolveInfo first = (WeightedResolveInfo)this.mActivities.get(0);
            return first.resolveInfo;
         }

         return null;
      }
   }

   public final void setDefaultActivity(int index) {
      WeightedResolveInfo newDefault = (WeightedResolveInfo)this.mActivities.get(index);
      WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.mActivities.get(0);
      float weight;
      if (oldDefault != null) {
         // The record's weight is the old default's weight minus the chosen one's, plus 5. Weights
         // of 3.0 and 1.0 give 3 - 1 + 5 = 7.0. An empty list throws on get(0) before this point.
         weight = oldDefault.weight - newDefault.weight + 5.0F;
      } else {
         weight = 1.0F;
      }

      ComponentName componentName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
      ActivityTimeWeight record = new ActivityTimeWeight(componentName, System.currentTimeMillis(), weight);
      this.addHistoricalRecord(record);
   }
}
