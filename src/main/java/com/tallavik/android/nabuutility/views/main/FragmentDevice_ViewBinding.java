/*
 * Binds FragmentDevice's list and add button from its inflated layout and routes their events to
 * the fragment. A tap on a list row calls onDeviceClicked with the row position. A long press
 * calls unPairDevice and returns its result. A tap on the add button calls addDevice. unbind()
 * clears the fields, detaches every listener, and throws if called a second time.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class FragmentDevice_ViewBinding implements Unbinder {
  private FragmentDevice target;

  /**
   * The bound views are kept here, apart from the fragment's fields, so unbind can still remove
   * their listeners after it has cleared the target.
   */
  private View lvListView;

  private View btnAddDeviceView;

  @UiThread
  public FragmentDevice_ViewBinding(final FragmentDevice target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lvList, "field 'lvList', method 'onDeviceClicked', and method 'unPairDevice'");
    target.lvList = Utils.castView(view, R.id.lvList, "field 'lvList'", ListView.class);
    lvListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDeviceClicked(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        return target.unPairDevice(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddDevice, "field 'btnAddDevice' and method 'addDevice'");
    target.btnAddDevice = Utils.castView(view, R.id.btnAddDevice, "field 'btnAddDevice'", Button.class);
    btnAddDeviceView = view;
    // The debouncing listener guards against a quick double tap calling addDevice twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDevice target = this.target;
    // Clearing target first means a second unbind throws instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvList = null;
    target.btnAddDevice = null;

    ((AdapterView<?>) lvListView).setOnItemClickListener(null);
    ((AdapterView<?>) lvListView).setOnItemLongClickListener(null);
    lvListView = null;
    btnAddDeviceView.setOnClickListener(null);
    btnAddDeviceView = null;
  }
}
