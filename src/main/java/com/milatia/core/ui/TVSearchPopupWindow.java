/*
 * Shows a focusable popup that lists TVs found on the network, using a TVListAdapter that starts
 * empty. show() clears the list, places the popup and restarts discovery through the
 * CoreMainActivity context with a 12000 timeout. The public add and update methods let callers
 * fill the list and the saved TV's online state as results arrive, and animateRefreshButton spins
 * the refresh icon. Tapping an entry marks it as the only selected TV. It then warns if the TV is
 * incompatible, or switches the communicator's current TV and restarts CoreMainActivity, first
 * asking whether to save the TV when auto-connection is on.
 */
package com.milatia.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TV listeleme ve arama işlemini üstlenen pencere.
 *
 */
public class TVSearchPopupWindow {
    /**
     * Built with focusable set to true, so the popup takes key and touch focus while shown.
     */
    private PopupWindow popupView;

    /**
     * Cast to CoreMainActivity in the refresh button, show() and the click handler, so it must be
     * that activity and not another Context.
     */
    private Context context;

    /**
     * Aranan TV lerin gösterildiği liste.
     */
    private ListView popupTVListView = null;

    /**
     * Every list change in this class goes through this adapter, which holds the TVs shown in
     * popupTVListView.
     */
    private TVListAdapter tvListAdapter;

    /**
     * Yenileme sırasında döndürülen yenile görseli.
     */
    private ImageView popupRefreshImage;

    /**
     * Çalışan tv leri listeleme penceresini oluşturur.
     */

