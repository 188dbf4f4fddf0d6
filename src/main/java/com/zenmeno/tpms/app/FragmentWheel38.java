/*
 * Shows a 38-wheel layout for one vehicle's tire sensors, with two detail panels that each show
 * the readings of one wheel. Each numbered wheel label is tied to the configured tire at the same
 * location and colored by that tire's stored scan status. initialView splits the 38 labels into a
 * left and a right list of 19 and calls initialWheelView, which tags each label with its tire,
 * resets or alerts its background and wires taps to the panels; onFragmentResume repeats that
 * refresh. Three daemon timers drive updates off the UI thread: two rotate their panel every 5
 * seconds through wheels, preferring those in error, and one flags wheels silent for over 10
 * minutes. Incoming readings arrive through mWheel38Handler, which stamps the receive time on the
 * matching tire and recolors its label; onFragmentKeyDown cancels all three timers.
 */
package com.zenmeno.tpms.app;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.tpms.data.ScanDataDO;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.CheckTireStatusUtility;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.UnitConverter;
import com.zenmeno.tpms.utility.WebServiceDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every lifecycle method reads the vehicle from the argument bundle under
 * GlobalParams.BUNDLE_CAR_ELEMENT_DO, so instances must come from getInstance, which sets it.
 * Per-wheel state shared by the lifecycle code, the timers and the handler lives in view tags on
 * each label: R.id.WheelOrder holds the wheel number, R.id.resourceDrawable the original
 * background and R.id.WheelTireData the Wheel38DO.
 */
public class FragmentWheel38 extends BaseFragment {

    //region Member
    private String mCarName = "";
    /**
     * Detail panels by fixed position: index 0 is icl1, fed by left labels and by the tire at
     * Location 1; index 1 is icl2, fed by right labels and by Location 2. Click handlers, timers
     * and initialWheelView all index it by these two positions.
     */
    private ArrayList<android.view.View> mGroupView;
    /**
     * Left labels in the order initialView adds them (1, 3, 4, 7, 8, ... 35, 36); this order is
     * also the cycling order used by LeftWheelStatusShowTimer.
     */
    private ArrayList<TextView> mLeftWheelTextView = new ArrayList<>();
    /**
     * Right labels in insertion order (2, 5, 6, 9, 10, ... 37, 38), which is the cycling order of
     * RightWheelStatusShowTimer.
     */
    private ArrayList<TextView> mRightWheelTextView = new ArrayList<>();
    /**
     * Stale-sensor checker, created by initialWheelView only while null, so repeated refreshes
     * never schedule a second task on it.
     */
    private java.util.Timer mCheckTimer = null;
    /**
     * Daemon timers for the two panel rotations; they are created here and scheduled once in
     * initialView, and onFragmentKeyDown nulls them without anything recreating them.
     */
    private java.util.Timer mLeftTimer = new java.util.Timer(true);
    private java.util.Timer mRightTimer = new java.util.Timer(true);
    /**
     * Rotation cursors for the left panel: the label last shown from the error list, and in the
     * next field the label last shown from the normal list. Separate cursors let each mode resume
     * where it stopped when wheels move between error and normal.
     */
    private TextView tvLeftErrorWheel = null;
    private TextView tvLeftCurrectWheel = null;
    /**
     * The same pair of cursors for the right panel, used only by RightWheelStatusShowTimer.
     */
    private TextView tvRightErrorWheel = null;
    private TextView tvRightCurrectWheel = null;
    //endregion 
    //region Method

    public static FragmentWheel38 getInstance(WebServiceDO.CarElementDO doCarElement) {
        // Packs the vehicle into the arguments, then asks the scan store to remove the data held
        // under each of its tire serial numbers, so readings kept from before are dropped before
        // the screen is built.
        FragmentWheel38 mFragment = new FragmentWheel38();
        Bundle mData = new Bundle();

        mData.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, doCarElement);
        mFragment.setArguments(mData);
        ReadStoreManager rsm = ReadStoreManager.getInstance(mFragment.getActivity());
        for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {

            rsm.removeScanData(tedo.SerialNumber);
        }

