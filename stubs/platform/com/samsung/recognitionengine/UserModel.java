package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stands in for the signature engine's user model: the reference signatures of one writer. A
 * signature is kept as a template: its points, strokes joined in order, resampled to
 * TEMPLATE_POINTS points evenly spaced along the path, moved to their centroid and scaled to a
 * largest extent of 1. Two signatures differ by the mean distance of their template points.
 */
public class UserModel {
    static final int TEMPLATE_POINTS = 64;
    private static final String HEADER = "signature-model 1";

    private final ArrayList<float[]> mTemplates = new ArrayList<float[]>();

    UserModel() {
    }

    public long getSignaturesNumber() {
        return mTemplates.size();
    }

    /** A model is valid once it holds a reference signature. */
    public boolean isValid() {
        return !mTemplates.isEmpty();
    }

    void add(float[] template) {
        mTemplates.add(template);
    }

    /** The smallest distance from template to a reference signature. */
    float distanceTo(float[] template) {
        float best = Float.MAX_VALUE;
        for (float[] reference : mTemplates) {
            best = Math.min(best, distance(reference, template));
        }
        return best;
    }

    /** Writes one line per reference signature: its template's coordinates. */
    public boolean writeModel(UserModelStringWriter writer) {
        StringBuilder sb = new StringBuilder(HEADER).append('\n');
        for (float[] template : mTemplates) {
            for (int i = 0; i < template.length; i++) {
                sb.append(i == 0 ? "" : " ").append(String.format(Locale.ROOT, "%.5f", template[i]));
            }
            sb.append('\n');
        }
        writer.write(sb.toString());
        return true;
    }

    /** Reads a model that writeModel wrote; null for any other text. */
    public static UserModel readModel(UserModelStringReader reader) {
        String text = reader.getString();
        if (text == null) {
            return null;
        }
        String[] lines = text.trim().split("\n");
        if (!lines[0].trim().equals(HEADER)) {
            return null;
        }
        UserModel model = new UserModel();
        try {
            for (int l = 1; l < lines.length; l++) {
                String[] values = lines[l].trim().split(" ");
                if (values.length != TEMPLATE_POINTS * 2) {
                    return null;
                }
                float[] template = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    template[i] = Float.parseFloat(values[i]);
                }
                model.add(template);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return model;
    }

    /** The template of a signature, or null for one without points. */
    static float[] template(Signature signature) {
        ArrayList<float[]> points = new ArrayList<float[]>();
        for (Stroke stroke : signature.getStrokes()) {
            for (TouchPoint point : stroke.getPoints()) {
                points.add(new float[] {point.getPoint().getX(), point.getPoint().getY()});
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        float[] length = new float[points.size()];
        for (int i = 1; i < points.size(); i++) {
            length[i] = length[i - 1] + (float) Math.hypot(points.get(i)[0] - points.get(i - 1)[0],
                    points.get(i)[1] - points.get(i - 1)[1]);
        }
        float total = length[length.length - 1];
        float[] template = new float[TEMPLATE_POINTS * 2];
        int segment = 1;
        for (int k = 0; k < TEMPLATE_POINTS; k++) {
            float at = total * k / (TEMPLATE_POINTS - 1);
            while (segment < length.length - 1 && length[segment] < at) {
                segment++;
            }
            float[] a = points.get(Math.max(0, segment - 1));
            float[] b = points.get(Math.min(segment, points.size() - 1));
            float span = length.length > 1 ? length[segment] - length[segment - 1] : 0;
            float t = span > 0 ? (at - length[segment - 1]) / span : 0;
            template[2 * k] = a[0] + (b[0] - a[0]) * t;
            template[2 * k + 1] = a[1] + (b[1] - a[1]) * t;
        }
        float cx = 0;
        float cy = 0;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int k = 0; k < TEMPLATE_POINTS; k++) {
            cx += template[2 * k] / TEMPLATE_POINTS;
            cy += template[2 * k + 1] / TEMPLATE_POINTS;
            minX = Math.min(minX, template[2 * k]);
            maxX = Math.max(maxX, template[2 * k]);
            minY = Math.min(minY, template[2 * k + 1]);
            maxY = Math.max(maxY, template[2 * k + 1]);
        }
        float extent = Math.max(maxX - minX, maxY - minY);
        float scale = extent > 0 ? 1 / extent : 1;
        for (int k = 0; k < TEMPLATE_POINTS; k++) {
            template[2 * k] = (template[2 * k] - cx) * scale;
            template[2 * k + 1] = (template[2 * k + 1] - cy) * scale;
        }
        return template;
    }

    static float distance(float[] a, float[] b) {
        float sum = 0;
        for (int k = 0; k < TEMPLATE_POINTS; k++) {
            sum += (float) Math.hypot(a[2 * k] - b[2 * k], a[2 * k + 1] - b[2 * k + 1]);
        }
        return sum / TEMPLATE_POINTS;
    }
}
