/*
 * Accelerometer listener that converts each reading to a force in G and reports counted shakes to
 * one OnShakeListener. Readings within half a second of the last counted shake are ignored, and a
 * pause of more than three seconds restarts the count at one.
 */
package com.zallalio.ventasnudito.classes;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

//Detecta sacudidas del dispositivo con el acelerómetro
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F; //Fuerza (en G) que cuenta como sacudida
    private static final int SHAKE_SLOP_TIME_MS = 500; //Lecturas más cercanas son la misma sacudida
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000; //Después de este tiempo la cuenta vuelve a empezar

    private OnShakeListener mListener;
    /**
     * Starting at minus the reset time lets the very first strong reading pass the slop check and
     * begin a fresh count.
     */
    private long mShakeTimestamp = -SHAKE_COUNT_RESET_TIME_MS;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No se usa
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Cerca de 1 sin movimiento (solo la gravedad)
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = SystemClock.elapsedRealtime();
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            // Three shakes each under three seconds apart report 1, 2 and 3.
            mListener.onShake(mShakeCount);
        }
    }
}