        return mFragment;
    }



    /**
     * Re-runs initialWheelView on each resume so labels pick up scan data stored while the
     * fragment was hidden. It also re-registers the handler, settings button, title, portrait
     * orientation and illustration on the shared activity.
     */
    @Override
    protected void onFragmentResume() {

        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        initialWheelView();

        // The extra action button opens the settings screen for this same vehicle.
        mActivity.setOther(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSetting mFragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(mFragment);
            }
        });

        //region 設定ActionBar標題
        mCarName = doCarElement.DeviceId;
        mActivity.setCustomActionBarTitle(mCarName);
        mActivity.setDataTransferHandler(mWheel38Handler);

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
        //endregion
    }

    /**
     * Stops all three timers before leaving, so no task keeps reading tags or posting UI work;
     * cancel stops future runs and purge drops cancelled tasks from each queue. Of the three, only
     * mCheckTimer is created again later, by initialWheelView.
     */
    @Override
    protected boolean onFragmentKeyDown() {
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer.purge();
            mCheckTimer = null;
        }
        if( mLeftTimer != null){
            mLeftTimer.cancel();
            mLeftTimer.purge();
            mLeftTimer = null;
        }
        if( mRightTimer != null ){
            mRightTimer.cancel();
            mRightTimer.purge();
            mRightTimer = null;
        }
        return false;
    }

    /**
     * Inflates with no parent, so the container does not supply layout params for the root;
     * portrait orientation is requested here as well as on resume.
     */
    @Override
    protected View onCreatView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        View fragmentMain = LayoutInflater.from(mActivity).inflate(R.layout.fragment_wheel_38, null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return fragmentMain;
    }

    @Override
    protected void initialView(View vParent) {
        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        // Panels are added in a fixed order, icl1 at position 0 and icl2 at position 1, and every
        // other method relies on those positions.
        mGroupView = new ArrayList<android.view.View>();

        View icl1 = vParent.findViewById(R.id.icl1);
        mGroupView.add(icl1);
        View icl2 = vParent.findViewById(R.id.icl2);
        mGroupView.add(icl2);

        // Each label's layout text is its wheel number; initialWheelView parses it as an int to
        // match a tire Location, so the text must be numeric the first time it is read.
        TextView tvWheel01 = (TextView) vParent.findViewById(R.id.tvWheel01);
        TextView tvWheel02 = (TextView) vParent.findViewById(R.id.tvWheel02);
        TextView tvWheel03 = (TextView) vParent.findViewById(R.id.tvWheel03);
        TextView tvWheel04 = (TextView) vParent.findViewById(R.id.tvWheel04);
        TextView tvWheel05 = (TextView) vParent.findViewById(R.id.tvWheel05);
        TextView tvWheel06 = (TextView) vParent.findViewById(R.id.tvWheel06);
        TextView tvWheel07 = (TextView) vParent.findViewById(R.id.tvWheel07);
        TextView tvWheel08 = (TextView) vParent.findViewById(R.id.tvWheel08);
        TextView tvWheel09 = (TextView) vParent.findViewById(R.id.tvWheel09);
        TextView tvWheel10 = (TextView) vParent.findViewById(R.id.tvWheel10);
        TextView tvWheel11 = (TextView) vParent.findViewById(R.id.tvWheel11);
        TextView tvWheel12 = (TextView) vParent.findViewById(R.id.tvWheel12);
        TextView tvWheel13 = (TextView) vParent.findViewById(R.id.tvWheel13);
        TextView tvWheel14 = (TextView) vParent.findViewById(R.id.tvWheel14);
        TextView tvWheel15 = (TextView) vParent.findViewById(R.id.tvWheel15);
        TextView tvWheel16 = (TextView) vParent.findViewById(R.id.tvWheel16);
        TextView tvWheel17 = (TextView) vParent.findViewById(R.id.tvWheel17);
        TextView tvWheel18 = (TextView) vParent.findViewById(R.id.tvWheel18);
        TextView tvWheel19 = (TextView) vParent.findViewById(R.id.tvWheel19);
        TextView tvWheel20 = (TextView) vParent.findViewById(R.id.tvWheel20);
        TextView tvWheel21 = (TextView) vParent.findViewById(R.id.tvWheel21);
        TextView tvWheel22 = (TextView) vParent.findViewById(R.id.tvWheel22);
        TextView tvWheel23 = (TextView) vParent.findViewById(R.id.tvWheel23);
        TextView tvWheel24 = (TextView) vParent.findViewById(R.id.tvWheel24);
        TextView tvWheel25 = (TextView) vParent.findViewById(R.id.tvWheel25);
        TextView tvWheel26 = (TextView) vParent.findViewById(R.id.tvWheel26);
        TextView tvWheel27 = (TextView) vParent.findViewById(R.id.tvWheel27);
        TextView tvWheel28 = (TextView) vParent.findViewById(R.id.tvWheel28);
        TextView tvWheel29 = (TextView) vParent.findViewById(R.id.tvWheel29);
        TextView tvWheel30 = (TextView) vParent.findViewById(R.id.tvWheel30);
        TextView tvWheel31 = (TextView) vParent.findViewById(R.id.tvWheel31);
        TextView tvWheel32 = (TextView) vParent.findViewById(R.id.tvWheel32);
        TextView tvWheel33 = (TextView) vParent.findViewById(R.id.tvWheel33);
        TextView tvWheel34 = (TextView) vParent.findViewById(R.id.tvWheel34);
        TextView tvWheel35 = (TextView) vParent.findViewById(R.id.tvWheel35);
        TextView tvWheel36 = (TextView) vParent.findViewById(R.id.tvWheel36);
        TextView tvWheel37 = (TextView) vParent.findViewById(R.id.tvWheel37);
        TextView tvWheel38 = (TextView) vParent.findViewById(R.id.tvWheel38);


        // The left side takes wheel 1 and then the pairs 3-4, 7-8, ... 35-36 (19 labels). The
        // right side below takes 2 and then 5-6, 9-10, ... 37-38 (19 labels), so the two lists
        // cover all 38 wheels once each.
        mLeftWheelTextView.add(tvWheel01);
        mLeftWheelTextView.add(tvWheel03);
        mLeftWheelTextView.add(tvWheel04);
        mLeftWheelTextView.add(tvWheel07);
        mLeftWheelTextView.add(tvWheel08);
        mLeftWheelTextView.add(tvWheel11);
        mLeftWheelTextView.add(tvWheel12);
        mLeftWheelTextView.add(tvWheel15);
        mLeftWheelTextView.add(tvWheel16);
        mLeftWheelTextView.add(tvWheel19);
        mLeftWheelTextView.add(tvWheel20);
        mLeftWheelTextView.add(tvWheel23);
        mLeftWheelTextView.add(tvWheel24);
        mLeftWheelTextView.add(tvWheel27);
        mLeftWheelTextView.add(tvWheel28);
        mLeftWheelTextView.add(tvWheel31);
        mLeftWheelTextView.add(tvWheel32);
        mLeftWheelTextView.add(tvWheel35);
        mLeftWheelTextView.add(tvWheel36);

        mRightWheelTextView.add(tvWheel02);
        mRightWheelTextView.add(tvWheel05);
        mRightWheelTextView.add(tvWheel06);
        mRightWheelTextView.add(tvWheel09);
        mRightWheelTextView.add(tvWheel10);
        mRightWheelTextView.add(tvWheel13);
        mRightWheelTextView.add(tvWheel14);
        mRightWheelTextView.add(tvWheel17);
        mRightWheelTextView.add(tvWheel18);
        mRightWheelTextView.add(tvWheel21);
        mRightWheelTextView.add(tvWheel22);
        mRightWheelTextView.add(tvWheel25);
        mRightWheelTextView.add(tvWheel26);
        mRightWheelTextView.add(tvWheel29);
        mRightWheelTextView.add(tvWheel30);
        mRightWheelTextView.add(tvWheel33);
        mRightWheelTextView.add(tvWheel34);
        mRightWheelTextView.add(tvWheel37);
        mRightWheelTextView.add(tvWheel38);

        // Labels must be tagged before the timers start, because the rotation tasks consider only
        // labels whose WheelTireData tag is set.
        initialWheelView();
        // Both rotations run at once and then every 5000 ms, each on its own daemon timer thread.
        mLeftTimer.schedule(new LeftWheelStatusShowTimer(), 0, 5000);
        mRightTimer.schedule(new RightWheelStatusShowTimer(), 0, 5000);


        //region 設定ActionBar標題
        mCarName = doCarElement.DeviceId;
        mActivity.setCustomActionBarTitle(mCarName);
        //endregion

        mActivity.setDataTransferHandler(mWheel38Handler);

        mActivity.setOther(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSetting mFragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(mFragment);
            }
        });
    }


    /**
     * Refreshes all wheel state from the argument's TireList and the scan store. It runs from
     * initialView and on every resume, so each step either runs only on the first pass (capturing
     * tags) or rebuilds its state from scratch (backgrounds, text and click listeners).
     */
    private void initialWheelView() {
        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

        // Tags panel i with the tire whose Location is i + 1, so Location 1 goes to icl1 and
        // Location 2 to icl2; if several tires share a location, the last one in TireList wins.
        for (int i = 0; i < mGroupView.size(); i++) {

            for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {
                if (i == tedo.Location - 1) {
                    Wheel38DO doWheel = new Wheel38DO();
                    doWheel.doTireElement = tedo;
                    mGroupView.get(i).setTag(doWheel);
                }
            }

            // Runs for every panel, whether or not a tire matched its location.
            this.reset38WheelStatus(mGroupView.get(i));
        }

        for (final TextView tvLeft : mLeftWheelTextView) {
            // The wheel number is captured only on the first pass, because later passes may
            // replace the text with "?". For example, label 7 with no tire shows "?" but keeps "7"
            // in the tag, so it still matches if a tire at Location 7 appears later.
            if (tvLeft.getTag(R.id.WheelOrder) == null) {
                tvLeft.setTag(R.id.WheelOrder, tvLeft.getText().toString());
            }

            // The original background is captured once and put back at the start of every pass.
            // This clears any alert set earlier by this method, the handler or CheckTimerTask
            // before the status is checked again.
            Drawable dwbOriginalBackground = (Drawable) tvLeft.getTag(R.id.resourceDrawable);
            if (dwbOriginalBackground == null) {
                tvLeft.setTag(R.id.resourceDrawable, tvLeft.getBackground());
            }
            tvLeft.setBackground((Drawable) tvLeft.getTag(R.id.resourceDrawable));

            boolean isMatch = false;
            for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {

                // The first tire whose Location equals the label's number is used, and the loop
                // then breaks.
                if (Integer.parseInt(String.valueOf(tvLeft.getTag(R.id.WheelOrder))) == tedo.Location) {

                    Wheel38DO doWheelStore = (Wheel38DO) tvLeft.getTag(R.id.WheelTireData);
                    // An existing tag is reused, so the Wheel38DO and its TireElementDO, including
                    // the receive time written by the handler, carry over across refreshes; a new
                    // holder is made only on the first match.
                    if (doWheelStore == null) {
                        Wheel38DO doWheel = new Wheel38DO();
                        doWheel.doTireElement = tedo;
                        tvLeft.setTag(R.id.WheelTireData, doWheel);
                    }

                    Wheel38DO doWheelStore1 = (Wheel38DO) tvLeft.getTag(R.id.WheelTireData);
                    ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore1.doTireElement.SerialNumber);
                    // With no stored scan data the label keeps its original background; only
                    // stored data chooses between the alert and normal backgrounds.
                    if (edScanStoreData != null) {
                        if (edScanStoreData.IsStatusError) {
                            tvLeft.setBackgroundResource(R.drawable.bk_wheel_alert);
                        } else {
                            Drawable drawable = (Drawable) tvLeft.getTag(R.id.resourceDrawable);
                            if (drawable != null) {
                                tvLeft.setBackground(drawable);
                            }
                        }
                    }

                    isMatch = true;
                    break;
                }
            }

            // A label with no tire at its location loses any tag. It then shows "?" and is skipped
            // by the timers, by the handler and on tap.
            if (!isMatch) tvLeft.setTag(R.id.WheelTireData, null);


            if (tvLeft.getTag(R.id.WheelTireData) == null) {
                tvLeft.setText("?");
            } else {
                tvLeft.setText((String.valueOf(tvLeft.getTag(R.id.WheelOrder))));
            }

            // A tap shows this wheel in the left panel at once and retags the panel with its data.
            // The rotation cursor is not moved, so the next 5-second tick may switch the panel to
            // another wheel.
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag(R.id.WheelTireData) != null) {
                        mGroupView.get(0).setTag(view.getTag(R.id.WheelTireData));
                    }

                    final Wheel38DO doWheelStore = (Wheel38DO) tvLeft.getTag(R.id.WheelTireData);
                    // The toast appears both for a wheel with no tire and for a wheel whose serial
                    // has no stored reading.
                    if (doWheelStore != null) {
                        ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore.doTireElement.SerialNumber);
                        if (edScanStoreData != null) {

                            showSensorData(mGroupView.get(0), tvLeft, doCarElement, doWheelStore.doTireElement, edScanStoreData);
                            mGroupView.get(0).invalidate();

                        } else {
                            Toast.makeText(mActivity, R.string.not_receive_data, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mActivity, R.string.not_receive_data, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Mirrors the left loop for the right labels and panel 1.
        for (final TextView tvRight : mRightWheelTextView) {
            if (tvRight.getTag(R.id.WheelOrder) == null) {
                tvRight.setTag(R.id.WheelOrder, tvRight.getText().toString());
            }

            Drawable dwbOriginalBackground = (Drawable) tvRight.getTag(R.id.resourceDrawable);
            if (dwbOriginalBackground == null) {
                tvRight.setTag(R.id.resourceDrawable, tvRight.getBackground());
            }
            tvRight.setBackground((Drawable) tvRight.getTag(R.id.resourceDrawable));

            boolean isMatch = false;
            for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {

                if (Integer.parseInt(String.valueOf(tvRight.getTag(R.id.WheelOrder))) == tedo.Location) {

                    Wheel38DO doWheelStore = (Wheel38DO) tvRight.getTag(R.id.WheelTireData);
                    if (doWheelStore == null) {
                        Wheel38DO doWheel = new Wheel38DO();
                        doWheel.doTireElement = tedo;
                        tvRight.setTag(R.id.WheelTireData, doWheel);
                    }
                    Wheel38DO doWheelStore1 = (Wheel38DO) tvRight.getTag(R.id.WheelTireData);
                    ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore1.doTireElement.SerialNumber);
                    if (doWheelStore1 != null && edScanStoreData != null) {
                        if (edScanStoreData.IsStatusError) {
                            tvRight.setBackgroundResource(R.drawable.bk_wheel_alert);
                        } else {
                            Drawable drawable = (Drawable) tvRight.getTag(R.id.resourceDrawable);
                            if (drawable != null) {
                                tvRight.setBackground(drawable);
                            }
                        }
                    }
                    isMatch = true;
                    break;
                }
            }

            if (!isMatch) tvRight.setTag(R.id.WheelTireData, null);


            if (tvRight.getTag(R.id.WheelTireData) == null) {
                tvRight.setText("?");
            } else {
                tvRight.setText((String.valueOf(tvRight.getTag(R.id.WheelOrder))));
            }

            if (tvRight.getTag(R.id.WheelTireData) == null) {
                tvRight.setText("?");
            } else {
                tvRight.setText((String.valueOf(tvRight.getTag(R.id.WheelOrder))));
            }

            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag(R.id.WheelTireData) != null) {
                        mGroupView.get(1).setTag(view.getTag(R.id.WheelTireData));
                    }

                    final Wheel38DO doWheelStore = (Wheel38DO) tvRight.getTag(R.id.WheelTireData);
                    if (doWheelStore != null) {
                        ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore.doTireElement.SerialNumber);
                        if (edScanStoreData != null) {

                            showSensorData(mGroupView.get(1), tvRight, doCarElement, doWheelStore.doTireElement, edScanStoreData);
                            mGroupView.get(1).invalidate();

                        } else {
                            Toast.makeText(mActivity, R.string.not_receive_data, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mActivity, R.string.not_receive_data, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The stale check is scheduled only once, first at once and then every 10 seconds; later
        // refreshes keep the running timer.
        if (mCheckTimer == null) {
            mCheckTimer = new java.util.Timer(true);
            mCheckTimer.schedule(new CheckTimerTask(), 0, 10 * 1000);
        }
    }

    /**
     * Runs on a rotation timer thread: it reads the label's tire and stored reading there, then
     * posts the drawing to the UI thread. Callers must pass a label with a WheelTireData tag,
     * which both timers ensure by choosing only labels that had a tag and stored data. If the
     * reading is gone by now, nothing is drawn.
     */
    private void showScanData(final View mMonitorView,final TextView tvTargetWheel) {
        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);

        final  Wheel38DO doWheelStore = (Wheel38DO) tvTargetWheel.getTag(R.id.WheelTireData);
        final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
        final ScanDataDO.ElementDO edTargetScanStoreData = rsm.getScanData(doWheelStore.doTireElement.SerialNumber);
        if (edTargetScanStoreData != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSensorData(mMonitorView, tvTargetWheel, doCarElement, doWheelStore.doTireElement, edTargetScanStoreData);
                    mMonitorView.invalidate();
                }
            });
        }
    }

    /**
     * Fills a detail panel from one reading. When the reading's Major differs from the tire's
     * serial number, only the wheel number is set. IsValueCorrect starts true and is ANDed with
     * each check, so any decompression, pressure, temperature or low-battery failure turns the
     * panel's number badge red.
     */
    private void showSensorData(View vWheelStatus, TextView tvWheel, WebServiceDO.CarElementDO mCarDO, WebServiceDO.TireElementDO tedo, ScanDataDO.ElementDO data) {


        TextView tvWheelPressure = (TextView) vWheelStatus.findViewById(R.id.tvWheelPressure);
        TextView tvWheelTemp = (TextView) vWheelStatus.findViewById(R.id.tvWheelTemp);
        TextView tvInit = (TextView) vWheelStatus.findViewById(R.id.tvInit);

        ImageView ivConnectStatus = (ImageView) vWheelStatus.findViewById(R.id.ivConnectStatus);
        ImageView ivDecompressionStatus = (ImageView) vWheelStatus.findViewById(R.id.ivDecompressionStatus);
        ImageView ivPressureStatus = (ImageView) vWheelStatus.findViewById(R.id.ivPressureStatus);
        ImageView ivTempureStataus = (ImageView) vWheelStatus.findViewById(R.id.ivTempureStataus);
        ImageView ivBatteryStatus = (ImageView) vWheelStatus.findViewById(R.id.ivBatteryStatus);

        TextView tvNo = (TextView) vWheelStatus.findViewById(R.id.tvNo);
        tvNo.setText(tvWheel.getText().toString());
        if (tedo.SerialNumber.equals(data.Major)) {

            tvWheelPressure.setText(UnitConverter.toTargetPreasureUnitString(mCarDO, data.Pressure));
            // The raw pressure and temperature values are kept as tags next to their formatted
            // text.
            tvWheelPressure.setTag(data.Pressure);
            tvWheelTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(mCarDO, data.Temperature));
            tvWheelTemp.setTag(data.Temperature);
            boolean IsValueCorrect = true;
            tvInit.setText(UnitConverter.getTargetPreasureUnitString(mCarDO));

            if (data.IsDecompressionError) {

                ivDecompressionStatus.setImageResource(R.drawable.status_decompression_error);
                IsValueCorrect &= (data.IsDecompressionError == false);

            } else {

                ivDecompressionStatus.setImageResource(R.drawable.status_decompression_normal);
            }

            // Each matching reading also records its raw pressure on the wheel label under
            // WheelBeforDecomprass.
            tvWheel.setTag(R.id.WheelBeforDecomprass, data.Pressure);

            // Locations 1 and 2 are checked with the flag true and every other location with
            // false. The icon and text views go to the utility, and its returned result is ANDed
            // in.
            if (tedo.Location == 1 || tedo.Location == 2) {
                IsValueCorrect &= new CheckTireStatusUtility().checkPreasureStatus(mCarDO, true, data, ivPressureStatus, tvWheelPressure);
                IsValueCorrect &= new CheckTireStatusUtility().checkTempStatus(mCarDO, true, data, ivTempureStataus, tvWheelTemp);
            } else {
                IsValueCorrect &= new CheckTireStatusUtility().checkPreasureStatus(mCarDO, false, data, ivPressureStatus, tvWheelPressure);
                IsValueCorrect &= new CheckTireStatusUtility().checkTempStatus(mCarDO, false, data, ivTempureStataus, tvWheelTemp);
            }

            if (data.IsLowBattery) {

                IsValueCorrect &= false;
                ivBatteryStatus.setImageResource(R.drawable.status_battery_error);
            } else {
                ivBatteryStatus.setImageResource(R.drawable.status_battery_normal);
            }

            if (IsValueCorrect) {
                tvNo.getBackground().clearColorFilter();
            } else {

                // mutate gives this badge its own drawable state before tinting, so the red filter
                // is not shared with other views that use the same background resource.
                tvNo.getBackground().mutate();
                tvNo.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            }

            if (tedo != null) {
                java.util.Calendar cNow = Calendar.getInstance();
                // A tire counts as disconnected once it has a receive time older than 600,000 ms
                // (10 minutes). For example, last received at t = 1,000,000 ms, it becomes
                // disconnected after t = 1,600,000 ms; a TimeInMillion of 0 or less never triggers
                // this.
                if (tedo.TimeInMillion > 0 && (cNow.getTimeInMillis() > tedo.TimeInMillion + 10 * 60 * 1000)) {
                    ivConnectStatus.setImageResource(R.drawable.status_connect_error);
                    tvWheelPressure.setTextColor(Color.GRAY);
                    tvWheelTemp.setTextColor(Color.GRAY);
                } else {
                    ivConnectStatus.setImageResource(R.drawable.status_connect_normal);
                }
            }

            vWheelStatus.invalidate();
        }
    }
    //endregion

    //region Timer

    public class CheckTimerTask extends java.util.TimerTask {
        /**
         * Every 10 seconds, sets the alert background on each tagged label whose tire was last
         * received more than 10 minutes ago, using the same rule as showSensorData. It only sets
         * the alert: the handler may restore the background when that tire is received again, and
         * initialWheelView restores it on its next pass. Changes are posted to the UI thread
         * because this runs on the timer thread; with no panels, the task cancels its own timer.
         */
        @Override
        public void run() {

            if (mGroupView != null && mGroupView.size() > 0) {

                for (final TextView mTvLeft : mLeftWheelTextView) {

                    Wheel38DO w38do = (FragmentWheel38.Wheel38DO) mTvLeft.getTag(R.id.WheelTireData);
                    if (w38do != null) {

                        WebServiceDO.TireElementDO tedo = w38do.doTireElement;

                        if (tedo != null) {

                            java.util.Calendar cNow = Calendar.getInstance();
                            if (tedo.TimeInMillion > 0 && (cNow.getTimeInMillis() > tedo.TimeInMillion + 10 * 60 * 1000)) {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTvLeft.setBackgroundResource(R.drawable.bk_wheel_alert);
                                        mTvLeft.invalidate();
                                    }
                                });

                            }
                        }
                    }
                }

                for (final TextView mTvRight : mRightWheelTextView) {

                    Wheel38DO w38do = (FragmentWheel38.Wheel38DO) mTvRight.getTag(R.id.WheelTireData);
                    if (w38do != null) {

                        WebServiceDO.TireElementDO tedo = w38do.doTireElement;

                        if (tedo != null) {

                            java.util.Calendar cNow = Calendar.getInstance();
                            if (tedo.TimeInMillion > 0 && (cNow.getTimeInMillis() > tedo.TimeInMillion + 10 * 60 * 1000)) {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTvRight.setBackgroundResource(R.drawable.bk_wheel_alert);
                                        mTvRight.invalidate();
                                    }
                                });

                            }
                        }
                    }
                }

            } else {
                mCheckTimer.cancel();
            }
        }
    }

    /**
     * Every 5 seconds, picks the next left label to show in panel 0. Labels with a tag and stored
     * data are split by IsStatusError; if any are in error only those rotate, otherwise the normal
     * ones do, and with neither the panel is left unchanged. For example, with errors [3, 8, 12]
     * and 8 last shown, the index is (1 + 1) % 3 = 2, so wheel 12 is shown; the next tick gives (2
     * + 1) % 3 = 0, wheel 3.
     */
    public class LeftWheelStatusShowTimer extends java.util.TimerTask {

        @Override
        public void run() {

            ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

            List<TextView> lstTvErrorWheelId = new ArrayList<>();
            List<TextView> lstTvCurrectWheelId = new ArrayList<>();


            for (int i = 0; i < mLeftWheelTextView.size(); i++) {

                Wheel38DO doWheelStore = (Wheel38DO) mLeftWheelTextView.get(i).getTag(R.id.WheelTireData);

                if (doWheelStore != null) {

                    ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore.doTireElement.SerialNumber);
                    if (edScanStoreData != null) {

                        if (edScanStoreData.IsStatusError) {
                            lstTvErrorWheelId.add(mLeftWheelTextView.get(i));
                        } else {
                            lstTvCurrectWheelId.add(mLeftWheelTextView.get(i));
                        }
                    }
                }
            }

            if (lstTvErrorWheelId.size() == 0) {

                if (lstTvCurrectWheelId.size() != 0) {

                    // indexOf gives -1 when the cursor is still null or the remembered label has
                    // since left this list, so rotation restarts at index 0.
                    int iCurrectIndex = lstTvCurrectWheelId.indexOf(tvLeftCurrectWheel);
                    if (iCurrectIndex >= 0) {
                        tvLeftCurrectWheel = lstTvCurrectWheelId.get((iCurrectIndex + 1) % lstTvCurrectWheelId.size());
                    } else {
                        tvLeftCurrectWheel = lstTvCurrectWheelId.get(0);
                    }
                    showScanData(mGroupView.get(0), tvLeftCurrectWheel);
                }

            } else {

                int iErrorIndex = lstTvErrorWheelId.indexOf(tvLeftErrorWheel);

                if (iErrorIndex >= 0) {
                    tvLeftErrorWheel = lstTvErrorWheelId.get((iErrorIndex + 1) % lstTvErrorWheelId.size());
                } else {
                    tvLeftErrorWheel = lstTvErrorWheelId.get(0);
                }
                showScanData(mGroupView.get(0), tvLeftErrorWheel);
            }
        }
    }

    /**
     * Same rotation as LeftWheelStatusShowTimer over the right labels, using its own two cursors
     * and panel 1.
     */
    public class RightWheelStatusShowTimer extends java.util.TimerTask {

        @Override
        public void run() {

            ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

            List<TextView> lstTvErrorWheelId = new ArrayList<>();
            List<TextView> lstTvCurrectWheelId = new ArrayList<>();

            for (int i = 0; i < mRightWheelTextView.size(); i++) {

                Wheel38DO doWheelStore = (Wheel38DO) mRightWheelTextView.get(i).getTag(R.id.WheelTireData);

                if (doWheelStore != null) {

                    ScanDataDO.ElementDO edScanStoreData = rsm.getScanData(doWheelStore.doTireElement.SerialNumber);
                    if (edScanStoreData != null) {

                        if (edScanStoreData.IsStatusError) {
                            lstTvErrorWheelId.add(mRightWheelTextView.get(i));
                        } else {
                            lstTvCurrectWheelId.add(mRightWheelTextView.get(i));
                        }
                    }
                }
            }

            if (lstTvErrorWheelId.size() == 0) {

                if (lstTvCurrectWheelId.size() != 0) {

                    int iCurrectIndex = lstTvCurrectWheelId.indexOf(tvRightCurrectWheel);
                    if (iCurrectIndex >= 0) {
                        tvRightCurrectWheel = lstTvCurrectWheelId.get((iCurrectIndex + 1) % lstTvCurrectWheelId.size());
                    } else {
                        tvRightCurrectWheel = lstTvCurrectWheelId.get(0);
                    }
                    showScanData(mGroupView.get(1), tvRightCurrectWheel);
                }

            } else {

                int iErrorIndex = lstTvErrorWheelId.indexOf(tvRightErrorWheel);

                if (iErrorIndex >= 0) {
                    tvRightErrorWheel = lstTvErrorWheelId.get((iErrorIndex + 1) % lstTvErrorWheelId.size());
                } else {
                    tvRightErrorWheel = lstTvErrorWheelId.get(0);
                }
                showScanData(mGroupView.get(1), tvRightErrorWheel);
            }
        }
    }

    //endregion

    //region DataTransferHandler
    private Handler mWheel38Handler = new Handler() {
        // Handles what == 1 carrying a ScanDataDO.ElementDO. It finds the first label whose tire
        // serial equals the reading's Major and recolors it from the store's reading for that
        // serial, not from the message object. The original background comes back when there is no
        // stored reading or it is not in error; other message codes are ignored.
        @Override
        public void dispatchMessage(Message msg) {
            // super runs the normal dispatch first; the handling below then runs for every
            // message.
            super.dispatchMessage(msg);
            final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        final ScanDataDO.ElementDO data = (ScanDataDO.ElementDO) msg.obj;

                        for (TextView tvLeft : mLeftWheelTextView) {
                            final Wheel38DO w38do = (Wheel38DO) tvLeft.getTag(R.id.WheelTireData);
                            if (w38do != null) {

                                if (w38do.doTireElement.SerialNumber.equals(data.Major)) {

                                    // Refreshing the receive time resets the 10-minute disconnect
                                    // rule in CheckTimerTask and showSensorData for this tire.
                                    w38do.doTireElement.TimeInMillion = Calendar.getInstance().getTimeInMillis();
                                    ScanDataDO.ElementDO edStoreData = rsm.getScanData(w38do.doTireElement.SerialNumber);
                                    if (edStoreData != null && edStoreData.IsStatusError) {
                                        tvLeft.setBackgroundResource(R.drawable.bk_wheel_alert);
                                    } else {
                                        tvLeft.setBackground((Drawable) tvLeft.getTag(R.id.resourceDrawable));
                                    }

                                    tvLeft.invalidate();
                                    // return ends dispatch, so the right labels are searched only
                                    // when no left label matched.
                                    return;
                                }
                            }
                        }

                        for (TextView tvRight : mRightWheelTextView) {

                            final Wheel38DO w38do = (Wheel38DO) tvRight.getTag(R.id.WheelTireData);
                            if (w38do != null) {

                                if (w38do.doTireElement.SerialNumber.equals(data.Major)) {

                                    w38do.doTireElement.TimeInMillion = Calendar.getInstance().getTimeInMillis();
                                    ScanDataDO.ElementDO edStoreData = rsm.getScanData(w38do.doTireElement.SerialNumber);
                                    if (edStoreData != null && edStoreData.IsStatusError) {
                                        tvRight.setBackgroundResource(R.drawable.bk_wheel_alert);
                                    } else {
                                        tvRight.setBackground((Drawable) tvRight.getTag(R.id.resourceDrawable));
                                    }

                                    tvRight.invalidate();
                                    break;
                                }
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //endregion

    // region WheelTag Object

    public class Wheel38DO {
        /**
         * Holder for one tire's configuration, set as a tag on labels under WheelTireData and as a
         * panel's plain tag. Labels keep the same holder across refreshes, so TimeInMillion
         * written by the handler is what the stale check and showSensorData read.
         */
        public WebServiceDO.TireElementDO doTireElement;
    }
    // endregion
}
