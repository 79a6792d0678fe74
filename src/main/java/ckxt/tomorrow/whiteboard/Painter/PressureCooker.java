package ckxt.tomorrow.whiteboard.Painter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Normalises finger pressure. Touch screens report finger pressure in a narrow, device-specific
 * range well below 1, so the raw value is divided by the largest pressure seen so far. The result
 * lies in (0, 1]; the firmest touch gives 1. The largest value is kept in preferences so the
 * calibration carries over to later boards.
 */
public class PressureCooker {
    private static final String PREFS = "pressure_cooker";
    private static final String KEY_MAX = "max";

    private final SharedPreferences mPrefs;
    private float mMax;

    public PressureCooker(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mMax = mPrefs.getFloat(KEY_MAX, 0f);
    }

    /**
     * @param pressure raw pressure from the MotionEvent
     * @return pressure scaled to 0..1; a zero or negative raw value gives 0
     */
    public float getAdjustedPressure(float pressure) {
        if (pressure <= 0)
            return 0;
        if (pressure > mMax) {
            mMax = pressure;
            mPrefs.edit().putFloat(KEY_MAX, mMax).apply();
        }
        return pressure / mMax;
    }
}
