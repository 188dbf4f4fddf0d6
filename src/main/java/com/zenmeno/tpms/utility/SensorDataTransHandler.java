/*
 * Updates tire status views when sensor readings arrive as messages. A background timer greys out
 * tires that have gone silent and makes a single spoken announcement once all tires are normal.
 * Each tire view carries its TireElementDO as its tag: dispatchMessage matches a reading's Major
 * to that tag's SerialNumber, fills in pressure and temperature, runs the status checks and writes
 * the time and result back onto the tag. The timer task reads those same tags every ten seconds,
 * so both share the tire objects and GlobalParams.IsAllWheelCorrectBroadcast.
 * disableCheckConnectStatus stops the timer.
 */
package com.zenmeno.tpms.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.MainActivity;
import com.zenmeno.tpms.app.R;
import com.zenmeno.tpms.data.ScanDataDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SensorDataTransHandler extends Handler
{
    /**
     * Tire views whose tags hold TireElementDO objects; index i here matches index i in
     * mGroupWheelView.
     */
    private ArrayList<View> mGroupView;
    /**
     * Optional. When it is set, entry i is tinted and invalidated together with mGroupView entry
     * i, so this list must be at least as long as mGroupView.
     */
    private ArrayList<TextView> mGroupWheelView;
    private ArrayList<TextView> mTireLeftGroupView;
    private ArrayList<TextView> mTireRightGroupView;
    private WebServiceDO.CarElementDO mCarDO;
    /**
     * Daemon timer, so it does not keep the process alive; disableCheckConnectStatus sets it to
     * null.
     */
    private Timer mCheckTimer = new Timer(true);
    private Context mContext = null;


    /**
     * The connection check starts immediately, so the views and car passed in must already be set
     * up.
     */
    public SensorDataTransHandler(Context context, ArrayList<View> GroupView, WebServiceDO.CarElementDO CarDO)
    {
        mGroupView = GroupView;
        mCarDO = CarDO;
        mContext = context;
        enableCheckConnectStatus(context);
    }

    public SensorDataTransHandler(Context context, ArrayList<View> GroupView, ArrayList<TextView> GroupWheelView, WebServiceDO.CarElementDO CarDO)
    {
        mGroupView = GroupView;
        mCarDO = CarDO;
        mContext = context;
        mGroupWheelView = GroupWheelView;
        enableCheckConnectStatus(context);
    }

    /**
     * mGroupWheelView stays null here, so only the tire views themselves are recoloured.
     */
    public SensorDataTransHandler(Context context, ArrayList<View> GroupView, ArrayList<TextView> TireLeftGroupView, ArrayList<TextView> TireRightGroupView, WebServiceDO.CarElementDO CarDO)
    {
        mGroupView = GroupView;
        mCarDO = CarDO;
        mTireLeftGroupView = TireLeftGroupView;
        mContext = context;
        enableCheckConnectStatus(context);
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        // Normal Handler dispatch runs first, and then the reading handling below runs for every
        // message.
        super.dispatchMessage(msg);

        // Only data messages carrying a ScanDataDO.ElementDO are handled; all other messages are
        // ignored here.
        if(msg.what == GlobalParams.HANDLER_DATA && msg.obj != null){
            ScanDataDO.ElementDO data = (ScanDataDO.ElementDO) msg.obj;
            // Views are checked in order, untagged ones are skipped, and handling stops at the
            // first tire whose SerialNumber equals the reading's Major.
            for(int i=0; i<mGroupView.size(); i++) {
                View vWheelStatus = mGroupView.get(i);
                WebServiceDO.TireElementDO tedo = (WebServiceDO.TireElementDO) vWheelStatus.getTag();
                if (tedo == null)
                    continue;

                if (tedo.SerialNumber.equals(data.Major)) {
                    TextView tvWheelPressure = (TextView) vWheelStatus.findViewById(R.id.tvWheelPressure);
                    TextView tvWheelTemp = (TextView) vWheelStatus.findViewById(R.id.tvWheelTemp);
                    TextView tvInit = (TextView) vWheelStatus.findViewById(R.id.tvInit);
                    final ImageView ivConnectStatus = (ImageView) vWheelStatus.findViewById(R.id.ivConnectStatus);
                    ImageView ivDecompressionStatus = (ImageView) vWheelStatus.findViewById(R.id.ivDecompressionStatus);
                    ImageView ivPressureStatus = (ImageView) vWheelStatus.findViewById(R.id.ivPressureStatus);
                    ImageView ivTempureStataus = (ImageView) vWheelStatus.findViewById(R.id.ivTempureStataus);
                    ImageView ivBatteryStatus = (ImageView) vWheelStatus.findViewById(R.id.ivBatteryStatus);
                    TextView tvNo = (TextView) vWheelStatus.findViewById(R.id.tvNo);

                    if (tedo.SerialNumber.equals(data.Major)) {

                        tvWheelPressure.setText(UnitConverter.toTargetPreasureUnitString(mCarDO, data.Pressure));
                        tvWheelTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(mCarDO, data.Temperature));
                        tvWheelTemp.setTag(data.Temperature);
                        boolean IsValueCorrect = true;

                        tvInit.setText(UnitConverter.getTargetPreasureUnitString(mCarDO));


                        // The pressure tag starts out null, so the first reading only stores its
                        // pressure there and skips the decompression check; later readings run
                        // checkDecompression.
                        if (tvWheelPressure.getTag() != null) {
                            // Each result is combined with the non-short-circuit &, so every
                            // remaining check still runs and updates its icon even after one has
                            // failed.
                            IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkDecompression(tvWheelPressure, ivDecompressionStatus, data);
                        } else {
                            tvWheelPressure.setTag(data.Pressure);
                        }


                        // CarType and the tire's Location decide the flag passed to the checks.
                        // Type 2.0 passes true for Location 1 and false for 2; type 3.2 passes
                        // true only for Location 1; types 3.1, 4.0, 6.1 and 6.2 pass true for
                        // Locations 1 and 2. Other car types, and type 2.0 tires at other
                        // locations, skip the pressure and temperature checks.
                        if (mCarDO.CarType == 2.0) {
                            if (tedo.Location == 1) {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, true, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, true, data, ivTempureStataus, tvWheelTemp);
                            }
                            if (tedo.Location == 2) {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, false, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, false, data, ivTempureStataus, tvWheelTemp);
                            }
                        } else if (mCarDO.CarType == 3.2) {
                            if (tedo.Location == 1) {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, true, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, true, data, ivTempureStataus, tvWheelTemp);
                            } else {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, false, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, false, data, ivTempureStataus, tvWheelTemp);
                            }
                        } else if (mCarDO.CarType == 3.1 || mCarDO.CarType == 4.0 || mCarDO.CarType == 6.1 || mCarDO.CarType == 6.2) {
                            if (tedo.Location == 1 || tedo.Location == 2) {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, true, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, true, data, ivTempureStataus, tvWheelTemp);
                            } else {
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkPreasureStatus(mCarDO, false, data, ivPressureStatus, tvWheelPressure);
                                IsValueCorrect = IsValueCorrect & new CheckTireStatusUtility().checkTempStatus(mCarDO, false, data, ivTempureStataus, tvWheelTemp);
                            }
                        }


                        // A low battery marks the tire as not correct, whatever the other checks
                        // returned.
                        if (data.IsLowBattery) {
                            IsValueCorrect = IsValueCorrect & false;
                            ivBatteryStatus.setImageResource(R.drawable.status_battery_error);
                        } else {
                            IsValueCorrect = IsValueCorrect & true;
                            ivBatteryStatus.setImageResource(R.drawable.status_battery_normal);
                        }

                        // The number label, and the matching wheel label if there is one, turn red
                        // when any check failed and lose the tint otherwise. mutate() keeps the
                        // tint from spreading to other views that share the same drawable.
                        if (IsValueCorrect) {
                            tvNo.getBackground().clearColorFilter();

                            if (mGroupWheelView != null) {
                                mGroupWheelView.get(i).getBackground().clearColorFilter();
                            }
                        } else {
                            tvNo.getBackground().mutate();
                            tvNo.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

                            if (mGroupWheelView != null) {
                                mGroupWheelView.get(i).getBackground().mutate();
                                mGroupWheelView.get(i).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        // Readings stamped 0 are never treated as stale. For example, a
                        // TimeInMillion of 1,000,000 becomes stale once the current time passes
                        // 1,600,000.
                        Calendar cNow = Calendar.getInstance();

                        // 超過10分鐘沒有收到數據，判為斷線
                        if (data.TimeInMillion > 0 && cNow.getTimeInMillis() > (data.TimeInMillion + 600000L)) {
                            ivConnectStatus.setImageResource(R.drawable.status_connect_error);
                            tvWheelPressure.setTextColor(Color.GRAY);
                            tvWheelTemp.setTextColor(Color.GRAY);

                            // Setting the flag here stops the timer task from making its
                            // all-correct announcement.
                            GlobalParams.IsAllWheelCorrectBroadcast = true;
                        } else {
                            // The receive icon is shown, then a Handler on this thread resets it
                            // to normal after 500 ms, so the icon blinks once per reading.
                            ivConnectStatus.setImageResource(R.drawable.status_connect_receive);


                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ivConnectStatus.setImageResource(R.drawable.status_connect_normal);
                                }
                            };
                            handler.postDelayed(runnable, 500);

                        }
                        vWheelStatus.invalidate();

                        if (mGroupWheelView != null) {
                            mGroupWheelView.get(i).invalidate();
                        }
                        // The tag object is updated so the timer task sees the latest time and
                        // status, and the return stops processing after the first matching tire.
                        tedo.TimeInMillion = data.TimeInMillion;
                        tedo.IsStatusNormal = IsValueCorrect;

                        return;

                    }
                }
            }
        }
    }

    /**
     * 表示Device Connect後，多久收不到訊號，會判為感應器沒有數據
     */
    private void enableCheckConnectStatus(Context context){
        //10秒檢查一次連線狀況
        mCheckTimer.schedule(new CheckTimerTask(context), 0, 10 * 1000);
    }

    /**
     * mCheckTimer is null afterwards, so this must be called only once.
     */
    public void disableCheckConnectStatus(){
        mCheckTimer.cancel();
        mCheckTimer.purge();
        mCheckTimer = null;
    }

    /**
     * Runs on the timer's background thread, so view changes are posted with runOnUiThread. The
     * context must be an Activity, and must be a MainActivity for the announcement.
     */
    public class CheckTimerTask extends TimerTask
    {
        public Context mContext;
        public CheckTimerTask(Context context){
            mContext = context;
        }

        @Override
        public void run()
        {
            if(mGroupView != null && mGroupView.size() > 0){
                int iTotalWheelCount = 0;
                int iCorrectWheelCount = 0;

                for(final View vWheelStatus : mGroupView){
                    WebServiceDO.TireElementDO tedo = (WebServiceDO.TireElementDO)vWheelStatus.getTag();
                    if(tedo != null){
                        Calendar cNow = Calendar.getInstance();

                        // Uses the same ten-minute staleness rule as dispatchMessage.
                        if(tedo.TimeInMillion > 0 && cNow.getTimeInMillis() > (tedo.TimeInMillion + 600000L)){
                            //update views on main thread
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    ImageView ivConnectStatus = (ImageView) vWheelStatus.findViewById(R.id.ivConnectStatus);
                                    TextView tvWheelPressure = (TextView) vWheelStatus.findViewById(R.id.tvWheelPressure);
                                    TextView tvWheelTemp = (TextView) vWheelStatus.findViewById(R.id.tvWheelTemp);

                                    ivConnectStatus.setImageResource(R.drawable.status_connect_error);
                                    tvWheelPressure.setTextColor(Color.GRAY);
                                    tvWheelTemp.setTextColor(Color.GRAY);
                                    vWheelStatus.invalidate();
                                }
                            });
                        }

                        // A tire counts as correct only if its last status was normal and its
                        // serial number is not empty; every tagged tire counts toward the total.
                        if(tedo.IsStatusNormal && !tedo.SerialNumber.equals("")){
                            iCorrectWheelCount++;
                        }
                        iTotalWheelCount++;
                    }
                }

                // The correct count never exceeds the total, so >= holds only when every tagged
                // tire is correct. For example, with 4 tagged tires all normal, 4 >= 4, and if the
                // flag is false the message is spoken and the flag set. This class never sets the
                // flag back to false.
                if(iCorrectWheelCount >= iTotalWheelCount){
                    if(!GlobalParams.IsAllWheelCorrectBroadcast && iTotalWheelCount > 0 && iCorrectWheelCount > 0){
                        //TTS play message
                        ((MainActivity)mContext).speakMessage(mContext, mContext.getString(R.string.all_tire_correct));

                        GlobalParams.IsAllWheelCorrectBroadcast = true;
                    }
                }
            }
            else{
                //沒有View時停止檢查
                mCheckTimer.cancel();
            }
        }
    }


}
