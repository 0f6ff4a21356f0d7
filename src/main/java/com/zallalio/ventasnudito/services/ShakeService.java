/*
 * Listens for shakes only while the service is alive. onCreate registers a shake detector on the
 * default accelerometer and onDestroy removes it. Each shake the detector reports, whatever its
 * count, opens the inventory screen through FunctionsApp.
 */
package com.zallalio.ventasnudito.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.zallalio.ventasnudito.application.FunctionsApp;
import com.zallalio.ventasnudito.classes.ShakeDetector;

//Servicio que, mientras corre, abre el Inventario al sacudir el dispositivo
public class ShakeService extends Service {

    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer; the test adds one to
        // the sensor manager before opening the screen.
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // The shake count is ignored, and every shake builds a new FunctionsApp on the service
        // context.
        mShakeDetector.setOnShakeListener(count -> new FunctionsApp(this).goInventoryActivity());
        // SENSOR_DELAY_UI sets how often the detector receives readings.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate; without it the sensor manager would keep the
        // detector, and shakes would still open the inventory after the service stops.
        mSensorManager.unregisterListener(mShakeDetector);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }
}
