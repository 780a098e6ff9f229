package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Patterns;

import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * A shape of a shape type (1: ellipse; others are drawn in their rectangle), with its outline path
 * and the text it holds: characters, cursor, character spans and paragraph styles.
 */
public class SpenObjectShape extends SpenObjectShapeBase {
    /** The hypertext type of a web address. */
    private static final int HYPER_TEXT_URL = 3;
    /** Bezier handle length of a quarter ellipse, as a part of its radius. */
    private static final float KAPPA = 0.5522848f;

    private int mShapeType;
    /** The outline given at construction and the rectangle it was given in, or null. */
    private SpenPath.Segment[] mPath = null;
    private RectF mPathRect = null;
    private final ArrayList<PointF> mControlPoints = new ArrayList<PointF>();

    private String mText = null;
    private int mCursorPosition = 0;
    private final ArrayList<SpenTextSpanBase> mSpans = new ArrayList<SpenTextSpanBase>();
    private final ArrayList<SpenTextParagraphBase> mParagraphs = new ArrayList<SpenTextParagraphBase>();

    public SpenObjectShape() {
        this(0, false);
    }

    public SpenObjectShape(int shapeType) {
        this(shapeType, false);
    }

    public SpenObjectShape(int shapeType, boolean isTemplateObject) {
        this(TYPE_SHAPE, shapeType, isTemplateObject);
    }

    /**
     * A shape whose outline is path, given within rect. The correction angle and the rotated-path
     * flag of the recognizer are not needed here: the path is kept as given.
     */
    public SpenObjectShape(int shapeType, SpenPath path, RectF rect, float correctionAngle, boolean isRotatedPath) {
        this(TYPE_SHAPE, shapeType, false);
        if (path == null || rect == null) {
            throw new IllegalArgumentException("path or rect is null.");
        }
        mPath = path.getSegment();
        mPathRect = new RectF(rect);
        updateRect(rect);
    }

    SpenObjectShape(int objectType, int shapeType, boolean isTemplateObject) {
        super(objectType, isTemplateObject);
        mShapeType = shapeType;
    }

    public int getShapeType() {
        return mShapeType;
    }