    public TVSearchPopupWindow(final Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout params are ignored and the popup's
        // WRAP_CONTENT sizes apply.
        View popupLayout = inflater.inflate(R.layout.activity_main_change_tv_popup, null);

        // Creating popup
        popupView = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupRefreshImage = (ImageView) popupLayout.findViewById(R.id.activity_main_popup_tv_search_refresh_view);

        popupTVListView = (ListView) popupLayout.findViewById(R.id.activity_main_popup_tv_search_listview);
        // The android.R.id.empty view is displayed whenever the adapter count is zero, such as
        // right after a clear.
        popupTVListView.setEmptyView(popupLayout.findViewById(android.R.id.empty));
        tvListAdapter = new TVListAdapter(new ArrayList<TV>(), context);
        popupTVListView.setAdapter(tvListAdapter);
        tvListAdapter.notifyDataSetChanged();

        popupTVListView.setOnItemClickListener(onItemClickListener);
        popupLayout.findViewById(R.id.activity_main_popup_tv_search_refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the discovery restart done by show(): it stops the running
                // detection, empties the list, then starts a new 12000 detection.
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                tvListAdapter.clearItemList();
                ((CoreMainActivity) context).startTVDetection(12000);
            }
        });

        // On older Android versions, PopupWindow needs a non-null background before outside
        // touches or the back key dismiss it.
        popupView.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Verilen view'ın ekrandaki kenarlık değerlerini tutan bir Rect döndürür.
     *
     * @param anchor Anchor view
     * @return Konum bilgiyi tutan Rect objesi.
     */
    public static Rect locateView(View anchor) {
        // Returns null when anchor is null or getLocationOnScreen throws NullPointerException. An
        // anchor at screen (100, 200) that is 50 wide and 30 high gives Rect(100, 200, 150, 230).
        Rect location = null;
        int[] loc_int = new int[2];
        if (anchor != null) {
            try {
                anchor.getLocationOnScreen(loc_int);
            } catch (NullPointerException npe) {
                return location;

            }

            location = new Rect();
            location.left = loc_int[0];
            location.top = loc_int[1];
            location.right = location.left + anchor.getWidth();
            location.bottom = location.top + anchor.getHeight();
        }
        return location;
    }

    /**
     * Verilen bir view a göre pencereyi gösterir.
     *
     * @param anchor     konum aldığı view
     * @param marginTop Varsa üst boşluk degeri.
     */
    public void show(View anchor, int marginTop) {
        // Clearing first keeps entries from an earlier search from showing while the new discovery
        // runs.
        tvListAdapter.clearItemList();
        // A marginTop of -1 places the popup directly below the anchor. Any other value
        // right-aligns it at that y offset and sizes it to reach the screen bottom: with
        // REAL_SCREEN_HEIGHT 1920 and marginTop 120, the height is 1800.
        if (marginTop == -1) {
            popupView.showAsDropDown(anchor);
        } else {
            popupView.setHeight(CoreMainActivity.REAL_SCREEN_HEIGHT - marginTop);
            popupView.showAtLocation(anchor, Gravity.RIGHT, 0, marginTop);
        }
        // Start TV discovery.
        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
        ((CoreMainActivity) context).startTVDetection(12000);
    }

    /**
     * Pencereyi kapatır.
     */
    public void dismiss() {
        popupView.dismiss();
    }

    /**
     * Yenileme düğmesi animasyonunu başlatır ya da durdurur.
     *
     * @param animate
     */
    public void animateRefreshButton(boolean animate) {
        // Loads a fresh rotate animation on each start, and clearAnimation stops it. If the image
        // view was not found, nothing happens.
        Animation anim;
        if (popupRefreshImage != null) {
            if (animate) {
                anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                popupRefreshImage.startAnimation(anim);
            } else {
                popupRefreshImage.clearAnimation();
            }
        }
    }

    /**
     * Online/Offline TV durumunu günceller
     */
    public void setSavedTVOnOffStatus(boolean is) {
        // Forwards the online flag only when a saved TV exists; otherwise the call does nothing.
        if (tvListAdapter != null && VSSuperTVCommunicator.getSavedTV(context) != null) {
            tvListAdapter.updateSavedTV(is);
        }
    }

    /**
     * Like setSavedTVOnOffStatus, this passes the TV object to the adapter only when a saved TV
     * exists.
     */
    public void updateSavedTV(TV tv) {
        if (tvListAdapter != null && VSSuperTVCommunicator.getSavedTV(context) != null) {
            tvListAdapter.updateSavedTV(tv);
        }
    }

    /**
     * TVListAdapterı tv ekler.
     *
     * @param tv eklenecek TV
     */
    public void addItem(TV tv) {
        // notifyDataSetChanged is needed after each add so the ListView redraws with the new row.
        tvListAdapter.add(tv);
        tvListAdapter.notifyDataSetChanged();
    }

    /**
     * TvListAdapterı tv ekler.
     *
     * @param tv      Eklenecek TV.
     * @param position Konum bilgisi.
     */
    public void addAtPosition(TV tv, int position) {
        tvListAdapter.addAtPosition(tv, position);
        tvListAdapter.notifyDataSetChanged();
    }

    /**
     * Kaydedilen TV listede gösterilir.
     */
    public void displaySavedTV() {
        // A null result means no TV is saved, and the list is left unchanged.
        TV savedTV = VSSuperTVCommunicator.getSavedTV(context);
        if (savedTV != null) {
            // The saved TV goes to position 0; the adapter may not insert it, so getItem(0) is checked below.
            tvListAdapter.addAtPosition(VSSuperTVCommunicator.getSavedTV(context), 0);
            // Requires a current TV on the communicator. The saved TV is marked selected only when
            // it is at position 0 and its MAC equals the current TV's MAC.
            if (tvListAdapter.getCount() > 0 && savedTV.getMacAddress() != null
                    && savedTV.getMacAddress().equals(tvListAdapter.getItem(0).getMacAddress())
                    && VSSuperTVCommunicator.getInstance().getTV().getMacAddress().equals(savedTV.getMacAddress())) {
                // Marks the saved entry selected. If the communicator's current TV is online, it
                // also flags the saved entry as online.
                tvListAdapter.getItem(0).setSelected(true);
                if (VSSuperTVCommunicator.getInstance().getTV().isOnline()) {
                    tvListAdapter.updateSavedTV(true);
                }
            }
            // Refreshes the list after the saved TV is inserted, even when the selection checks
            // fail.
            tvListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listeden seçilen TV'yi işaretler ve o TV'ye bağlanır.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Only one TV can be selected. Incompatible TVs only show a dialog. Choosing a TV other
        // than the current one on a reachable network starts the switch to it.
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            System.out.println("Clicked on item");
            List<TV> itemList = tvListAdapter.getItemList();
            // Clears every selection before marking the tapped entry, so exactly one row stays
            // selected.
            for (TV tv : itemList)
                tv.setSelected(false);

            final TV selectedTV = tvListAdapter.getItem(position);
            selectedTV.setSelected(true);
            tvListAdapter.notifyDataSetChanged();

            // The dialog's OK button does nothing, so only the selection mark changes.
            if (!selectedTV.isMilaTiaCompatible()) {
                new AlertDialog.Builder(TVSearchPopupWindow.this.context)
                        .setMessage(R.string.select_not_compatible_tv)
                        .setCancelable(false)
                        .setTitle(R.string.select_not_compatible_tv_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } else if (VSSuperTVCommunicator.getInstance().checkReachability() && !selectedTV.getMacAddress()
                    .equalsIgnoreCase(VSSuperTVCommunicator.getInstance().getTV().getMacAddress())) {
                // Reachable and a TV other than the current one was selected
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);

                // CLEAR_TOP brings CoreMainActivity back to the top of the task, removing
                // activities above it, after the communicator's TV is replaced.
                final Intent intent = new Intent(context, CoreMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String selectedTVAddress = selectedTV.getMacAddress();
                SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Auto-connection counts as on when the preference is unset. The stored TV address
                // is compared case-insensitively with the selected MAC, and the fallback string is
                // compared like any stored value.
                boolean isAutoConnectionOn = myPref.getBoolean("autoconnection_pref", true);
                String registeredTVAdress = myPref.getString("tvAddress", "bos");
                // If reachable and the selected TV differs from the registered one
                if (VSSuperTVCommunicator.getInstance().checkReachability() && isAutoConnectionOn && !selectedTVAddress.equalsIgnoreCase(registeredTVAdress)) {
                    Log.d("searchactivity", "registered address" + registeredTVAdress);
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(R.string.connect_to_tv);
                    alertDialog.setMessage(context.getString(R.string.alert_same_tv));
                    alertDialog.setButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes saves the TV before switching, so the next registered-address
                            // check sees this TV. No switches without saving.
                            selectedTV.saveTV(context);
                            ((CoreMainActivity) context).cancelMainActivityTasks();
                            VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                            ((CoreMainActivity) context).startActivityForResult(intent, 0);
                        }
                    });
                    alertDialog.setButton2(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CoreMainActivity) context).cancelMainActivityTasks();
                            VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                            ((CoreMainActivity) context).startActivityForResult(intent, 0);
                        }
                    });
                    alertDialog.show();
                } else if (VSSuperTVCommunicator.getInstance().checkReachability() || !selectedTV.isOnline()) {
                    ((CoreMainActivity) context).cancelMainActivityTasks();
                    VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                    ((CoreMainActivity) context).startActivityForResult(intent, 0);
                }
            }
        }
    };
}
