/*
 * Watches the device light sensor while a push controller is registered and, in dim light, resets
 * that controller's exposure. register and unregister pair up through isRegistered. The listener
 * reads callback on every event, so after unregister no controller is reached.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.LogUtils;

public class LightSensorManager {

    private SensorManager sensorManager;

    private LightSensorListener lightListener;

    private static LightSensorManager instance;

    private LivePushController2 callback;

    private boolean isRegistered = false;

    private LightSensorManager() {
    }

    public static LightSensorManager getInstance() {

        if (instance == null) {
            instance = new LightSensorManager();
        }

        return instance;
    }

    /**
     * Repeated calls are ignored until unregister, so the first callback is kept. If the device
     * has no light sensor, the manager still counts as registered but no listener is attached.
     */
    public void register(LivePushController2 callback) {

        if (isRegistered) {
            return;
        }

        isRegistered = true;

        this.callback = callback;

        sensorManager = (SensorManager) LiveApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            lightListener = new LightSensorListener();
            sensorManager.registerListener(lightListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (!isRegistered || sensorManager == null) {
            return;
        }

        isRegistered = false;

        sensorManager.unregisterListener(lightListener);
        lightListener = null;

        callback = null;
    }

    private class LightSensorListener implements SensorEventListener {

        private float lux;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null || event.sensor == null) {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lux = event.values[0];

                LogUtils.logDebug("LightSensorManager", "mLux : " + lux);

                // Anything above 60 lux counts as bright and is left alone, while exactly 60 or
                // lower is dim. For example, 45 lux calls setExposure(0) and 80 lux does nothing.
                if (Float.compare(lux, 60) > 0) {
                    LogUtils.logDebug("LightSensorManager", "光线强度强!");
                    return;
                }

                LogUtils.logDebug("LightSensorManager", "光线强度弱!");

                // Skips the exposure change while the controller is switching cameras.
                if (callback == null || callback.isSwitchingCamera()) {
                    return;
                }
                callback.setExposure(0);

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

}