    /**
     * Writes the outline into path: the given path scaled from the rectangle it came in to the
     * current one, else an ellipse (shape type 1) or the rectangle.
     */
    public void getPath(SpenPath path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null.");
        }
        RectF rect = getRect();
        if (mPath != null) {
            float sx = mPathRect.width() == 0 ? 0 : rect.width() / mPathRect.width();
            float sy = mPathRect.height() == 0 ? 0 : rect.height() / mPathRect.height();
            SpenPath.Segment[] segments = new SpenPath.Segment[mPath.length];
            for (int i = 0; i < mPath.length; i++) {
                SpenPath.Segment s = mPath[i];
                segments[i] = new SpenPath.Segment(s.type,
                        rect.left + (s.x - mPathRect.left) * sx, rect.top + (s.y - mPathRect.top) * sy,
                        rect.left + (s.x1 - mPathRect.left) * sx, rect.top + (s.y1 - mPathRect.top) * sy,
                        rect.left + (s.x2 - mPathRect.left) * sx, rect.top + (s.y2 - mPathRect.top) * sy);
            }
            path.setSegment(segments);
            return;
        }
        SpenPath outline = new SpenPath();
        if (mShapeType == 1) {
            float cx = rect.centerX();
            float cy = rect.centerY();
            float kx = rect.width() / 2 * KAPPA;
            float ky = rect.height() / 2 * KAPPA;
            outline.moveTo(cx, rect.top);
            outline.cubicTo(cx + kx, rect.top, rect.right, cy - ky, rect.right, cy);
            outline.cubicTo(rect.right, cy + ky, cx + kx, rect.bottom, cx, rect.bottom);
            outline.cubicTo(cx - kx, rect.bottom, rect.left, cy + ky, rect.left, cy);
            outline.cubicTo(rect.left, cy - ky, cx - kx, rect.top, cx, rect.top);
        } else {
            outline.moveTo(rect.left, rect.top);
            outline.lineTo(rect.right, rect.top);
            outline.lineTo(rect.right, rect.bottom);
            outline.lineTo(rect.left, rect.bottom);
        }
        outline.close();
        path.setSegment(outline.getSegment());
    }

    /** The handles that adjust the shape; none of the shape types here has one. */
    public int getControlPointCount() {
        return mControlPoints.size();
    }

    public PointF getControlPoint(int index) {
        return new PointF(mControlPoints.get(index).x, mControlPoints.get(index).y);
    }

    /** Returns a control point turned by degree about the centre of the rectangle. */
    public PointF getControlPoint(int index, float degree) {
        PointF point = getControlPoint(index);
        RectF rect = getRect();
        float[] p = new float[] {point.x, point.y};
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, rect.centerX(), rect.centerY());
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public void moveControlPoint(int index, PointF point) {
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        mControlPoints.get(index).set(point.x, point.y);
    }

    /** The space between the rectangle and the text; the text fills the rectangle. */
    public float getLeftBaseMargin() {
        return 0;
    }

    public float getTopBaseMargin() {
        return 0;
    }

    public float getRightBaseMargin() {
        return 0;
    }

    public float getBottomBaseMargin() {
        return 0;
    }

    /** The keyboard's action key: 0, unspecified. */
    public int getIMEActionType() {
        return 0;
    }

    /** The kind of text typed in: 1, plain text. */
    public int getTextInputType() {
        return 1;
    }

    public boolean isTextReadOnlyEnabled() {
        return false;
    }

    /** Returns the text, or null when the shape holds none. */
    public String getText() {
        return mText;
    }

    /** Sets the text and puts the cursor after it. */
    public void setText(String text) {
        mText = text;
        mCursorPosition = text == null ? 0 : text.length();
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    /** Puts the cursor before the character at position, kept within the text. */
    public void setCursorPosition(int position) {
        int length = mText == null ? 0 : mText.length();
        mCursorPosition = Math.max(0, Math.min(position, length));
    }

    /**
     * Inserts str before the character at position. The cursor and the spans after it move on;
     * a span that ends at or after position grows over the new text.
     */
    public void insertText(String str, int position) {
        String text = mText == null ? "" : mText;
        if (str == null || position < 0 || position > text.length()) {
            throw new IllegalArgumentException("str is null or position(" + position + ") is out of the text.");
        }
        int n = str.length();
        mText = text.substring(0, position) + str + text.substring(position);
        if (mCursorPosition >= position) {
            mCursorPosition += n;
        }
        for (SpenTextSpanBase span : mSpans) {
            int start = span.getStart() > position ? span.getStart() + n : span.getStart();
            int end = span.getEnd() >= position ? span.getEnd() + n : span.getEnd();
            span.setPosition(start, end);
        }
    }

    public void insertTextAtCursor(String str) {
        insertText(str, mCursorPosition);
    }

    /**
     * Removes length characters from start. Positions inside the removed range go to start, those
     * after it move back; a span left empty is dropped.
     */
    public void removeText(int start, int length) {
        String text = mText == null ? "" : mText;
        if (start < 0 || length < 0 || start + length > text.length()) {
            throw new IllegalArgumentException("range(" + start + ", " + length + ") is out of the text.");
        }
        mText = text.substring(0, start) + text.substring(start + length);
        mCursorPosition = removedPosition(mCursorPosition, start, length);
        ArrayList<SpenTextSpanBase> emptied = new ArrayList<SpenTextSpanBase>();
        for (SpenTextSpanBase span : mSpans) {
            boolean wasEmpty = span.getStart() == span.getEnd();
            span.setPosition(removedPosition(span.getStart(), start, length), removedPosition(span.getEnd(), start, length));
            if (!wasEmpty && span.getStart() == span.getEnd()) {
                emptied.add(span);
            }
        }
        mSpans.removeAll(emptied);
    }

    private static int removedPosition(int position, int start, int length) {
        if (position <= start) {
            return position;
        }
        return position < start + length ? start : position - length;
    }

    /** Replaces length characters from start with str; the cursor ends after str. */
    public void replaceText(String str, int start, int length) {
        removeText(start, length);
        insertText(str, start);
        mCursorPosition = start + str.length();
    }

    /** Returns the spans in the order they were added, or null when there are none. */
    public ArrayList<SpenTextSpanBase> getTextSpan() {
        return mSpans.isEmpty() ? null : new ArrayList<SpenTextSpanBase>(mSpans);
    }

    public void setTextSpan(ArrayList<SpenTextSpanBase> spans) {
        mSpans.clear();
        if (spans != null) {
            for (SpenTextSpanBase span : spans) {
                appendTextSpan(span);
            }
        }
    }

    /** Adds span after the others; a span the shape already holds is not added twice. */
    public void appendTextSpan(SpenTextSpanBase span) {
        if (span == null) {
            throw new IllegalArgumentException("span is null.");
        }
        if (!mSpans.contains(span)) {
            mSpans.add(span);
        }
    }

    public void removeTextSpan(SpenTextSpanBase span) {
        mSpans.remove(span);
    }

    /**
     * Returns the spans that touch the characters from start to end, both ends included, or null
     * when none does.
     */
    public ArrayList<SpenTextSpanBase> findTextSpan(int start, int end) {
        ArrayList<SpenTextSpanBase> found = new ArrayList<SpenTextSpanBase>();
        for (SpenTextSpanBase span : mSpans) {
            if (span.getStart() <= end && span.getEnd() >= start) {
                found.add(span);
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** Returns the paragraph styles in the order they were added, or null when there are none. */
    public ArrayList<SpenTextParagraphBase> getTextParagraph() {
        return mParagraphs.isEmpty() ? null : new ArrayList<SpenTextParagraphBase>(mParagraphs);
    }

    public void setTextParagraph(ArrayList<SpenTextParagraphBase> paragraphs) {
        mParagraphs.clear();
        if (paragraphs != null) {
            for (SpenTextParagraphBase paragraph : paragraphs) {
                appendTextParagraph(paragraph);
            }
        }
    }

    public void appendTextParagraph(SpenTextParagraphBase paragraph) {
        if (paragraph == null) {
            throw new IllegalArgumentException("paragraph is null.");
        }
        if (!mParagraphs.contains(paragraph)) {
            mParagraphs.add(paragraph);
        }
    }

    /** Marks each web address in the text with a hypertext span, replacing the earlier marks. */
    public void parseHyperText() {
        ArrayList<SpenTextSpanBase> old = new ArrayList<SpenTextSpanBase>();
        for (SpenTextSpanBase span : mSpans) {
            if (span instanceof SpenHyperTextSpan) {
                old.add(span);
            }
        }
        mSpans.removeAll(old);
        if (mText == null) {
            return;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(mText);
        while (matcher.find()) {
            mSpans.add(new SpenHyperTextSpan(matcher.start(), matcher.end(), 2, HYPER_TEXT_URL));
        }
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        SpenObjectShape shape = (SpenObjectShape) source;
        mShapeType = shape.mShapeType;
        mPath = shape.mPath;
        mPathRect = shape.mPathRect == null ? null : new RectF(shape.mPathRect);
        mControlPoints.clear();
        for (PointF point : shape.mControlPoints) {
            mControlPoints.add(new PointF(point.x, point.y));
        }
        mText = shape.mText;
        mCursorPosition = shape.mCursorPosition;
        mSpans.clear();
        for (SpenTextSpanBase span : shape.mSpans) {
            mSpans.add(span.clone());
        }
        mParagraphs.clear();
        mParagraphs.addAll(shape.mParagraphs);
    }
}
