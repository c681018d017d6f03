package com.example.lupingshenqi.tools;

import android.content.Context;

import com.example.lupingshenqi.root.RootChecker;

/**
 * The speed tool's state: the speed value with its steps (1, or 0.1 in gradual mode) and the
 * speed-up switch. A speed takes effect by running the speedman binary as root; 0 is normal speed.
 */
public class SpeedController {
    /**
     * Speeds are clamped to the range -10 to 10.
     */
    private static final float MAX_SPEED = 10.0f;
    private static final float MIN_SPEED = -10.0f;

    private Context context;
    private float currentSpeed;
    private boolean gradualMode;
    private boolean speedUpEnabled;
    private SpeedListener listener;

    public interface SpeedListener {
        void onSpeedValueChanged(String value);

        void onSpeedUpChanged(boolean isSpeedUp);
    }

    public SpeedController(Context context) {
        this.context = context;
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(float speed) {
        // Rounded to one decimal so repeated 0.1 steps show 0.3, not 0.30000001.
        currentSpeed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, Math.round(speed * 10) / 10.0f));
        if (listener != null) {
            listener.onSpeedValueChanged(String.valueOf(currentSpeed));
        }
    }

    private float getStep() {
        // A step of 0.1 in gradual mode, 1 otherwise.
        return gradualMode ? 0.1f : 1.0f;
    }

    public void speedUp() {
        // Only the value changes here. applyCurrentSpeed makes it take effect.
        setCurrentSpeed(currentSpeed + getStep());
    }

    public void slowDown() {
        setCurrentSpeed(currentSpeed - getStep());
    }

    // Flips the gradual mode and returns the new mode.
    public boolean toggleGradualMode() {
        gradualMode = !gradualMode;
        return gradualMode;
    }

    /**
     * Turning speed-up on applies the current speed, turning it off goes back to normal speed.
     */
    public void setSpeedUpEnabled(boolean enabled) {
        speedUpEnabled = enabled;
        // Whether the command succeeded is not checked; the listener is told either way.
        applySpeed(enabled ? currentSpeed : 0.0f);
        if (listener != null) {
            listener.onSpeedUpChanged(enabled);
        }
    }

    // A changed value only takes effect while speed-up is on.
    public void applyCurrentSpeed() {
        if (speedUpEnabled) {
            applySpeed(currentSpeed);
        }
    }

    private boolean applySpeed(float speed) {
        String speedmanPath = context.getFilesDir().getPath() + "/speedman";
        // Runs, for example, "<files dir>/speedman 2.0". Returns true only when the command exits
        // with 0.
        return RootChecker.getInstance().execCommand(speedmanPath + " " + speed);
    }
}
