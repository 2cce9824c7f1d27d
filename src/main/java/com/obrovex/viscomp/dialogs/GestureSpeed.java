/*
 * Estimates vertical speed from successive Y samples, smoothing it with an exponential average.
 * Two-slot histories of time and coordinate are seeded by reset; addData measures against the
 * newest slot, or the older one when isPrevious, then shifts the new sample in. getSpeed clamps
 * the result to plus or minus 1.2 times density, then scales small values up past 20.
 */
package com.obrovex.viscomp.dialogs;

import com.obrovex.utils.MainLog;

public class GestureSpeed {

        private static final String TAG = "speedY";

        /**
         * Smoothed speed, positive when Y decreases; it is in coordinate units per second when
         * times are in milliseconds.
         */
        private int speed = 0;
        /**
         * Index 0 holds the newest sample and index 1 the one before it.
         */
        private final long[] lastEventTime = new long[2];
        private final int[] lastCoord = new int[2];

        private void log(String m) {
            log(m, false);
        }

        public void addData(int _lastMotionY, long _eventTime, boolean isPrevious) {

            long _time = isPrevious?lastEventTime[1]:lastEventTime[0];
            long _prevCoord = isPrevious?lastCoord[1]:lastCoord[0];

            long _interval = _eventTime - _time;
            // A zero or negative interval gives velocity 0 instead of dividing by zero.
            int _velocity = _interval <= 0 ? 0 : (int) ((_prevCoord - _lastMotionY) * 1000.0f / _interval);
            // 80% new and 20% old; for example, speed 100, previous Y 500, new Y 480 and interval
            // 10 give velocity 2000 and speed 1620.
            speed = (int) (0.2f * speed + 0.8f * _velocity);
            // A zero result becomes +1 or -1 by direction so the sign survives; no movement counts
            // as +1.
            if (speed == 0 && _prevCoord - _lastMotionY >= 0) speed = 1;
            else if (speed == 0 && _prevCoord - _lastMotionY < 0) speed = -1;

            lastEventTime[1] = lastEventTime[0];
            lastEventTime[0] = _eventTime;
            lastCoord[1] = lastCoord[0];
            lastCoord[0] = _lastMotionY;
        }

        public int getSpeed(int density) {
            int s = speed;

            // With density 160 the limit is 192.
            if (s > 1.2f * density) {
                s = (int) (1.2f * density);
            }
            if (s < -1.2f * density)
                s = (int) (-1.2f * density);

            // Each pass truncates to int, so s = 1 goes 2, 4, 8, 16, 33.
            while (s < 20 && s > -20)
                s *= 2.1f;

            return s;
        }

        /**
         * Both slots get the same sample, so the next addData measures from this point.
         */
        public void reset(int _lastMotionY, long _eventTime) {
            speed = 0;
            lastEventTime[1] = _eventTime;
            lastEventTime[0] = _eventTime;

            lastCoord[1] = _lastMotionY;
            lastCoord[0] = _lastMotionY;
        }

        private void log(String m, boolean e) {
            MainLog.logMessage(TAG, m, e);
        }
    }
