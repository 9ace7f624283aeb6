/*
 * Plain stand-in for the vendor's native ECG library (com.bltech EcgNative, a JNI .so that is not
 * available), written for this project in Java with the same static methods. It is NOT the
 * vendor's algorithm: it runs simple, documented computations on the samples it gets.
 *
 * Samples are taken at 250 Hz. Filtering: a moving average over one mains period (250 / the
 * mains frequency given to EcgIni, 5 samples at 50 Hz) removes mains hum, and a slow running
 * baseline is subtracted. R-peaks are found where the filtered signal rises above half of its
 * decaying peak envelope, at least 0.25 s after the previous peak. Heart rate and HRV figures
 * come from the intervals between R-peaks (RR).
 */
package com.bltech.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EcgNative {

    private static final int SAMPLE_RATE = 250;
    /** Filtered samples handed out per EcgProcessData batch. */
    private static final int BATCH_SIZE = 500;
    /** Gain of the filtered output (callers divide the output by 64). */
    private static final int OUTPUT_GAIN = 8;
    /** A heart rate is reported only while the last R-peak is newer than this. */
    private static final int MAX_BEAT_AGE = 3 * SAMPLE_RATE;

    private static int mainsHz = 50;
    private static Filter liveFilter = new Filter(mainsHz);
    private static PeakDetector liveDetector = new PeakDetector();
    private static final short[] batch = new short[BATCH_SIZE];
    private static int batchCount;
    private static int heartRate;

    /** Resets the live processing; the argument is the mains frequency in Hz (e.g. 50). */
    public static synchronized void EcgIni(int frequency) {
        mainsHz = frequency;
        liveFilter = new Filter(frequency);
        liveDetector = new PeakDetector();
        batchCount = 0;
        heartRate = 0;
    }

    /**
     * Adds one sample. Returns the heart rate (beats per minute) from the last RR interval, or 0
     * while none can be computed (fewer than two R-peaks, or no R-peak for 3 seconds).
     */
    public static synchronized int EcgInserData(short sample) {
        int filtered = liveFilter.next(sample);
        if (batchCount < BATCH_SIZE) {
            batch[batchCount++] = clampToShort(filtered * OUTPUT_GAIN);
        }
        int rr = liveDetector.next(filtered);
        if (rr > 0) {
            heartRate = Math.round(60f * SAMPLE_RATE / rr);
        }
        if (liveDetector.samplesSinceLastPeak() > MAX_BEAT_AGE) {
            heartRate = 0;
        }
        return heartRate;
    }

    /**
     * When BATCH_SIZE filtered samples are ready, copies them into out, puts the current heart
     * rate into heartRateOut[0] and returns 1; otherwise returns 0.
     */
    public static synchronized int EcgProcessData(short[] out, short[] heartRateOut) {
        if (batchCount < BATCH_SIZE) {
            return 0;
        }
        System.arraycopy(batch, 0, out, 0, Math.min(out.length, BATCH_SIZE));
        batchCount = 0;
        if (heartRateOut != null && heartRateOut.length > 0) {
            heartRateOut[0] = (short) heartRate;
        }
        return 1;
    }

    /** The device's byte coding is unknown here, so a byte is passed on as is. */
    public static byte decode_raw(byte value) {
        return value;
    }

    /**
     * Analyses a recorded file of raw sample bytes (one byte per sample, as written by the
     * measuring screens) and returns the LF/HF ratio of the RR intervals.
     * result: [0] mental stress 1..100 (from LF/HF), [1] body stress 1..100 (from RMSSD),
     * [2] RMSSD in ms, [3] stress resistance 1..100 (from SDNN), [4] heart age group 1..5
     * (from SDNN, 1 = youngest), [5] mean heart rate in bpm.
     * flags (counts): [0] irregular rhythm, [1] tachycardia, [2] bradycardia, [3] pause,
     * [4] missed beat, [7] premature beat; the other slots stay 0.
     * With fewer than 10 usable RR intervals, or a file that cannot be read, both arrays are
     * left all 0 and 0 is returned.
     */
    public static synchronized float HRV_des(String path, int[] result, int[] flags) {
        fill(result, 0);
        fill(flags, 0);
        byte[] raw;
        try {
            raw = readFile(path);
        } catch (IOException e) {
            return 0;
        }
        Filter filter = new Filter(mainsHz);
        PeakDetector detector = new PeakDetector();
        List<Float> allRr = new ArrayList<Float>();
        for (byte b : raw) {
            int sample = (decode_raw(b) & 0xff) << 3;
            int rr = detector.next(filter.next(sample));
            if (rr > 0) {
                allRr.add(rr * 1000f / SAMPLE_RATE);
            }
        }
        List<Float> rrMs = new ArrayList<Float>();
        for (float rr : allRr) {
            if (rr >= 300 && rr <= 2000) {
                rrMs.add(rr);
            }
        }
        if (rrMs.size() < 10) {
            return 0;
        }

        double mean = 0;
        for (float rr : rrMs) {
            mean += rr;
        }
        mean /= rrMs.size();
        double variance = 0;
        double successive = 0;
        for (int i = 0; i < rrMs.size(); i++) {
            variance += (rrMs.get(i) - mean) * (rrMs.get(i) - mean);
            if (i > 0) {
                double d = rrMs.get(i) - rrMs.get(i - 1);
                successive += d * d;
            }
        }
        double sdnn = Math.sqrt(variance / rrMs.size());
        double rmssd = Math.sqrt(successive / (rrMs.size() - 1));
        List<Float> sorted = new ArrayList<Float>(rrMs);
        Collections.sort(sorted);
        double median = sorted.get(sorted.size() / 2);
        float lfHf = lfHfRatio(rrMs);
        int meanHeartRate = (int) Math.round(60000 / mean);

        set(result, 0, clamp((int) Math.round(100 * lfHf / (1 + lfHf)), 1, 100));
        set(result, 1, clamp((int) Math.round(100 - rmssd), 1, 100));
        set(result, 2, Math.max(1, (int) Math.round(rmssd)));
        set(result, 3, clamp((int) Math.round(sdnn), 1, 100));
        set(result, 4, sdnn >= 100 ? 1 : sdnn >= 70 ? 2 : sdnn >= 50 ? 3 : sdnn >= 30 ? 4 : 5);
        set(result, 5, meanHeartRate);

        int irregular = 0, pauses = 0, missed = 0, premature = 0;
        for (int i = 0; i < allRr.size(); i++) {
            float rr = allRr.get(i);
            if (i > 0 && Math.abs(rr - allRr.get(i - 1)) > 0.2 * median) {
                irregular++;
            }
            if (rr > 2000) {
                pauses++;
            } else if (rr > 1.8 * median) {
                missed++;
            } else if (rr < 0.8 * median) {
                premature++;
            }
        }
        set(flags, 0, irregular);
        set(flags, 1, meanHeartRate > 100 ? 1 : 0);
        set(flags, 2, meanHeartRate < 60 ? 1 : 0);
        set(flags, 3, pauses);
        set(flags, 4, missed);
        set(flags, 7, premature);
        return lfHf;
    }

    /**
     * LF (0.04-0.15 Hz) over HF (0.15-0.4 Hz) power of the RR series, resampled at 4 Hz by linear
     * interpolation, mean removed, power taken from a plain discrete Fourier transform.
     */
    private static float lfHfRatio(List<Float> rrMs) {
        final double step = 0.25;
        double[] times = new double[rrMs.size()];
        double t = 0;
        for (int i = 0; i < rrMs.size(); i++) {
            t += rrMs.get(i) / 1000.0;
            times[i] = t;
        }
        int n = (int) ((times[times.length - 1] - times[0]) / step) + 1;
        double[] series = new double[n];
        double sum = 0;
        int j = 0;
        for (int k = 0; k < n; k++) {
            double at = times[0] + k * step;
            while (j < times.length - 2 && times[j + 1] < at) {
                j++;
            }
            double span = times[j + 1] - times[j];
            double part = span > 0 ? (at - times[j]) / span : 0;
            series[k] = rrMs.get(j) + part * (rrMs.get(j + 1) - rrMs.get(j));
            sum += series[k];
        }
        double mean = sum / n;
        double lf = 0, hf = 0;
        double duration = n * step;
        for (int bin = 1; bin < n / 2; bin++) {
            double frequency = bin / duration;
            if (frequency < 0.04 || frequency >= 0.4) {
                continue;
            }
            double re = 0, im = 0;
            for (int k = 0; k < n; k++) {
                double angle = 2 * Math.PI * bin * k / n;
                re += (series[k] - mean) * Math.cos(angle);
                im -= (series[k] - mean) * Math.sin(angle);
            }
            double power = re * re + im * im;
            if (frequency < 0.15) {
                lf += power;
            } else {
                hf += power;
            }
        }
        return hf > 0 ? (float) (lf / hf) : 0;
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void fill(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = value;
            }
        }
    }

    private static void set(int[] array, int index, int value) {
        if (array != null && index < array.length) {
            array[index] = value;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static short clampToShort(int value) {
        return (short) clamp(value, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /** Mains moving average followed by subtraction of a slow running baseline. */
    private static class Filter {
        private final int[] window;
        private int position;
        private int filled;
        private long sum;
        private double baseline;

        Filter(int mainsFrequency) {
            int length = mainsFrequency > 0 ? Math.round((float) SAMPLE_RATE / mainsFrequency) : 1;
            window = new int[Math.max(1, length)];
        }

        int next(int sample) {
            sum += sample - window[position];
            window[position] = sample;
            position = (position + 1) % window.length;
            if (filled < window.length) {
                filled++;
            }
            double smoothed = (double) sum / filled;
            if (filled == 1) {
                baseline = smoothed;
            }
            baseline += (smoothed - baseline) / (0.7 * SAMPLE_RATE);
            return (int) Math.round(smoothed - baseline);
        }
    }

    /** Finds R-peaks; next() returns the RR interval in samples when a peak completes, else 0. */
    private static class PeakDetector {
        private static final int REFRACTORY = SAMPLE_RATE / 4;
        private static final double MIN_ENVELOPE = 8;
        private double envelope;
        private long index = -1;
        private long lastPeak = -1;
        private long candidate = -1;
        private int candidateValue;

        int next(int value) {
            index++;
            envelope = Math.max(Math.abs(value), envelope * (1 - 1.0 / (2 * SAMPLE_RATE)));
            double threshold = envelope / 2;
            boolean above = envelope > MIN_ENVELOPE && value > threshold;
            if (candidate >= 0) {
                if (above) {
                    if (value > candidateValue) {
                        candidate = index;
                        candidateValue = value;
                    }
                    return 0;
                }
                long peak = candidate;
                candidate = -1;
                int rr = lastPeak >= 0 ? (int) (peak - lastPeak) : 0;
                lastPeak = peak;
                return rr;
            }
            if (above && (lastPeak < 0 || index - lastPeak > REFRACTORY)) {
                candidate = index;
                candidateValue = value;
            }
            return 0;
        }

        long samplesSinceLastPeak() {
            return lastPeak < 0 ? Long.MAX_VALUE : index - lastPeak;
        }
    }
}
